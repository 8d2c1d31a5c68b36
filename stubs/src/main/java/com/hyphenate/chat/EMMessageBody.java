/*
 * Stand-in for the Hyphenate (Easemob) chat SDK class com.hyphenate.chat.EMMessageBody.
 * Not the real SDK: the in-process chat replacement carries text bodies only.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
