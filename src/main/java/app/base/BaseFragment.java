/*
 * Base fragment with helpers for keyboard control, toasts, a confirm dialog, and running work on
 * the UI thread, in the background or after a delay. The UI-thread helpers check getActivity first
 * and drop the work when the fragment has no activity. onResult and the load hooks are empty and
 * do nothing unless overridden.
 */
package app.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.executor.ExecutorHelper;
import app.net.task.ResultCallback;
import app.util.StringUtils;
import app.ui.widget.dialog.ConfirmDialog;

public class BaseFragment extends Fragment implements ResultCallback {


    @TargetApi(19)
    private void setTranslucentStatus(boolean on, Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * getContext is used without a null check, so the fragment must be attached; the view only
     * supplies the window token.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Sleeps on a new thread so the UI thread is not blocked. An interrupt ends the wait early,
     * but the runnable is still posted.
     */
    public void runDelayed(final int delayMillis, final Runnable runnable) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // the fragment may have been detached while sleeping
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(runnable);
                }
            }
        }).start();

    }

    public void runOnUi(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }



    public void runInBackground(Runnable runnable) {
        ExecutorHelper.execute(runnable);
    }


    public void toggleKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 2);
    }

    public void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 2);
    }

    public void showConfirmDialog(String message, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        ConfirmDialog dialog = new ConfirmDialog(this.getActivity(), message, "确定", "取消", confirmListener, cancelListener);
        dialog.show();
    }

    @Override
    public void onResult(final Class clazz, long requestId, final Object obj) {
    }

    /**
     * getResources throws when the fragment is detached, before the detached check in
     * showToast(String) is reached.
     */
    public void showToast(int strId) {
        showToast(getResources().getString(strId));
    }

    /**
     * Shows nothing when the fragment is detached or the text is empty.
     */
    public void showToast(String info) {
        if (getActivity() != null && !StringUtils.isEmpty(info)) {
            Toast.makeText(getActivity(), info, 0).show();
        }
    }

    public void onLoadStart() {

    }

    public void onLoadEnd() {

    }

    public void onLoadFailed() {

    }
}
