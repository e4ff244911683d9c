/*
 * Replacement of SoulPermission (com.qw.soul.permission), which Maven Central does not serve: the answer
 * for one permission.
 */
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionListener {

    void onPermissionOk(Permission permission);

    void onPermissionDenied(Permission permission);
}
