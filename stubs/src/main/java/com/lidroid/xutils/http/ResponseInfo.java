/*
 * Stand-in for com.lidroid.xutils.http.ResponseInfo (xUtils 2.x): the result of a finished
 * HttpUtils request (the downloaded File, or the body as a String).
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
