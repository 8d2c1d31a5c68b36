/*
 * Chat user whose username is lowercased; a null username throws.
 */
package com.zalmevik.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

    public RobotUser(String username) {
        super(username.toLowerCase());
    }

}
