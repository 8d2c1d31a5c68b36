/*
 * Stand-in for the Hyphenate (Easemob) chat SDK interface com.hyphenate.EMConnectionListener.
 * Not the real SDK: the in-process chat replacement reports "connected" after each login, and
 * "disconnected" with EMError.USER_LOGIN_ANOTHER_DEVICE or EMError.USER_REMOVED when another
 * device logs in as the same account or the account is removed (see com.hyphenate.chat.OtherDevice);
 * there is no network connection behind it.
 */
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int errorCode);
}
