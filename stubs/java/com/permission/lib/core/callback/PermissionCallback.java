/*
 * Replacement of com.permission.lib.core (SoulPermission's API under another name), which Maven Central
 * does not serve: onDenied gets the refused permissions.
 */
package com.permission.lib.core.callback;

import com.permission.lib.core.bean.Permission;

public interface PermissionCallback {

    void onAllGranted(Permission[] allPermissions);

    void onDenied(Permission[] someDenied);
}
