/*
 * Stand-in for the Umeng social SDK exception com.umeng.socialize.exception.SocializeException.
 * Not the real SDK: unchecked, handed to UMAuthListener.onError by the stand-in.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
