/*
 * Settings screen that shows and changes the image-loading mode, measures and clears the on-device
 * cache, opens the privacy page and the system app-details page, requests logout, and checks a
 * version endpoint for updates. onCreate binds the views with xUtils injection, and
 * refreshSettings then fills them from the application's imageLoadMode, a cache-size measurement
 * and the local User table. Slow work (cache sizing, deletion, the update request) runs off the
 * main thread. It comes back through runOnUiThread or the Handler, whose message 2 closes the
 * update dialog and may show a toast. The image-mode bottom panel slides in and out with two 300
 * ms translate animations built once in onCreate.
 */
package com.beldevo.client.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.executor.ExecutorHelper;
import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.FileUtils;
import app.util.PrefUtils;
import app.util.StringUtils;
import app.widget.TransparentDialog;
import com.qw.soul.permission.callbcak.GoAppDetailCallBack;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 系统设置页面
 */
public class AppSettingActivity extends BaseActivity {

    @ViewInject(R.id.nick_text)
    private TextView nickText;
    @ViewInject(R.id.cache_size)
    private TextView cacheSizeText;
    @ViewInject(R.id.bottom_layout)
    private View bottomLayout;
    @ViewInject(R.id.bottom_background)
    private View bottomBackground;
    @ViewInject(R.id.tv_image_selector)
    private TextView imageSelectorText;
    @ViewInject(R.id.tv_version)
    private TextView versionText;
    @ViewInject(R.id.layout_update_ver)
    private View updateVersionLayout;
    @ViewInject(R.id.exit_layout)
    private LinearLayout exitLayout;

    /**
     * Built in initAnimations, so showBottomPanel and hideBottomPanel depend on onCreate having
     * finished.
     */
    private Animation showAnimation;
    private Animation hideAnimation;
    @ViewInject(R.id.radgroup_imgs)
    private RadioGroup imageRadioGroup;
    /**
     * Written on the background thread in refreshCacheSize and read in its UI-thread callback;
     * holds the formatted size of the whole app folder.
     */
    private String cacheSizeValue = null;
    private TransparentDialog settingHelper;
    /**
     * Counts the checked-change callbacks that onImageModeChanged swallows; once it reaches 2,
     * every later callback is saved.
     */
    private int radioChangeCount = 0;
    /**
     * Set from the version response only when a newer build is reported; read by openUpdateUrl.
     */
    private String updateUrl;
    private String versionTitle;
    private String updateContent;
    /**
     * Created while the activity is constructed, so it dispatches on that thread's looper. Codes:
     * 0 reloads the settings view, 1 toasts obj, 2 closes the update dialog and toasts obj when
     * one is given.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshSettings();
                    break;
                case 1:
                    showToast(msg.obj.toString());
                    break;
                case 2:
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    break;
            }
        }

    };
    /**
     * Recreated on every showUpdateDialog and null until the first newer-version response, which
     * is why message 2 checks it.
     */
    private AlertDialog updateDialog = null;

    @OnClick(R.id.back)
    public void back(View view) {
        finishWithAnim();
    }

    /**
     * One shared fast-click guard covers all seven entries, so a tap that ClickUtils reports as
     * too quick is dropped for any of them.
     */
    @OnClick({R.id.layout_select_pic_show, R.id.permission,R.id.layout_private, R.id.layout_clear_cache, R.id.exit_account, R.id.layout_update_ver, R.id.layout_chat_history})
    public void goSetting(View view) {
        // 防止重复点击
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_private:
                // A server-provided privacy address stored under perinfo_url wins; an empty or
                // missing value falls back to the built-in default page.
                String url = PrefUtils.getString(getBaseContext(), "perinfo_url");
                if (TextUtils.isEmpty(url)) {
                    startActivity(new Intent(getBaseContext(), BrowserActivity.class)
                            .putExtra("url", "http://m.retailnews.example/perinfo.htm"));
                } else {
                    startActivity(new Intent(getBaseContext(), BrowserActivity.class)
                            .putExtra("url", url));
                }
                break;
            case R.id.permission:
                // Opens the system details page for this app; on return the permission flag is
                // stored as true, whatever the user changed there.
                com.qw.soul.permission.SoulPermission.getInstance().goApplicationSettings(new GoAppDetailCallBack() {
                    @Override
                    public void onBackFromAppDetail(Intent intent) {
                        PrefUtils.putBoolean(AppSettingActivity.this.getBaseContext(), "permission", true);
                    }
                });
                break;
            case R.id.layout_select_pic_show:
                showBottomPanel();
                break;
            case R.id.layout_clear_cache:
                clearCache();
                break;
            case R.id.exit_account:
                // Only announces the logout on the default EventBus and closes; this screen clears
                // no user data itself.
                org.greenrobot.eventbus.EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.LOGOUT_REQUESTED));
                finishWithAnim();
                break;
            case R.id.layout_update_ver:
                // Runs off the main thread; results come back through showUpdateDialog or
                // postMessage, both of which reach the UI thread.
                ExecutorHelper.execute(new Runnable() {
                    @Override
                    public void run() {
                        checkUpdate();
                    }
                });
                break;
        }
    }


    /**
     * Tapping the dimmed backdrop closes the image-mode panel.
     */
    @OnClick(R.id.bottom_background)
    public void handleBackground(View view) {
        switch (view.getId()) {
            case R.id.bottom_background:
                hideBottomPanel();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_app_setting);
        // Must run before refreshSettings, which touches the injected views; the order
        // setContentView, inject, refresh keeps them non-null.
        ViewUtils.inject(this);
        settingHelper = new TransparentDialog(this);
        refreshSettings();
        initAnimations();
    }

    private void initAnimations() {
        // Y moves from one own-height below (1.0) to rest (0.0), so the panel rises from the
        // bottom; the hide animation runs the reverse.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(300);
        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnimation.setDuration(300);
    }

    private void checkUpdate() {
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 keeps a cached GET response from being reused, so each check sees the
        // current version.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://newapi.retailnews.example/api/retailnews/version", new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                postMessage("版本获取失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject json = new JSONObject(response.result);
                    String error = EntityJsonParser.getErrorMessage(json);
                    // An empty error string from the parser marks success; any other text, or a
                    // JSONException from a missing field, ends in the same failure toast.
                    if ("".equals(error)) {
                        JSONObject object = json.getJSONObject("EntityObject");

                        final int lastVersion = object.getInt("lastVersion");
                        // For example, lastVersion 601 stores url, title and notes and opens the
                        // dialog, while 600 or less reports the app as current.
                        if (lastVersion > 600) {
                            updateUrl = object.getString("url");
                            versionTitle = "v" + object.getString("versionStr") + "更新日志：";
                            updateContent = object.getString("explain");
                            showUpdateDialog();
                        } else {
                            postMessage("当前已是最新版本");
                        }
                    } else {
                        postMessage("版本获取失败");
                    }
                } catch (JSONException e) {
                    postMessage("版本获取失败");
                }
            }
        });
    }

    private void clearCache() {
        // Runs in the background: the image loader's disc cache is cleared first, then the DCIM,
        // download and data subfolders of the app folder under the external downloads directory
        // are deleted.
        runInBackground(new Runnable() {

            @Override
            public void run() {
                ImageLoader.getInstance().clearDiscCache();
                FileUtils.deleteFile(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "androidretailnews" + File.separator + "DCIM"));
                FileUtils.deleteFile(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "androidretailnews" + File.separator + "download"));
                FileUtils.deleteFile(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "androidretailnews" + File.separator + "data"));

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showToast("缓存已清除");
                        // Set to 0M without re-measuring, so files elsewhere in the app folder
                        // count again at the next refreshCacheSize.
                        cacheSizeText.setText("0M");
                    }
                });
            }
        });

    }

    /**
     * Goes through the executor and then the Handler, so it can be called from any thread; what=2
     * also dismisses an open update dialog before the toast.
     */
    private void postMessage(final String text) {
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = text;
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Either way, message 2 closes the dialog without a toast; a blank url only closes it,
     * otherwise the url is handed to an ACTION_VIEW intent.
     */
    private void openUpdateUrl() {
        if (StringUtils.isEmpty(updateUrl)) {
            handler.sendEmptyMessage(2);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        startActivity(intent);
        handler.sendEmptyMessage(2);
    }

    private void refreshCacheSize() {
        runInBackground(new Runnable() {

            @Override
            public void run() {
                // Measures the whole app folder, not only the three subfolders that clearCache
                // deletes.
                cacheSizeValue = FileUtils.formatSize(FileUtils.getFolderSize(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "androidretailnews")));
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cacheSizeText.setText(cacheSizeValue);
                    }
                });
            }
        });

    }

    private void hideBottomPanel() {
        // The backdrop hides at once while the panel plays the slide-down animation.
        bottomBackground.setVisibility(View.GONE);
        bottomLayout.startAnimation(hideAnimation);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Also reachable through Handler message 0; each call restarts the cache measurement.
     */
    private void refreshSettings() {
        refreshCacheSize();
        // The values -1, 0 and 1 map to no images, all images and Wi-Fi only; any other value
        // leaves the radio group and label unchanged. These programmatic checks can reach
        // onImageModeChanged, which skips its first two calls so they are not saved as choices.
        switch (application.imageLoadMode) {
            case -1:
                imageRadioGroup.check(R.id.radbtn_none);
                imageSelectorText.setText(getResources().getString(R.string.radbtn_none));
                break;
            case 0:
                imageRadioGroup.check(R.id.radbtn_all);
                imageSelectorText.setText(getResources().getString(R.string.radbtn_all));
                break;
            case 1:
                imageRadioGroup.check(R.id.radbtn_wifi);
                imageSelectorText.setText(getResources().getString(R.string.radbtn_wifi));
                break;
        }
        versionText.setText("6.0.0");
        User user = null;
        try {
            // A DbException is only logged; user stays null and the exit entry is hidden, the same
            // as when no User row exists.
            user = AppGlobals.dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (user != null) {
            exitLayout.setVisibility(View.VISIBLE);
        } else {
            exitLayout.setVisibility(View.GONE);
        }
    }

    private void showBottomPanel() {
        bottomBackground.setVisibility(View.VISIBLE);
        // Made visible before the animation starts so the slide-up is drawn.
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.startAnimation(showAnimation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showUpdateDialog() {
        // Wrapped in runOnUiThread so it can be called from the update callback on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDialog = new AlertDialog.Builder(AppSettingActivity.this, R.style.dialog).create();
                updateDialog.show();
                // The custom layout replaces the window content after show(), once the dialog has
                // installed its own content.
                updateDialog.getWindow().setContentView(R.layout.dialog_update);
                updateDialog.setCanceledOnTouchOutside(false);
                ((TextView) updateDialog.getWindow().findViewById(R.id.tv_verrsion)).setText(versionTitle);
                ((TextView) updateDialog.getWindow().findViewById(R.id.tv_content)).setText(updateContent);
                updateDialog.getWindow().findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both close buttons send message 2 with no obj, so the dialog closes
                        // without a toast.
                        handler.sendEmptyMessage(2);
                    }
                });
                updateDialog.getWindow().findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handler.sendEmptyMessage(2);
                    }
                });
                updateDialog.getWindow().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 防止重复点击
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // Behind the shared fast-click check, so a quick double tap opens the
                        // browser once.
                        openUpdateUrl();
                    }
                });
            }
        });

    }

    @OnRadioGroupCheckedChange(R.id.radgroup_imgs)
    public void onImageModeChanged(RadioGroup group, int checkedId) {
        // The first two callbacks are ignored whatever their source; from the third on, each
        // change is applied to the application field and saved.
        if (radioChangeCount < 2) {
            radioChangeCount++;
            return;
        }
        // 存储到default sharedPreferences
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Same mapping as refreshSettings: all is 0, none is -1, Wi-Fi is 1. An unknown id writes
        // nothing, but commit still runs.
        switch (checkedId) {
            case R.id.radbtn_all:
                application.imageLoadMode = 0;
                edit.putInt("image_load_mode", 0);
                imageSelectorText.setText(getResources().getString(R.string.radbtn_all));
                showToast("切换到有图模式");
                break;
            case R.id.radbtn_none:
                application.imageLoadMode = -1;
                edit.putInt("image_load_mode", -1);
                imageSelectorText.setText(getResources().getString(R.string.radbtn_none));
                showToast("切换到无图模式");
                break;
            case R.id.radbtn_wifi:
                application.imageLoadMode = 1;
                edit.putInt("image_load_mode", 1);
                imageSelectorText.setText(getResources().getString(R.string.radbtn_wifi));
                showToast("切换到wifi有图模式");
                break;
        }
        // commit writes synchronously, so image_load_mode is stored in the default preferences
        // before this handler returns.
        edit.commit();
    }

}
