/*
 * Replacement of com.permission.lib.core, a renamed copy of SoulPermission's API (getInstance,
 * checkAndRequestPermissions with Permissions.build, a callback for all granted / some denied) that
 * Maven Central does not serve. It runs on the SoulPermission replacement: real checks through
 * ContextCompat, missing permissions asked for from the activity on top.
 */
package com.permission.lib.core;

import com.permission.lib.core.bean.Permission;
import com.permission.lib.core.bean.Permissions;
import com.permission.lib.core.callback.PermissionCallback;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

public class PermissionManager {

    private static final PermissionManager instance = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    public void checkAndRequest(Permissions permissions, final PermissionCallback callback) {
        SoulPermission.getInstance().checkAndRequestPermissions(
                com.qw.soul.permission.bean.Permissions.build(permissions.getPermissionsString()),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(com.qw.soul.permission.bean.Permission[] allPermissions) {
                        callback.onAllGranted(convert(allPermissions));
                    }

                    @Override
                    public void onPermissionDenied(com.qw.soul.permission.bean.Permission[] refusedPermissions) {
                        callback.onDenied(convert(refusedPermissions));
                    }
                });
    }

    private static Permission[] convert(com.qw.soul.permission.bean.Permission[] permissions) {
        Permission[] out = new Permission[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            out[i] = new Permission(permissions[i].permissionName, permissions[i].isGranted());
        }
        return out;
    }
}
