/*
 * Stand-in for com.lidroid.xutils.exception.HttpException (xUtils 2.x): why an HttpUtils request
 * failed (an HTTP status of 300 or more, or an I/O error).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
