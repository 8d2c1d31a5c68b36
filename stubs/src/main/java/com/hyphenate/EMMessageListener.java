/*
 * Stand-in for the Hyphenate (Easemob) chat SDK interface com.hyphenate.EMMessageListener.
 * Not the real SDK: the in-process chat replacement calls it on the main looper when a message
 * reaches the account that is logged in on this machine.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);
}
