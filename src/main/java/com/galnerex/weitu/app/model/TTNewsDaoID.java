package com.galnerex.weitu.app.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Id of a headline article the user has already opened. Stored by TTNewsIdDao.
 */
@Table(name = "TTNewsDaoID")
public class TTNewsDaoID {
    @Id(column = "id")
    private int id;

    @Column(column = "ttId")
    private long ttId;

    public TTNewsDaoID() {
    }

    public TTNewsDaoID(long ttId) {
        this.ttId = ttId;
    }

    public long getTtId() {
        return ttId;
    }
}
