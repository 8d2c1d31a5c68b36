/*
 * Stand-in for the Hyphenate (Easemob) chat SDK class com.hyphenate.chat.EMOptions.
 * Not the real SDK: the in-process chat replacement looks up no server, so the DNS setting
 * stays at its default (on) and changes nothing.
 */
package com.hyphenate.chat;

public class EMOptions {

    public boolean getEnableDNSConfig() {
        return true;
    }
}
