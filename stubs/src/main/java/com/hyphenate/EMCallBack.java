/*
 * Stand-in for the Hyphenate (Easemob) chat SDK interface com.hyphenate.EMCallBack.
 * Not the real SDK: part of a small in-process chat replacement, see com.hyphenate.chat.EMClient.
 */
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
