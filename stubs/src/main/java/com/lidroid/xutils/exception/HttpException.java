/*
 * Stand-in for com.lidroid.xutils.exception.HttpException (xUtils 2.x): why an HttpUtils request
 * failed (an HTTP status of 300 or more, or an I/O error).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    /** The HTTP status code, or 0 when the request failed before a status arrived. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
