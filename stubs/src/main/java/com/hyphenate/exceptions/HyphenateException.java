/*
 * Stand-in for the Hyphenate (Easemob) chat SDK exception com.hyphenate.exceptions.HyphenateException.
 * Not the real SDK: thrown by the in-process chat replacement.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(int errorCode, String description) {
        super(description);
    }
}
