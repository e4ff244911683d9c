/*
 * Runs the splash screen: once the privacy notice is accepted, now or on an earlier launch, it
 * starts analytics and sharing and fires two requests whose replies only update preferences. About
 * a second later it asks for advertisement info. A worker thread posts message 0 to the handler,
 * which sends the advertisement request, and the reply callback fills adUrl, adPicture and
 * adCustomer before posting message 1. Message 1 picks the next screen from adPicture and a stored
 * guide flag, then finishes this activity. Declining the notice finishes it at once.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.base.AppGlobals;
import app.executor.ExecutorHelper;
import app.json.EntityJsonParser;
import app.util.PrefUtils;
import app.util.StringUtils;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beldevo.client.Base2Activity;
import com.beldevo.client.R;
import com.beldevo.client.bean.AdvInfo;
import com.beldevo.client.revision2020.activity.GuideSettingActivity;
import com.beldevo.client.revision2020.fragment.PrivacyNoticeFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Base2Activity {

    /**
     * Written by the advertisement callback and read by the handler on message 1. adPicture is
     * null until a reply fills it, and an empty value as judged by StringUtils.isEmpty means no
     * advertisement screen.
     */
    private String adUrl;
    private String adPicture;
    private String adCustomer;
    private DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppGlobals.debugMode = false;

        // 去掉Activity上面的状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.link_welcome);


        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The notice shows until the privacy_notice preference reads true; this class only reads
        // that key.
        if (!PrefUtils.getBoolean(getBaseContext(), "privacy_notice", false)) {
            PrivacyNoticeFragment fragment = new PrivacyNoticeFragment().setListener(new PrivacyNoticeFragment.ResultListener() {
                @Override
                public void onResult(boolean action) {
                    // Accepting runs the same startup sequence as the else branch. Refusing closes
                    // the splash without opening any other screen.
                    if (action) {
                        StatService.autoTrace(getApplicationContext());
                        initShareSdk();
                        fetchPerinfoCode();
                        fetchAdminUsers();
                        scheduleDelayedStart();
                    } else {
                        finish();
                    }
                }
            });
            fragment.show(getFragmentManager(), "");
        } else {
            // The two fetches are asynchronous and nothing waits for them, so the splash can move
            // on before their replies are saved.
            StatService.autoTrace(getApplicationContext());
            initShareSdk();
            fetchPerinfoCode();
            fetchAdminUsers();
            scheduleDelayedStart();
        }
    }

    private void requestStoragePermission() {
        // 检查存储空间权限
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"),
                new CheckRequestPermissionsListener() {

                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        try {
                            AppGlobals.initDb(WelcomeActivity.this.getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        scheduleDelayedStart();
                    }

                    @Override
                    public void onPermissionDenied(Permission[] someDenied) {
                        try {
                            AppGlobals.initDb(WelcomeActivity.this.getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        scheduleDelayedStart();
                    }
                });
    }

    /**
     * The one-second pause sleeps on an executor thread, not the UI thread. It then starts the
     * chain of message 0, the advertisement request and message 1. If the sleep is interrupted,
     * message 0 is still sent, only earlier.
     */
    private void scheduleDelayedStart() {
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Timeouts are in milliseconds: 5 s to connect and 10 s to read.
     */
    private void initShareSdk() {
        ShareSDK.initSDK(this);
        ShareSDK.closeDebug();
        ShareSDK.setConnTimeout(5000);
        ShareSDK.setReadTimeout(10000);
    }

    /**
     * Fire-and-forget GET whose reply only updates the admin_users preference; failures are
     * ignored.
     */
    private void fetchAdminUsers() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/EditorList/getuser",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("info2", responseInfo.result);
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            String user = jsonObj.getString("user");
                            // An empty user value keeps whatever was stored before. A missing key
                            // throws JSONException, which is caught and only logged.
                            if (!TextUtils.isEmpty(user)) {
                                PrefUtils.putString(getBaseContext(), "admin_users", user);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    private void requestAdvertisement() {
        HttpUtils utils = new HttpUtils();
        // A zero cache expiry makes each launch fetch a fresh advertisement reply instead of
        // reusing a cached one.
        utils.configCurrentHttpCacheExpiry(0);
        // 删除cookie
        utils.configCookieStore(null);

        RequestParams params = new RequestParams();

        utils.send(HttpRequest.HttpMethod.GET,
                "https://api.example/api/Client/AppadInfo", params,
                new AdvRequestCallback());
    }

    /**
     * Every path ends in message 1, so the activity always leaves the splash screen.
     */
    public class AdvRequestCallback extends RequestCallBack<String> {
        /**
         * The error text travels as msg.obj, but the handler decides only from adPicture. That is
         * still null here, so the splash goes to the main or guide screen.
         */
        @Override
        public void onFailure(HttpException arg0, String arg1) {
            // 连接、网络错误
            handler.obtainMessage(1, getResources().getString(R.string.net_error)).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> info) {
            // Parsing is handed to runInBackground from the base class, and results reach the UI
            // only through handler messages.
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(info.result);
                        int result = EntityJsonParser.getResultCode(jsonObject);
                        // A result code of -1 clears adPicture, which rules out the advertisement
                        // screen.
                        if (result == -1) {
                            adPicture = "";
                            handler.obtainMessage(1).sendToTarget();
                        } else if ("".equals(EntityJsonParser.getErrorMessage(jsonObject))) {
                            List<AdvInfo> items = EntityJsonParser.parseAdvInfoList(jsonObject);

                            if (items != null && items.size() > 0) {
                                // 广告转发地址
                                adUrl = items.get(0).getAdurl();
                                adPicture = items.get(0).getAdpicture();
                                adCustomer = items.get(0).getAdcustomer();
                            }
                            handler.obtainMessage(1).sendToTarget();
                        } else {
                            handler.obtainMessage(1).sendToTarget();
                        }
                    } catch (JSONException e) {
                        // A parse error still sends message 1, so the splash screen moves on.
                        handler.obtainMessage(1, getResources().getString(R.string.parse_json_error))
                                .sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Fire-and-forget GET; failures are ignored, and parse errors are caught and logged.
     */
    private void fetchPerinfoCode() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.example/perinfo/getcode",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("info2", responseInfo.result);
                        try {
                            JSONObject jsonObj = new JSONObject(responseInfo.result);
                            int code = jsonObj.getInt("code");
                            String url = jsonObj.getString("url");
                            // Only a higher code replaces the stored pair. Example: with 3 saved,
                            // a reply of 5 stores 5 and its url, while a reply of 3 or 2 leaves
                            // both unchanged.
                            if (code > PrefUtils.getInt(getBaseContext(), "perinfo_code")) {
                                PrefUtils.putInt(getBaseContext(), "perinfo_code", code);
                                PrefUtils.putString(getBaseContext(), "perinfo_url", url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    // 0: 请求广告信息; 1: 进入广告页或主页面
    private Handler handler = new Handler() {
        // The handler is created by a field initializer during activity construction, so it is
        // bound to the main looper and these cases run on the UI thread. Other threads reach it
        // only through messages.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    requestAdvertisement();
                    break;
                case 1:
                    // Example: a reply with a picture opens AdvertisementActivity with the
                    // adcustomer, imgurl and url extras. With no picture and is2020 true, the flag
                    // is cleared and GuideSettingActivity opens, so the next launch goes to
                    // MainActivity.
                    if (StringUtils.isEmpty(adPicture)) {
                        if (PrefUtils.getBoolean(getBaseContext(), "is2020", false)) {
                            PrefUtils.putBoolean(getBaseContext(), "is2020", false);
                            startActivity(new Intent(WelcomeActivity.this, GuideSettingActivity.class));
                        } else {
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        }
                    } else {
                        Intent intent = new Intent(WelcomeActivity.this, AdvertisementActivity.class);
                        intent.putExtra("adcustomer", adCustomer);
                        intent.putExtra("imgurl", adPicture);
                        intent.putExtra("url", adUrl);
                        startActivity(intent);
                    }
                    // Finishing in every branch removes the splash from the back stack, so Back
                    // from the next screen does not return here.
                    finish();
                    break;
            }
        }
    };

}
