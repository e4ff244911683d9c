/*
 * Common base for screens. On creation it makes the status bar translucent on API 19 and later,
 * registers the activity with LinkApplication, and removes it again in onDestroy. Subclasses get
 * shared helpers: a single reusable loading dialog, confirm dialogs, toasts, soft-keyboard
 * control, and background or delayed work. The back key finishes the screen with a slide
 * animation. onUserLogin stores the device brand and push registration id in AppGlobals, then
 * picks a vendor-specific branch.
 */
package com.beldevo.client;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import app.base.AppGlobals;
import app.executor.ExecutorHelper;
import app.net.task.ResultCallback;
import app.util.DeviceUtils;
import app.ui.widget.dialog.ConfirmDialog;

import com.beldevo.client.entity.User;

import java.util.List;

public class Base2Activity extends AppCompatActivity implements ResultCallback {

    public final static String APP_PACKAGE = "com.beldevo.client";

    public final static String EXTRA_RESULT = "intent.extra.RESULT";

    private final static int DEFAULT_REQUEST_CODE = 1000;

    /**
     * 用于统计Activity finishAllActivities data
     */
    public LinkApplication application;

    private ClipboardManager clipboardManager;
    /**
     * Reset to false in both onPause and onResume.
     */
    private boolean exitPending;

    public Context baseContext;


    /**
     * 判断当前进程是否为本应用包名对应的进程
     */
    private boolean isAppInForeground() {
        // Looks for this process in the system's running-process list by both pid and process
        // name. It returns true at the first entry with our pid whose name equals the package
        // name. A secondary process named like "com.beldevo.client:push" therefore yields false
        // even though its pid matches.
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        String packageName = this.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> importances = manager.getRunningAppProcesses();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo importance : importances) {
            if (importance.pid == myPid && packageName.equals(importance.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭Loading
     */
    public void dismissLoading() {
        // Does nothing when showLoading has never run, because the dialog is only created lazily
        // there.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void finishWithAnim() {
        finish();
        // Must follow finish() so that the slide pair applies to this closing transition rather
        // than to the next one.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onResult(@NonNull Class key, long id, @Nullable Object result) {

    }

    /**
     * Stores the brand and push id in AppGlobals before branching. Huawei or Honor devices go to
     * onSessionValid and Xiaomi devices to onSessionExpired. Any other brand takes neither branch.
     */
    public void onUserLogin(User user) {
        AppGlobals.brand = DeviceUtils.getBrand();
        Log.e("dbg", AppGlobals.brand);
        AppGlobals.pushRegId = DeviceUtils.getPushRegId();
        if (AppGlobals.isHuaweiOrHonor()) {
            onSessionValid();
        } else if (AppGlobals.isXiaomi()) {
            onSessionExpired();
        }
    }

    public void postDelayed(final int time, final Runnable runnable) {
        // Each call starts a new thread that sleeps for time milliseconds and then hands the
        // runnable to the UI thread. For example, postDelayed(500, r) runs r on the main thread
        // roughly half a second later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short. The stack trace is printed and the
                    // runnable is still posted below.
                    e.printStackTrace();
                }
                // Called from the worker thread, so runOnUiThread queues the runnable on the main
                // looper instead of running it inline.
                Base2Activity.this.runOnUiThread(runnable);
            }
        }).start();
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
    }

    public void runInBackground(Runnable runnable) {
        ExecutorHelper.execute(runnable);
    }

    public void toggleKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  //切换键盘显示
    }

    public void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example through
        // hideKeyboard.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Created lazily by either showLoading overload and then reused, so each activity holds at
     * most one loading dialog.
     */
    private ProgressDialog loadingDialog;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        // A visible dialog is left as it is, text included. The default message is only applied
        // when the dialog is hidden.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage("正在加载......");
            loadingDialog.show();
        }
    }


    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        // Because of this check, showLoading("A") followed by showLoading("B") while A is still
        // visible keeps showing A.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        }
    }

    public void showConfirmDialog(String content, View.OnClickListener onOkClickListener, View.OnClickListener onNoClickListener) {
        // A new dialog is built on each call with fixed 确定/取消 labels. The two listeners receive
        // the button clicks.
        ConfirmDialog dialog =
                new ConfirmDialog(this, content, "确定", "取消", onOkClickListener, onNoClickListener);
        dialog.show();
    }

    public void showToast(@StringRes int resId) {
        // Resolves the string resource first, then goes through the String overload. An unknown id
        // makes getString throw Resources.NotFoundException.
        showToast(getResources().getString(resId));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext = getBaseContext();
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 onward, hence the guard. With it set,
        // window content draws beneath the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The cast requires the application class declared for the app to be LinkApplication;
        // otherwise it throws ClassCastException here.
        application = (LinkApplication) super.getApplication();
        // Paired with removeActivity in onDestroy, so the activity stays registered exactly from
        // creation to destruction.
        application.addActivity(this);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        application.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes with the slide animation, then still hands the key event to super.
            finish();
            overridePendingTransition(R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        exitPending = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        exitPending = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void onSessionValid() {
    }

    private void onSessionExpired() {
    }

}
