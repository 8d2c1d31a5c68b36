/*
 * Holds a single serializable message with public fields: the sender's avatar, name and id, the
 * send time, the text, and what the message points to (dataType, circleId, imageUserId), plus
 * width and height. equals compares every field except imageUserId, and hashCode mixes the same
 * ten fields, so equal objects always hash alike.
 */
package com.hyphenate.easeui.domain;

import java.io.Serializable;

/**
 * 单个消息对象
 */
public class DbMessageDemo implements Serializable {
    public String avater;  //消息头像
    public String name;    //消息对象的昵称
    public long userId;    //发送信息人id(该信息是属于谁的id)
    public long createTime;//消息的发送时间
    public String message;  //消息的内容
    public int act;
    public int dataType;    //1,个人页 2,circle 3,Asset
    public long circleId;   //circle id资源id（默认-1）
    public long imageUserId;//发布圈子 或image 的  userid，（默认-1）
    public int width;
    public int height;
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbMessageDemo that = (DbMessageDemo) o;

        if (userId != that.userId) return false;
        if (createTime != that.createTime) return false;
        if (act != that.act) return false;
        if (dataType != that.dataType) return false;
        if (circleId != that.circleId) return false;
        if (width != that.width) return false;
        if (height != that.height) return false;
        // avater, name and message must be non-null here and in hashCode, or a
        // NullPointerException is thrown.
        if (!avater.equals(that.avater)) return false;
        if (!name.equals(that.name)) return false;
        return message.equals(that.message);

    }

    @Override
    public int hashCode() {
        int result = avater.hashCode();
        result = 31 * result + name.hashCode();
        // Folds the 64-bit long into an int by XORing its high half onto its low half, as
        // Long.hashCode does. For example, 1L << 32 gives 0x100000001, which casts to 1.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        result = 31 * result + message.hashCode();
        // Each step multiplies the running result by 31 before adding, so field order matters:
        // swapping act and dataType changes the hash.
        result = 31 * result + act;
        result = 31 * result + dataType;
        result = 31 * result + (int) (circleId ^ (circleId >>> 32));
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
