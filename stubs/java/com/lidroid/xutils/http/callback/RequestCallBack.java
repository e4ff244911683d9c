/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * RequestCallBack, the callback of HttpUtils.send.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Receives the outcome of a request on the main thread: onStart before it goes out, onLoading as
 * the body is sent (isUploading true) and as the reply is read (false), then exactly one of
 * onSuccess or onFailure. A cancelled request gets no further calls.
 */
public abstract class RequestCallBack<T> {

    private String requestUrl;

    /** The address the request went to, query string included; set by HttpHandler before onStart. */
    public final String getRequestUrl() {
        return requestUrl;
    }

    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
