/*
 * Replacement of SoulPermission (com.qw.soul.permission), which Maven Central does not serve: the
 * headless fragment that asks the framework for permissions (and opens the settings page) on behalf of
 * SoulPermission, so that the activity itself needs no onRequestPermissionsResult code.
 */
package com.qw.soul.permission.request.fragment;

import android.content.Intent;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionSupportFragment extends Fragment {

    private static final String TAG = "soul.permission.fragment";

    public interface PermissionResultListener {
        void onResult(Map<String, Integer> results);
    }

    public interface ActivityResultListener {
        void onResult(Intent data);
    }

    private final SparseArray<Object> pending = new SparseArray<>();
    private int nextCode = 1;

    /** The fragment of this activity, added on first use. */
    public static PermissionSupportFragment attach(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionSupportFragment fragment = (PermissionSupportFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionSupportFragment();
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    public void requestPermissions(String[] permissions, PermissionResultListener listener) {
        int code = nextCode++;
        pending.put(code, listener);
        requestPermissions(permissions, code);
    }

    public void startForResult(Intent intent, ActivityResultListener listener) {
        int code = nextCode++;
        pending.put(code, listener);
        startActivityForResult(intent, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Object listener = pending.get(requestCode);
        pending.remove(requestCode);
        if (listener instanceof PermissionResultListener) {
            Map<String, Integer> results = new LinkedHashMap<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                results.put(permissions[i], grantResults[i]);
            }
            ((PermissionResultListener) listener).onResult(results);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object listener = pending.get(requestCode);
        pending.remove(requestCode);
        if (listener instanceof ActivityResultListener) {
            ((ActivityResultListener) listener).onResult(data);
        }
    }
}
