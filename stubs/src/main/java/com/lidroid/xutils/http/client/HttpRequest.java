/*
 * Stand-in for com.lidroid.xutils.http.client.HttpRequest (xUtils 2.x); only its HttpMethod enum
 * is used.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
