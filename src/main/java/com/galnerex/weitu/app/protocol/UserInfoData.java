package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * A user's profile. starSign, job, maritalStatus, interest, bornArea, residence and stayArea hold
 * DictIds of the profile option lists (MWTUserInfoOptionData). birthday and creatTime are in
 * milliseconds.
 */
public class UserInfoData implements Serializable {
    public int id;
    public int type;
    public String nickName;
    public String avatar;
    public String bgUrl;
    public String tag;
    public String introduce;
    public int gender;
    public long birthday;
    public long creatTime;
    public String email;
    public String phone;
    public String qq;
    public String realName;
    public String job;
    public String maritalStatus;
    public String interest;
    public String starSign;
    public String bornArea;
    public String residence;
    public String stayArea;
    public Amount amount;
}
