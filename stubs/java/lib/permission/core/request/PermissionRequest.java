/*
 * Replacement of lib.permission.core, a renamed copy of SoulPermission's one-permission call
 * (getInstance, checkAndRequestPermission with an ok / denied callback) that Maven Central does not
 * serve. It runs on the SoulPermission replacement: a real check through ContextCompat, a missing
 * permission asked for from the activity on top.
 */
package lib.permission.core.request;

import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;

import lib.permission.core.request.callback.PermissionCallback;
import lib.permission.core.request.result.PermissionResult;

public class PermissionRequest {

    private static final PermissionRequest instance = new PermissionRequest();

    private PermissionRequest() {
    }

    public static PermissionRequest getInstance() {
        return instance;
    }

    public void request(String permission, final PermissionCallback callback) {
        SoulPermission.getInstance().checkAndRequestPermission(permission, new CheckRequestPermissionListener() {
            @Override
            public void onPermissionOk(Permission permission) {
                callback.onGranted(new PermissionResult(permission.permissionName, true));
            }

            @Override
            public void onPermissionDenied(Permission permission) {
                callback.onDenied(new PermissionResult(permission.permissionName, false));
            }
        });
    }
}
