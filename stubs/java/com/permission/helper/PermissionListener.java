/*
 * Replacement of com.permission.helper, which Maven Central does not serve: told when every requested
 * permission is granted.
 */
package com.permission.helper;

public class PermissionListener {

    public void onPermissionsGranted(int requestCode) {
    }
}
