/*
 * Base for screens that share content through ShareSDK's one-key panel and configure an xUtils
 * database. shareContent fills an OnekeyShare with title, link and text, and gives Sina Weibo its
 * own image and text. Success, error and cancel flow into onShareSuccess, onShareFailure and
 * onShareCancel, which toast on the passed context. onCreate sets a translucent status bar on API
 * 19 and later, registers the activity with LinkApplication, removed again in onDestroy, and
 * builds daoConfig. Subclasses also get loading and confirm dialogs, short and long toasts,
 * keyboard control, and background or delayed work.
 */
package com.beldevo.client;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import app.executor.ExecutorHelper;
import app.net.task.ResultCallback;
import app.util.ToastUtils2;

import app.ui.widget.dialog.ConfirmDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lidroid.xutils.DbUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseBDMDActivity extends AppCompatActivity implements ResultCallback {

    /**
     * Stays null before onCreate. After that it points xUtils DbUtils at database beldevo2, schema
     * version 2.
     */
    public DbUtils.DaoConfig daoConfig;
    public LinkApplication application;
    private ClipboardManager clipboardManager;
    private boolean exitPending;

    public Context baseContext;

    /**
     * Builds an action/object map with the action as the title prefix. For example, isFavor=false
     * with title "Y" gives 执行操作=取消收藏 and 对象=取消收藏-Y.
     */
    public void trackFavorite(boolean isFavor, String title) {
        Map<String, String> stringStringHashMap = new HashMap<>();
        if (isFavor) {
            stringStringHashMap.put("执行操作", "收藏");
            stringStringHashMap.put("对象", "收藏-" + title);
        } else {
            stringStringHashMap.put("执行操作", "取消收藏");
            stringStringHashMap.put("对象", "取消收藏-" + title);
        }

    }

    /**
     * Invoked first in shareContent, with the share title placed under a single key.
     */
    public void trackShare(Context ctx, String title) {
        Map<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("分享标题", title);
    }

    /**
     * 关闭Loading
     */
    public void dismissLoading() {
        // Has no effect until showLoading has created the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void finishWithAnim() {
        finish();
        // Must come after finish() for the slide pair to replace the closing animation.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * No action here; subclasses can override it.
     */
    public void onViewClicked(View view) {
    }

    public void onShareCancel(Context ctx) {
        // Toasts on ctx, the context captured by shareContent, rather than on this activity.
        ToastUtils2.showToast(ctx, "分享取消");
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
    }

    public void onShareSuccess(Context ctx) {
        ToastUtils2.showToast(ctx, "分享成功");
    }

    public void onShareFailure(Context ctx) {
        ToastUtils2.showToast(ctx, "分享失败");
    }

    public void postDelayed(final int time, final Runnable runnable) {
        // Each call starts its own thread, sleeps time milliseconds, then posts to the UI thread.
        // For example, postDelayed(200, r) runs r about 0.2 s later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    // When interrupted, the wait ends early and the runnable is still posted.
                    e.printStackTrace();
                }
                BaseBDMDActivity.this.runOnUiThread(runnable);
            }
        }).start();
    }

    public void runInBackground(Runnable runnable) {
        ExecutorHelper.execute(runnable);
    }

    public void toggleKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips the current keyboard state. HIDE_NOT_ALWAYS controls how a hide request is
        // treated.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  //切换键盘显示
    }

    /**
     * Lazily created by showLoading and then reused, so each activity holds at most one instance.
     */
    private ProgressDialog loadingDialog;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        // While the dialog is showing, further calls do nothing at all.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage("正在加载......");
            loadingDialog.show();
        }
    }

    /**
     * 分享方式
     */
    public void shareContent(final Context ctx, final String title, final String content,
                             int sid, final String imgUrl, final String textContent) {
        // Runs before the SDK is initialised, using only the title. sid is not involved in
        // building the share.
        trackShare(ctx, title);
       {
            // Initialisation has to precede building and showing the OnekeyShare panel.
            ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();
            // Single sign-on through installed client apps is turned off for authorization.
            oks.disableSSOWhenAuthorize();
            oks.setTitle(title);
            // The content argument is the link: it fills the title link, the share URL and the
            // site URL.
            oks.setTitleUrl(content);
            oks.setText(textContent);
            // Default image for every platform. Only Sina Weibo swaps it out in the callback
            // below.
            oks.setImageUrl("http://cdn.example/share_icon.png");
            oks.setUrl(content);
            oks.setComment(textContent);
            oks.setSite("示例站");
            oks.setSiteUrl(content);
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                    // For Weibo the text is rebuilt as 【title】 followed by textContent, the link
                    // and a fixed suffix, with no space before the link. For example, "T", "abc"
                    // and "u" give 【T】 abcu (来自示例商城手机客户端).
                    if (SinaWeibo.NAME.equals(platform.getName())) {
                        paramsToShare.setImageUrl(imgUrl);
                        paramsToShare.setText("【" + title + "】 " + textContent + content + " " + "(来自示例商城手机客户端)");
                    } else {
                        // Every non-Weibo platform keeps the earlier text and the fixed icon.
                        paramsToShare.setImageUrl("http://cdn.example/share_icon.png");
                    }
                }
            });
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
                    // Outcomes are reported against the ctx passed to shareContent.
                    onShareSuccess(ctx);

                }

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    onShareFailure(ctx);
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    onShareCancel(ctx);
                }
            });

            // Called last so that every setting and callback above is in place when the panel
            // opens.
            oks.show(ctx);
        }
    }

    public void showConfirmDialog(String content, View.OnClickListener onOkClickListener, View.OnClickListener onNoClickListener) {
        // A new dialog is created on each call with fixed 确定/取消 labels.
        ConfirmDialog dialog =
                new ConfirmDialog(this, content, "确定", "取消", onOkClickListener, onNoClickListener);
        dialog.show();
    }


    @Override
    public void onResult(@NonNull Class key, long id, @Nullable Object result) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the activity's base context, not the activity itself.
        baseContext = getBaseContext();
        // The translucent status flag is only defined from API 19, hence the guard.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The cast throws ClassCastException unless the application class is LinkApplication.
        application = (LinkApplication) super.getApplication();
        application.addActivity(this);

        // Database settings are rebuilt each time an activity of this type is created.
        daoConfig = new DbUtils.DaoConfig(this);
        daoConfig.setDbName("beldevo2");
        daoConfig.setDbVersion(2);

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate added.
        application.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes with the slide animation, then passes the event to super as well.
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

    public void showToast(@StringRes int resId) {
        // Looks up the resource string; an unknown id throws from getString.
        showToast(getResources().getString(resId));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        // Same as showToast(String) except for the LENGTH_LONG duration.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
