/*
 * Shows the signed-in user's profile page. It reads the single stored User row from the local
 * database to choose between the logged-in and logged-out views, fills in name, motto and avatar,
 * and asks the server for follower info. Login comes either from the login/register screen or from
 * third-party authorization through ShareSDK, whose account data snsLogin posts to the server;
 * LoginCallBack then saves the returned user, rebuilds the channel lists and loads unread counts.
 * Network callbacks parse JSON on a background thread and pass results to the main-thread handler
 * by message code. Logout unbinds the push alias, deletes the stored user, and clears ShareSDK
 * accounts and notifications.
 */
package com.beldevo.client.activity.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import app.base.BaseFragment;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.activity.AppSettingActivity;
import com.beldevo.client.activity.FansAndFollowActivity;
import com.beldevo.client.activity.FeedBackActivity;
import com.beldevo.client.activity.HouseActivity;
import com.beldevo.client.activity.LoginAndRegisterActivity;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.MyMessageActivity;
import com.beldevo.client.activity.PersonalSettingActivity;
import app.base.AppConfig;
import com.beldevo.client.bean.ChannelItem;
import com.beldevo.client.bean.ChannelManage;
import com.beldevo.client.bean.MessagePushInit;
import app.json.EntityJsonParser;
import com.beldevo.client.entity.User;
import app.util.StringUtils;
import app.util.FileUtils;
import app.util.NetUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：用户个人主页，包括用户信息、关注和粉丝
 */
public class AboutMeFragment extends BaseFragment {

    /**
     * Shown or hidden as a pair with unloginView by refreshUserInfo, so at any time just one of
     * the two panels is visible.
     */
    @ViewInject(R.id.logined)
    private View loggedInView;
    @ViewInject(R.id.unlogin)
    private View unloginView;
    @ViewInject(R.id.user_name)
    private TextView userNameView;
    @ViewInject(R.id.user_motto)
    private TextView mottoView;
    @ViewInject(R.id.user_head)
    private CircularImageView headImageView;
    /**
     * Written by refreshCacheSize with the formatted size of the app's external storage folder,
     * and reset to zero by clearCache.
     */
    @ViewInject(R.id.cache_size)
    private TextView cacheSizeView;
    //消息小红点
    @ViewInject(R.id.tv_new_msg)
    private TextView newMsgView;
    //是否是第一次显示
    private boolean firstShow = true;
    /**
     * Set on a background thread in refreshCacheSize, then read by the runnable it posts to the UI
     * thread, so the label shows the value just computed.
     */
    private String cacheSize = null;
    /**
     * Null until the first third-party login click, which creates a new dialog each time; snsLogin
     * and handler codes 5 and 6 cancel it, so each of them checks for null first.
     */
    ProgressDialog progressDialog;
    /**
     * Main-thread handler that background callbacks use to touch views: code 0 carries a User with
     * follower info, 2 carries login-success text, 3 carries error text, and 5 and 6 report a
     * canceled or failed authorization.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Copies the stored row's _id onto the parsed User so the update targets that
                    // row, and writes only the sign, fansCount and followCount columns, leaving
                    // the other stored fields as they are. If the user logged out in the meantime,
                    // nothing is saved.
                    User userInfo = (User) msg.obj;
                    mottoView.setText(userInfo.getSign());
                    try {
                        User userLoged = AppConfig.db.findFirst(User.class);
                        if (userLoged != null) {
                            userInfo.set_id(userLoged.get_id());
                            AppConfig.db.update(userInfo, "sign", "fansCount", "followCount");
                        }
                    } catch (DbException e) {
                        // A database failure here only loses the cached counts; the motto shown
                        // above has already been updated.
                        Log.i("info", e.toString());
                    }
                    break;
                case 2:
                    // Sent by LoginCallBack after the user row is saved, so the refresh below
                    // finds the new user and switches to the logged-in view.
                    showToast(msg.obj.toString());
                    //刷新用户信息
                    refreshUserInfo();
                    break;
                case 3:
                    showToast(msg.obj.toString());
                    break;
                case 5:
                    // A cancel or failure can arrive before any dialog exists, so the null check
                    // is needed.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    showToast("取消授权");
                    break;
                case 6:
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    showToast("授权失败");
                    break;
            }
        }

    };
    /**
     * Reacts only to the new-message action; the badge text comes from the counts kept in
     * AppConfig, not from the intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared against the constant, so a broadcast with no action would
            // throw here; the filter below admits only this one action.
            if (intent.getAction().equals(AppConfig.newMessageAction)) {
                updateMessageBadge();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.link_aboutme_index, null);
        // Binds the @ViewInject fields and @OnClick methods to the inflated layout; every field
        // and click handler in this class relies on it running before use.
        ViewUtils.inject(this, view);
        // Registered against the hosting activity and paired with the unregister in onDestroyView,
        // so the two calls must stay in matching lifecycle methods.
        registerMessageReceiver();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops queued messages so that a callback finishing after the fragment is gone cannot
        // reach views or show toasts.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void resetState() {

    }

    /**
     * Measures the app's folder on external storage off the main thread, then posts the formatted
     * size to the UI thread, because only the UI thread may set the label.
     */
    private void refreshCacheSize() {
        this.runInBackground(new Runnable() {
            @Override
            public void run() {
                cacheSize = FileUtils.formatSize(FileUtils.getDirSize(new File(Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + "androidretailapp")));
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeView.setText("当前缓存" + cacheSize);
                    }
                });
            }
        });
    }

    /**
     * Decides which panel to show from whether a User row exists; when one does, it fills the
     * fields at once from local data and then sends a follower-info request whose result updates
     * the motto and cached counts through handler code 0.
     */
    private void refreshUserInfo() {
        User user = null;
        try {
            user = AppConfig.db.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (user == null) {
            unloginView.setVisibility(View.VISIBLE);
            loggedInView.setVisibility(View.GONE);
        } else {
            loggedInView.setVisibility(View.VISIBLE);
            unloginView.setVisibility(View.GONE);

            userNameView.setText(user.getNetname());
            mottoView.setText(user.getSign());
            // Skips loading only when the face URL is exactly empty; the options below show the
            // default avatar while loading, for an empty URI, and on failure, keep images on disk
            // but not in memory, and decode as ARGB_4444 to use less memory.
            if (!"".equals(user.getMyface())) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_avatar)
                        .showImageForEmptyUri(R.drawable.default_avatar)
                        .showImageOnFail(R.drawable.default_avatar)
                        .cacheInMemory(false)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.ARGB_4444)
                        .build();
                imageLoader.displayImage(user.getMyface(), headImageView, options);
            }
            //load FriendsInfo
            HttpUtils httpUtils = new HttpUtils();
            // Cache expiry 0 makes every GET go to the server, so repeated visits show fresh
            // follower counts.
            httpUtils.configCurrentHttpCacheExpiry(0);
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("userid", user.getUserid());
            // Asynchronous; FriendsInfoCallBack parses the reply and posts code 0 to the handler.
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retailapp.example/api/retailapp/friendsinfo",
                    params, new FriendsInfoCallBack());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The first time the fragment becomes visible it also draws the message badge; after that,
        // each reshow only reloads the user. firstShow is cleared before the work, so a later show
        // never repeats the first-time path.
        if (!hidden && firstShow) {
            Log.i("info", "AboutMeFragment request");
            firstShow = false;
            refreshUserInfo();
            updateMessageBadge();
        } else if (!hidden) {
            refreshUserInfo();
        }
    }

    // *****************************点击事件******************************************
    @OnClick({R.id.fans_num, R.id.force_num, R.id.goto_myfriend, R.id.goto_myfriend})
    public void onFriendsClick(View v) {
        // All three buttons need a stored user; goto_myfriend and force_num open the list with tag
        // 1 and fans_num with tag 0, each passing the user's id.
        User user = null;
        try {
            user = AppConfig.db.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (null == user) {
            showToast("请先登陆");
        } else {
            switch (v.getId()) {
                case R.id.goto_myfriend:
                    startActivity(new Intent(getActivity(), FansAndFollowActivity.class).putExtra
                            ("tag", 1).putExtra("userid",
                            user.getUserid()));
                    break;
                case R.id.force_num:
                    startActivity(new Intent(getActivity(), FansAndFollowActivity.class).putExtra
                            ("tag", 1).putExtra
                            ("userid", user.getUserid()));
                    break;
                case R.id.fans_num:
                    startActivity(new Intent(getActivity(), FansAndFollowActivity.class).putExtra
                            ("tag", 0).putExtra
                            ("userid", user.getUserid()));
                    break;
            }
        }
    }

    @OnClick(R.id.setting)
    // 个人设置
    public void onPersonalSettingClick(View v) {
        // Request code 999 is handled in onActivityResult, where result 10 logs out and result 20
        // reloads the profile.
        startActivityForResult(new Intent(getActivity(), PersonalSettingActivity.class), 999);
    }

    @OnClick({R.id.login, R.id.register})
    public void onLoginRegisterClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Login uses tag 0 and register tag 1; both share request code 136, so
                // onActivityResult reloads the profile after either one returns RESULT_OK.
                startActivityForResult(new Intent(getActivity(), LoginAndRegisterActivity.class)
                        .putExtra("tag", 0), 136);
                break;
            case R.id.register:
                startActivityForResult(new Intent(getActivity(),
                        LoginAndRegisterActivity.class).putExtra("tag", 1), 136);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 136 acts only on RESULT_OK; for code 999, result codes other than 10 and 20 change
        // nothing.
        if (requestCode == 136 && resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        } else if (requestCode == 999) {
            //个人设置返回的结果
            if (resultCode == 10) {
                logout();
            } else if (resultCode == 20) {
                refreshUserInfo();
            }
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Reads the user before deleting it, since its id is needed to build the push alias.
        User user = null;
        try {
            user = AppConfig.db.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        try {
            // The alias is unbound only when push is neither disabled nor suspended and a user
            // exists; a database failure while reading the user just leaves user null and skips
            // this step.
            if (!AppConfig.isPushDisabled() && !AppConfig.isPushSuspended() && user != null) {
                String alias = user.getUserid().replaceAll("@", "_").replaceAll
                        ("\\" + "" + "" + ".", "_");
                PushManager.getInstance().unBindAlias(getActivity(), alias, true);
            }
            //删除存在的用户信息
            AppConfig.db.deleteAll(User.class);
            // Runs only after deleteAll succeeds; if it throws, these steps are skipped and a
            // failure toast is shown.
            clearShareSdkAccounts();
            cancelNotifications();
            // The User table is now empty, so this switches the page to the logged-out view.
            refreshUserInfo();
            // Sets the flag and posts an empty-id init event so the push service is set up again
            // without a user.
            AppConfig.needInitPush = true;
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessagePushInit(""));
        } catch (DbException e) {
            // The catch covers the whole block, so a failed delete leaves the user stored and
            // skips clearing accounts and notifications.
            showToast("退出失败");
        }
    }

    //当退出登录时，需要取消所有的通知
    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context
                .NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, so no message alert for the old account
        // remains after logout.
        notificationManager.cancelAll();
    }

    //退出登录时，清空ShareSDK中已登录账号的授权信息
    private void clearShareSdkAccounts() {
        //删除ShareSDK所有的授权信息
        ShareSDK.deleteCache();
        //再次点击是否需要重新授权
        ShareSDK.removeCookieOnAuthorize(true);
        // Walks every platform ShareSDK knows and removes its stored account data, not only the
        // platform used to log in.
        Platform[] platforms = ShareSDK.getPlatformList();
        for (Platform platform : platforms) {
            platform.getDb().removeAccount();
        }
    }

    @OnClick(R.id.feedback)
    //意见反馈
    public void onFeedBackClick(View v) {
        startActivity(new Intent(getActivity(), FeedBackActivity.class));
    }

    @OnClick(R.id.look_other_house)
    //看看别人的房间
    public void onHouseClick(View v) {
        User user = null;
        try {
            user = AppConfig.db.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (null != user) {
            Intent intent = new Intent(getActivity(), HouseActivity.class);
            intent.putExtra("userid", user.getUserid());
            startActivity(intent);
        } else {
            showToast("请先登陆");
        }
    }

    @OnClick(R.id.message)
    //我的消息
    public void onMessageClick(View v) {
        User user = null;
        try {
            user = AppConfig.db.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (null != user) {
            Intent intent = new Intent(getActivity(), MyMessageActivity.class);
            intent.putExtra("userid", user.getUserid());
            startActivity(intent);
        } else {
            showToast("请先登陆");
        }
    }

    @OnClick(R.id.app_settings)
    public void onAppSettingClick(View v) {
        startActivity(new Intent(getActivity(), AppSettingActivity.class));
    }

    @OnClick(R.id.clear_cache)
    public void onClearCacheClick(View v) {
        // The second listener does nothing, so choosing cancel leaves the cache as it is.
        this.showConfirmDialog("确定要清空缓存吗?", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearCache();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    private void clearCache() {
        // The toast appears at once; the deletion itself runs in the background and may finish
        // later.
        this.showToast("进入后台删除");
        // Clears the image loader's disk cache and deletes the DCIM, download and data folders
        // under the app's external folder, then sets the label to zero whatever the deletes
        // returned.
        this.runInBackground(new Runnable() {


            @Override
            public void run() {
                // 清除图片的磁盘缓存
                ImageLoader.getInstance().clearDiscCache();
                // clear the DCIM images
                FileUtils.deleteDir(new File(Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + "androidretailapp"
                        + File.separator
                        + "DCIM"));
                FileUtils.deleteDir(new File(Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + "androidretailapp"
                        + File.separator
                        + "download"));
                FileUtils.deleteDir(new File(Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + "androidretailapp"
                        + File.separator
                        + "data"));
                // Views may only be changed on the UI thread, so the label update is posted there.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeView.setText("当前缓存0M");
                    }
                });
            }
        });
    }

    /**
     * snsType 0, 1 and 2 stand for the three platforms wired up in onThirdPartyLoginClick. The
     * dialog is canceled first, so it closes even when a null account or another type means no
     * request is sent.
     */
    private void snsLogin(int snsType, PlatformDb platformDb) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (platformDb != null && (snsType == 0 || snsType == 1 || snsType == 2)) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("snstype", "" + snsType);
            params.addBodyParameter("snsid", platformDb.getUserId());
            params.addBodyParameter("nickname", platformDb.getUserName());
            params.addBodyParameter("face", platformDb.getUserIcon());
            params.addBodyParameter("token", platformDb.getToken());
            params.addBodyParameter("device", "Android");
            // Requires the host to be MainActivity, because of the cast. Net state 0 sends the
            // address from getIpAddress and state 1 from getLocalIpAddress, with null sent as an
            // empty string; any other state sends no ip field.
            if (((MainActivity) getActivity()).application.netState == 0) {
                params.addBodyParameter("ip", NetUtils.getIpAddress(getActivity()) == null
                        ? "" : NetUtils.getIpAddress(getActivity()));
            } else if (((MainActivity) getActivity()).application.netState == 1) {
                params.addBodyParameter("ip", NetUtils.getLocalIpAddress() == null
                        ? "" : NetUtils.getLocalIpAddress());
            }
            // The reply is handled by LoginCallBack, which saves the user and posts handler code 2
            // or 3.
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.retailapp.example/api/retailapp/snslogin",
                    params, new LoginCallBack());
        }
    }

    @OnClick({R.id.wechat, R.id.sina, R.id.qq})
    public void onThirdPartyLoginClick(View v) {
        // A new dialog is shown before authorization and cannot be closed by tapping outside;
        // snsLogin or handler codes 5 and 6 close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("授权登录中...");
        progressDialog.show();
        switch (v.getId()) {
            case R.id.qq:
                // Each of the three branches follows the same steps and differs only in platform
                // and snsType (0 here, 1 and 2 below).
                Platform platform = ShareSDK.getPlatform(QZone.NAME);
                //判断是否授权：再次点登录时不需重新授权
                if (platform.isAuthValid()) {
                    //已经授权
                    Log.i("info", "已经授权");
                    // A still-valid authorization is reused, so the stored account data goes
                    // straight to the server without asking the user again.
                    snsLogin(0, platform.getDb());
                } else {
                    //未授权
                    Log.i("info", "未授权");
                    // onComplete is moved to the UI thread with runOnUi before calling snsLogin,
                    // and errors and cancels go through handler codes 6 and 5, so the dialog and
                    // toasts are always handled on the main thread.
                    platform.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onError(Platform arg0, int arg1, Throwable arg2) {
                            handler.sendEmptyMessage(6);
                        }

                        @Override
                        public void onComplete(Platform plat, int action, HashMap<String,
                                Object> res) {
                            final PlatformDb platformDb = plat.getDb(); //获取授权信息
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    snsLogin(0, platformDb);
                                }
                            });
                        }

                        @Override
                        public void onCancel(Platform arg0, int arg1) {
                            handler.sendEmptyMessage(5);
                        }
                    });
                    platform.SSOSetting(false); //授权的时候是否使用SSO
                    // Starts authorization; the result arrives in the listener set above.
                    platform.showUser(null);
                }
                break;
            case R.id.sina:
                Platform mPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
                //判断是否授权：再次点登录时不需重新授权
                if (mPlatform.isAuthValid()) {
                    //已经授权
                    Log.i("info", "已经授权");
                    // Same flow as the first branch, with snsType 1.
                    snsLogin(1, mPlatform.getDb());
                } else {
                    //未授权
                    Log.i("info", "未授权");
                    mPlatform.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onError(Platform arg0, int arg1, Throwable arg2) {
                            handler.sendEmptyMessage(6);
                        }

                        @Override
                        public void onComplete(Platform plat, int action, HashMap<String,
                                Object> res) {
                            final PlatformDb platformDb = plat.getDb(); //获取授权信息
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    snsLogin(1, platformDb);
                                }
                            });
                        }

                        @Override
                        public void onCancel(Platform arg0, int arg1) {
                            handler.sendEmptyMessage(5);
                        }
                    });
                    mPlatform.SSOSetting(false); //授权的时候是否使用SSO
                    mPlatform.showUser(null);
                }
                break;
            case R.id.wechat:
                Platform mPlatform1 = ShareSDK.getPlatform(Wechat.NAME);
                //判断是否授权：再次点登录时不需重新授权
                if (mPlatform1.isAuthValid()) {
                    //已经授权
                    Log.i("info", "已经授权");
                    // Same flow as the first branch, with snsType 2.
                    snsLogin(2, mPlatform1.getDb());
                } else {
                    //未授权
                    Log.i("info", "未授权");
                    mPlatform1.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onError(Platform arg0, int arg1, Throwable arg2) {
                            handler.sendEmptyMessage(6);
                        }

                        @Override
                        public void onComplete(Platform plat, int action, HashMap<String,
                                Object> res) {
                            final PlatformDb platformDb = plat.getDb(); //获取授权信息
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    snsLogin(2, platformDb);
                                }
                            });
                        }

                        @Override
                        public void onCancel(Platform arg0, int arg1) {
                            handler.sendEmptyMessage(5);
                        }
                    });
                    mPlatform1.SSOSetting(false); //授权的时候是否使用SSO
                    mPlatform1.showUser(null);
                }
                break;
        }
    }

    /**
     * 登录返回结果回调
     */
    class LoginCallBack extends RequestCallBack<String> {

        /**
         * HttpUtils delivers this callback on the main thread, so parsing and the database save
         * move to a background runnable; an empty error message from the server means success.
         */
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(responseInfo.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(result);
                        if ("".equals(errorMsg)) {
                            //保存用户信息
                            User user = EntityJsonParser.parseLoginUser(result);
                            // The row must be saved before message 2 is sent, because the
                            // handler's refreshUserInfo reads it back. A DbException here is
                            // swallowed, so neither the toast nor the later steps run.
                            AppConfig.db.save(user);
                            //登录成功
                            handler.obtainMessage(2, "登陆成功").sendToTarget();
                            //登录成功，需要重新初始化个推
                            AppConfig.needInitPush = true;
                            org.greenrobot.eventbus.EventBus.getDefault().post(new MessagePushInit(""));
                            //更新频道
                            applyChannelSettings(user.getAppset());
                            //加载数量
                            loadNoticeCount(user.getUserid());
                        } else {
                            handler.obtainMessage(3, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        // A malformed reply shows the parse-error string through handler code 3.
                        handler.obtainMessage(3, getResources().getString(R.string
                                .parse_json_error)).sendToTarget();
                    } catch (DbException e) {
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The network error is logged and its message toasted through code 3.
            Log.i("info", error.getExceptionCode() + "");
            handler.obtainMessage(3, msg).sendToTarget();
        }
    }

    /**
     * Only a successful, well-formed reply has an effect; server errors, parse errors and network
     * failures leave the page showing what it had.
     */
    class FriendsInfoCallBack extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(responseInfo.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(result);
                        if ("".equals(errorMsg)) {
                            User user = EntityJsonParser.parseFriendsInfo(result);
                            handler.obtainMessage(0, user).sendToTarget();
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg) {

        }
    }

    /**
     * 应用频道配置
     */
    private void applyChannelSettings(String hoveringid) {
        // Stores the ids with "|" turned into ",", for example "3|7|12" becomes "3,7,12". The
        // argument must be non-null because it is used before the empty check; an empty string
        // restores the default channel lists.
        AppConfig.userChannelIds = hoveringid.replaceAll("\\|", ",");
        //判断是否是默认值
        if (StringUtils.isEmpty(hoveringid)) {
            ChannelManage.getManage
                    (LinkApplication.getApp().getSQLHelper()).deleteAllChannel();
            ChannelManage.getManage(LinkApplication.getApp().getSQLHelper())
                    .saveUserChannel(ChannelManage.defaultUserChannels);
            ChannelManage.getManage(LinkApplication.getApp()
                    .getSQLHelper()).saveOtherChannel(ChannelManage
                    .defaultOtherChannels);
            ChannelManage.getManage(LinkApplication.getApp()
                    .getSQLHelper()).saveOtherChannel(ChannelManage
                    .defaultOtherChannels2);
        } else {
            // Each piece must be a number, since parseInt has no catch here. The order of channels
            // comes from allChannels, not from the id string: with allChannels 1(type 1), 2,
            // 3(type 0), 4, 5(type 1) and ids "4|2", channel 2 gets order 1 and channel 4 gets
            // order 2, channel 1 is other order 1, channel 5 is other order 2, and channel 3 is
            // other2 order 1.
            String[] hoverIds = hoveringid.split("\\|");
            int currentId = 0;
            int channelId = 1;
            int otherId = 1;
            int otherId2 = 1;
            // The shared static lists are emptied before refilling; the items placed in them are
            // the same objects taken from allChannels, changed in place.
            ChannelManage.userChannels.clear();
            ChannelManage.otherChannels.clear();
            ChannelManage.otherChannels2.clear();
            for (int i = 0; i < ChannelManage.allChannels.size(); i++) {
                ChannelItem allChannelItem = ChannelManage.allChannels.get(i);
                //判断是否在用户后台配置的模块中
                boolean flag = false;
                // Stops at the first match, so a repeated id still adds a channel only once and
                // counts channelId up once.
                for (String id : hoverIds) {
                    currentId = Integer.parseInt(id);
                    if (currentId == allChannelItem.getId()) {
                        //在数组中
                        flag = true;
                        allChannelItem.setOrderId(channelId);
                        allChannelItem.setSelected(1);
                        //在频道中
                        ChannelManage.userChannels.add(allChannelItem);
                        channelId++;
                        break;
                    }
                }
                // Unselected channels of type 1 go to otherChannels and all other types to
                // otherChannels2, each list numbered from 1.
                if (!flag) {
                    allChannelItem.setSelected(0);
                    if (allChannelItem.getType() == 1) {
                        //在频道外 且可以排序
                        allChannelItem.setOrderId(otherId);
                        ChannelManage.otherChannels.add(allChannelItem);
                        otherId++;
                    } else {
                        allChannelItem.setOrderId(otherId2);
                        ChannelManage.otherChannels2.add(allChannelItem);
                        otherId2++;
                    }
                }
            }
            //保存数据
            ChannelManage.getManage
                    (LinkApplication.getApp().getSQLHelper()).deleteAllChannel();
            ChannelManage.getManage(LinkApplication.getApp().getSQLHelper())
                    .saveUserChannel(ChannelManage.userChannels);
            ChannelManage.getManage(LinkApplication.getApp()
                    .getSQLHelper()).saveOtherChannel(ChannelManage
                    .otherChannels);
            ChannelManage.getManage(LinkApplication.getApp()
                    .getSQLHelper()).saveOtherChannel(ChannelManage
                    .otherChannels2);
        }
        // Tells other screens that the channel setup has changed.
        AppConfig.channelsChanged = true;
    }

    /**
     * 注册消息监听
     */
    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        // Priority 101 sets where this receiver runs among receivers of an ordered broadcast;
        // higher values run earlier.
        filter.setPriority(101);
        // 给BroadcastReceiver添加action
        filter.addAction(AppConfig.newMessageAction);
        //注册广播
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * 更新消息数量
     */
    private void updateMessageBadge() {
        // Shows the sum of the two counts, for example 2 notices plus 3 messages shows "5"; a
        // total of zero hides the badge.
        if (AppConfig.unreadNoticeCount + AppConfig.newMessageCount > 0) {
            newMsgView.setVisibility(View.VISIBLE);
            newMsgView.setText(AppConfig.unreadNoticeCount + AppConfig.newMessageCount + "");
        } else {
            newMsgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消广播注册
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 加载数量
     */
    private void loadNoticeCount(String userid) {
        // Cache expiry 0 and no cookie store make each count request a fresh one without cookies.
        HttpUtils httpUtils = new HttpUtils();
        //设置不缓存
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userid", userid);
        // Asynchronous; NoticeCountCallBack stores the two counts in AppConfig, and the badge
        // shows them the next time updateMessageBadge runs.
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retailapp.example/api/RetailApp/NoticeCount",
                params, new NoticeCountCallBack());
    }

    class NoticeCountCallBack extends RequestCallBack<String> {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(responseInfo.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(result);
                        if ("".equals(errorMsg)) {
                            // count1 becomes the unread notice count and count2 the new message
                            // count, and updateMessageBadge adds them together.
                            JSONObject countJson = result.getJSONObject("EntityObject");
                            AppConfig.unreadNoticeCount = countJson.getInt("count1");
                            AppConfig.newMessageCount = countJson.getInt("count2");
                        } else {
                            // Server errors, parse errors and network failures each send code 1
                            // with the message text.
                            handler.obtainMessage(1, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(1, getResources().getString(R.string.parse_json_error))
                                .sendToTarget();
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            handler.obtainMessage(1, msg).sendToTarget();
        }
    }

}
