/*
 * Replacement of com.permission.helper, which Maven Central does not serve: the title and message shown
 * before asking again for permissions the user refused.
 */
package com.permission.helper.model;

public class PermissionRationale {

    private final String title;
    private final String message;

    public PermissionRationale(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
