package com.galnerex.weitu.app.ui.bean;

/**
 * The user name last typed on the login screen.
 */
public class UserEntity {
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
