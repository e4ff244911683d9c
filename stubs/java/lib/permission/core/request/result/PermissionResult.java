/*
 * Replacement of lib.permission.core (SoulPermission's one-permission call under another name), which
 * Maven Central does not serve: the permission asked for and whether it is granted.
 */
package lib.permission.core.request.result;

public class PermissionResult {

    public final String permissionName;
    public final boolean granted;

    public PermissionResult(String permissionName, boolean granted) {
        this.permissionName = permissionName;
        this.granted = granted;
    }
}
