/*
 * Holds one sender's entry in the conversation list: the sender id, a message count, a status and
 * that sender's messages as a list. Equality and hash code use only userId, so two entries for the
 * same sender count as one in sets and maps.
 */
package com.hyphenate.easeui.domain;

import java.io.Serializable;
import java.util.ArrayList;

//会话界面 显示其他人给自己发送的信息对象
public class DbMessageConversation implements Serializable {
    private String userId;   //发送信息人id
    private int count;     //发送消息的条数
    private int status;
    private ArrayList<DbMessageDemo> map;



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbMessageConversation that = (DbMessageConversation) o;

        // userId must be set before equals or hashCode is called, or a NullPointerException is
        // thrown.
        return userId.equals(that.userId);
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }

    public String getUserId() {
        return userId;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<DbMessageDemo> getMap() {
        return map;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMap(ArrayList<DbMessageDemo> map) {
        this.map = map;
    }
}
