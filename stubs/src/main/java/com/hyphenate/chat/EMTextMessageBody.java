/*
 * Stand-in for the Hyphenate (Easemob) chat SDK class com.hyphenate.chat.EMTextMessageBody.
 * Not the real SDK: part of the in-process chat replacement.
 */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
