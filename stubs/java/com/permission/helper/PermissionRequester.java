/*
 * Replacement of com.permission.helper, a small permission-request builder that Maven Central does not
 * serve. It runs on the SoulPermission replacement: real checks through ContextCompat, missing
 * permissions asked for from the activity on top. With showRationale(true) and a rationale, a dialog
 * with its title and message comes first when the system says a rationale should be shown (the user
 * refused before); OK goes on to the request, Cancel drops it. The listener hears of a full grant only.
 */
package com.permission.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.permission.helper.model.PermissionRationale;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

public class PermissionRequester {

    private int requestCode;
    private PermissionRationale rationale;
    private boolean showRationale;
    private String[] permissions = new String[0];
    private PermissionListener listener;

    private PermissionRequester() {
    }

    public static PermissionRequester build() {
        return new PermissionRequester();
    }

    public PermissionRequester requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequester rationale(PermissionRationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequester showRationale(boolean showRationale) {
        this.showRationale = showRationale;
        return this;
    }

    public PermissionRequester permissions(String... permissions) {
        this.permissions = permissions.clone();
        return this;
    }

    public PermissionRequester listener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean hasPermission(String permission) {
        return SoulPermission.getInstance().checkSinglePermission(permission).isGranted();
    }

    public void request() {
        Activity activity = SoulPermission.getInstance().getTopActivity();
        if (showRationale && rationale != null && activity != null && needsRationale(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(rationale.getTitle())
                    .setMessage(rationale.getMessage())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doRequest();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            doRequest();
        }
    }

    private boolean needsRationale(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private void doRequest() {
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(permissions),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        if (listener != null) {
                            listener.onPermissionsGranted(requestCode);
                        }
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                    }
                });
    }
}
