/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * ResponseInfo, handed to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

/**
 * A successful reply: its HTTP status and its body (the decoded text for RequestCallBack<String>).
 */
public final class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
