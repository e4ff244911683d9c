/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * HttpException, handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

/**
 * A failed request: either the server answered with an error status (the code is the HTTP status
 * and the message its reason phrase), or the request could not be made (code 0).
 */
public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
