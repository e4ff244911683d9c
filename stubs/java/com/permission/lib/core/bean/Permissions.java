/*
 * Replacement of com.permission.lib.core (SoulPermission's API under another name), which Maven Central
 * does not serve: the permission names asked for together.
 */
package com.permission.lib.core.bean;

public class Permissions {

    private final String[] permissions;

    private Permissions(String[] permissions) {
        this.permissions = permissions;
    }

    public static Permissions build(String... permissions) {
        return new Permissions(permissions.clone());
    }

    public String[] getPermissionsString() {
        return permissions.clone();
    }
}
