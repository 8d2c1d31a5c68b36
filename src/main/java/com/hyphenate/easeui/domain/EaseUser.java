package com.hyphenate.easeui.domain;

import android.text.TextUtils;

import com.galnerex.weitu.app.db.UserUtils;

/**
 * A chat user: the chat user name ("qj" + user id) with the nickname and avatar shown for it.
 */
public class EaseUser {
    protected String username;
    protected String nick;
    protected String avatar;
    protected String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
        initialLetter = null;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Upper-case section letter of the nickname (pinyin for Chinese), "#" for anything else.
     */
    public String getInitialLetter() {
        if (initialLetter == null) {
            String name = !TextUtils.isEmpty(nick) ? nick : username;
            initialLetter = UserUtils.initial(name);
        }
        return initialLetter;
    }
}
