/*
 * Replacement of com.permission.lib.core (SoulPermission's API under another name), which Maven Central
 * does not serve: one permission and whether it is granted.
 */
package com.permission.lib.core.bean;

public class Permission {

    public final String permissionName;
    public final boolean granted;

    public Permission(String permissionName, boolean granted) {
        this.permissionName = permissionName;
        this.granted = granted;
    }
}
