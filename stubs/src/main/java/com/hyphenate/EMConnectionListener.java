/*
 * Stand-in for the Hyphenate (Easemob) chat SDK interface com.hyphenate.EMConnectionListener.
 * Not the real SDK: the in-process chat replacement reports "connected" after each login;
 * there is no network connection behind it.
 */
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int errorCode);
}
