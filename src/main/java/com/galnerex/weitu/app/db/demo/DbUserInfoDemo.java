package com.galnerex.weitu.app.db.demo;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A followed or following user kept in the local table. The row key is the user id (UserInfoDao
 * finds, updates and deletes rows by it). following: I follow this user; follower: this user
 * follows me; null means not known.
 */
@Table(name = "UerInfo")
public class DbUserInfoDemo {
    @Id(column = "user_id")
    @NoAutoIncrement
    public long UserId;

    @Column(column = "avater")
    public String avatar;

    @Column(column = "nick_name")
    public String nickName;

    @Column(column = "header_name")
    public String headerName;

    @Column(column = "following")
    public Boolean following;

    @Column(column = "follower")
    public Boolean follower;

    @Column(column = "creatTime")
    public long createTime;

    @Column(column = "type")
    public int type;
}
