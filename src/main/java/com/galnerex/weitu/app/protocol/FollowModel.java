/*
 * Serializable follow or fan entry with value equality over creation time, id, userId, the follow
 * flag and the three string fields. type is left out of both equals and hashCode, so entries that
 * differ only in type compare equal.
 */
package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * 关注/粉丝信息
 */

public class FollowModel implements Serializable {
    public long creatTime;
    public int id;
    public long userId;
    public boolean meFollowed;
    public String nickName ;
    public String headerName;
    public String userUrl ;
    public int type ;
    @Override
    public boolean equals(Object        o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FollowModel that = (FollowModel) o;

        if (creatTime != that.creatTime) return false;
        if (id != that.id) return false;
        if (userId != that.userId) return false;
        if (meFollowed != that.meFollowed) return false;
        // Each string field is compared null-safely: two nulls match, and null against non-null
        // does not.
        if (headerName != null ? !headerName.equals(that.headerName) :
                that.headerName != null) return false;
        if (nickName != null ? !nickName.equals(that.nickName) : that.nickName != null)
            return false;
        return userUrl != null ? userUrl.equals(that.userUrl) : that.userUrl == null;
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields that equals compares, chained by multiplying by 31. Longs
        // are folded as high XOR low 32 bits, so 0x100000002 becomes 3.
        int result = headerName != null ? headerName.hashCode() : 0;
        result = 31 * result + (int) (creatTime ^ (creatTime >>> 32));
        result = 31 * result + id;
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (meFollowed ? 1 : 0);
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        result = 31 * result + (userUrl != null ? userUrl.hashCode() : 0);
        return result;
    }
}
