/*
 * Serializable holder for a login token, the user name and a new-user flag.
 */
package com.zalmevik.domain;

import java.io.Serializable;

public class MWTAccessToken implements Serializable{
    public String userName;
    public String tokenValue;
    public Boolean isNewUser;

    public String getTokenValue() {
        return tokenValue;
    }

    public boolean isNewUser() {
        // A missing flag counts as a new user.
        if (isNewUser != null){
                return isNewUser;
        }
        return true;
    }
}
