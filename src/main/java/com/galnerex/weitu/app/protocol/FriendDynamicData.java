/*
 * Serializable dynamic-feed entry holding action code, time, user, operator, target and content,
 * with value equality used to tell entries apart.
 */
package com.galnerex.weitu.app.protocol;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 图圈动态信息列表
 *
 *
 */
public class FriendDynamicData implements Serializable {

    public long actTime;
    public int act;
    public long userId;
    public ImageDetailLikeData operator;
    public FriednDynamicTargetData target;
    public String dataId;
    public String content;
    public int dataType;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FriendDynamicData that = (FriendDynamicData) o;

        if (act != that.act) return false;
        if (dataType != that.dataType) return false;
        if (userId != that.userId) return false;
        if (actTime != that.actTime) return false;
        // dataId must be non-null on this side, or this line throws.
        if (!dataId.equals(that.dataId)) return false;
        // content counts only when both sides have text. If either is null or empty, the entries
        // still match, so content "a" and "" compare equal.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(that.content))
            return content.equals(that.content);
        return true;
    }

    @Override
    public int hashCode() {
        // Built from the five fields that equals checks in every case: act, dataId, dataType,
        // userId and actTime. dataId must be non-null.
        int result = act;
        result = 31 * result + dataId.hashCode();
        result = 31 * result + dataType;
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (actTime ^ (actTime >>> 32));
        // content is left out: equals ignores it whenever either side has no text
        return result;
    }
}
