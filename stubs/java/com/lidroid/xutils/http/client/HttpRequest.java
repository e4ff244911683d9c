/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * HttpRequest, here only the holder of HttpMethod.
 */
package com.lidroid.xutils.http.client;

/**
 * Holder of the request methods HttpUtils.send accepts.
 */
public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        /**
         * Only GET and POST exist here, unlike xUtils 2, whose HttpMethod also has PUT, DELETE and
         * other methods.
         */
        GET, POST
    }
}
