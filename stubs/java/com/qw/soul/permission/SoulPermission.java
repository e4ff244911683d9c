/*
 * Replacement of SoulPermission (com.qw.soul.permission), which Maven Central does not serve. Checks go
 * through ContextCompat.checkSelfPermission; missing permissions are asked for with the framework's
 * requestPermissions from a headless fragment added to the activity on top, and the answer is handed to
 * the listener. The activity on top is followed with ActivityLifecycleCallbacks, registered by
 * InitProvider (declared in the manifest, as the library's own manifest does) or, failing that, on first
 * use. With no activity to ask from, permissions that are not granted are reported as denied.
 */
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.qw.soul.permission.callbcak.GoAppDetailCallBack;
import com.qw.soul.permission.request.fragment.PermissionSupportFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoulPermission {

    private static final SoulPermission instance = new SoulPermission();

    private Application application;
    private WeakReference<Activity> topActivity;

    private SoulPermission() {
    }

    public static SoulPermission getInstance() {
        if (instance.application == null) {
            Application app = currentApplication();
            if (app != null) {
                init(app);
                instance.topActivity = new WeakReference<>(resumedActivity());
            }
        }
        return instance;
    }

    /** Registers the activity tracking; InitProvider calls this when the process starts. */
    public static void init(Application application) {
        if (instance.application != null) {
            return;
        }
        instance.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                instance.topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                instance.topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (instance.topActivity != null && instance.topActivity.get() == activity) {
                    instance.topActivity = null;
                }
            }
        });
    }

    /** The current state of one permission, asking nobody. */
    public Permission checkSinglePermission(String permission) {
        return toPermissions(new String[]{permission}, null)[0];
    }

    public void checkAndRequestPermission(String permission, final CheckRequestPermissionListener listener) {
        checkAndRequestPermissions(Permissions.build(permission), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                listener.onPermissionOk(allPermissions[0]);
            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {
                listener.onPermissionDenied(refusedPermissions[0]);
            }
        });
    }

    public void checkAndRequestPermissions(Permissions permissions, final CheckRequestPermissionsListener listener) {
        final String[] names = permissions.getPermissionsString();
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            if (!isGranted(name)) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            listener.onAllPermissionOk(toPermissions(names, null));
            return;
        }
        FragmentActivity activity = fragmentActivity();
        if (activity == null) {
            listener.onPermissionDenied(toPermissions(missing.toArray(new String[0]), null));
            return;
        }
        PermissionSupportFragment.attach(activity).requestPermissions(missing.toArray(new String[0]),
                new PermissionSupportFragment.PermissionResultListener() {
                    @Override
                    public void onResult(Map<String, Integer> results) {
                        Permission[] all = toPermissions(names, results);
                        List<Permission> refused = new ArrayList<>();
                        for (Permission p : all) {
                            if (p.grantResult != PackageManager.PERMISSION_GRANTED) {
                                refused.add(p);
                            }
                        }
                        if (refused.isEmpty()) {
                            listener.onAllPermissionOk(all);
                        } else {
                            listener.onPermissionDenied(refused.toArray(new Permission[0]));
                        }
                    }
                });
    }

    /** Opens the system page of this app; the callback runs when the user comes back from it. */
    public void goApplicationSettings(final GoAppDetailCallBack callBack) {
        Context context = application;
        FragmentActivity activity = fragmentActivity();
        if (activity != null) {
            context = activity;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        PermissionSupportFragment.attach(activity).startForResult(intent,
                new PermissionSupportFragment.ActivityResultListener() {
                    @Override
                    public void onResult(Intent data) {
                        if (callBack != null) {
                            callBack.onBackFromAppDetail(data);
                        }
                    }
                });
    }

    /** The activity on top, or null when none is known. */
    public Activity getTopActivity() {
        Activity activity = topActivity == null ? null : topActivity.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    private boolean isGranted(String permission) {
        Context context = application;
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Permission[] toPermissions(String[] names, Map<String, Integer> results) {
        Permission[] out = new Permission[names.length];
        for (int i = 0; i < names.length; i++) {
            int result;
            if (results != null && results.containsKey(names[i])) {
                result = results.get(names[i]);
            } else {
                result = isGranted(names[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            out[i] = new Permission(names[i], result);
        }
        return out;
    }

    private FragmentActivity fragmentActivity() {
        Activity activity = getTopActivity();
        if (activity instanceof FragmentActivity) {
            return (FragmentActivity) activity;
        }
        return null;
    }

    /** The process's Application, read from the framework when nothing called init. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The activity the framework holds as resumed, for a first use that comes after it started. */
    private static Activity resumedActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            java.lang.reflect.Field field = threadClass.getDeclaredField("mActivities");
            field.setAccessible(true);
            Map<?, ?> records = (Map<?, ?>) field.get(thread);
            for (Object record : records.values()) {
                java.lang.reflect.Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    java.lang.reflect.Field activity = record.getClass().getDeclaredField("activity");
                    activity.setAccessible(true);
                    return (Activity) activity.get(record);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
