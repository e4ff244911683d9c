/*
 * Replacement of lib.permission.core (SoulPermission's one-permission call under another name), which
 * Maven Central does not serve.
 */
package lib.permission.core.request.callback;

import lib.permission.core.request.result.PermissionResult;

public interface PermissionCallback {

    void onGranted(PermissionResult permissionResult);

    void onDenied(PermissionResult permissionResult);
}
