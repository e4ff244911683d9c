/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * DbException, thrown by DbUtils.
 */
package com.lidroid.xutils.exception;

/**
 * A failure of a DbUtils operation (SQL error, unusable entity class).
 */
public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
