/*
 * Shows the signed-in user's profile card, or a sign-in prompt when no user row exists, and routes
 * taps to the personal screens. The `user` field is the shared login state: `refreshUserInfo`
 * reloads it from the local database, and every gated entry reads it through `checkLogin`. When no
 * user is loaded, `checkLogin` opens login with a tag such as "1002". When an event with code
 * 10001 carries that same tag, `onMessage` reloads the user and replays the matching click.
 * `logout` clears the stored user, third-party sign-in data and notifications, then redraws the
 * card.
 */
package com.beldevo.client.revision2020.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import app.base.AppConfig;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.AppSettingActivity;
import com.beldevo.client.activity.FeedBackActivity;
import com.beldevo.client.activity.PersonalSettingActivity;
import com.beldevo.client.bean.MessagePushInit;
import com.beldevo.client.entity.User;
import app.util.SharedPrefsUtil;
import com.beldevo.client.revision2020.event.MessageEvent;
import com.beldevo.client.revision2020.activity.BeldevoActivity;
import com.beldevo.client.revision2020.activity.MyFavoriteListActivity;
import com.beldevo.client.revision2020.activity.MyForceListActivity;
import com.beldevo.client.revision2020.activity.MyHistoryListActivity;
import com.beldevo.client.revision2020.activity.MyMessageListActivity;
import com.beldevo.client.revision2020.activity.MyOrderListActivity;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {

    @ViewInject(R.id.user_head)
    private CircularImageView userHead;
    @ViewInject(R.id.user_text)
    private TextView userText;
    @ViewInject(R.id.user_logo)
    private TextView userLogo;

    /**
     * Null means no user is loaded, and the gated handlers send the user to login in that case;
     * only `refreshUserInfo` assigns it.
     */
    private User user = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent messageEvent){
        // The user is reloaded before dispatch so that `checkLogin` sees the new login. For
        // example, data "1002" calls `onOrderClick(null)`, which now passes `checkLogin` and opens
        // the order list. The handlers never read their View argument, so null is accepted.
        if (messageEvent.getCode() == 10001){
            refreshUserInfo();
            if ("1001".equals(messageEvent.getData())){
                onMessageClick(null);
            }else if ("1002".equals(messageEvent.getData())){
                onOrderClick(null);
            }else if ("1003".equals(messageEvent.getData())){
                onFavoriteClick(null);
            }else if ("1004".equals(messageEvent.getData())){
                onHistoryClick(null);
            }else if ("1005".equals(messageEvent.getData())){
                onForceClick(null);
            }
        }else if (messageEvent.getCode() == 10002){
            //退出登录
            logout();
        }else if (messageEvent.getCode() == 10005){
            //更新信息
            refreshUserInfo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so the layout is not attached here.
        View view = inflater.inflate(R.layout.mine_layout, null);
        // Injection must run before `refreshUserInfo`, because that method writes into the
        // injected views.
        ViewUtils.inject(this, view);
        refreshUserInfo();

        // Registration happens only after the views exist, so a main-thread event handled by
        // `onMessage` can already update them; it is paired with the unregister in
        // `onDestroyView`.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The `isRegistered` check limits unregistering to instances that actually registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    private void refreshUserInfo(){
        try {
            // `findFirst` returns null when the table is empty, which selects the signed-out
            // branch. If the call throws, `user` keeps whatever value it held before.
            user = AppConfig.dbManager.findFirst(User.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (user != null){
            ImageLoader imageLoader = ImageLoader.getInstance();
            // All three placeholders use the same drawable. Images are cached on disk but not in
            // memory, and ARGB_4444 uses two bytes per pixel instead of the four of ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_80_60) // resource or drawable
                    .showImageForEmptyUri(R.drawable.default_80_60) // resource or drawable
                    .showImageOnFail(R.drawable.default_80_60) // resource or drawable
                    .cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444).build();
            imageLoader.displayImage(user.getMyface(), userHead, options);
            userText.setText(user.getNetname());
            // An empty or null signature falls back to a fixed placeholder text.
            userLogo.setText(TextUtils.isEmpty(user.getSign()) ? "什么都没留下" : user.getSign());

            // Stored tags are sent at most once per value: when tag1 is present and not the
            // literal text "null", all three tags go to the server and are then cleared. A later
            // refresh therefore skips the upload.
            if(SharedPrefsUtil.get(getContext(), "tag1")!=null && !SharedPrefsUtil.get(getContext(), "tag1").equals("null")) {
                sendUserTags(user.getUserid(),SharedPrefsUtil.get(getContext(), "tag1"),SharedPrefsUtil.get(getContext(), "tag2"),SharedPrefsUtil.get(getContext(), "tag3"));
                SharedPrefsUtil.put(getContext(), "tag1", null);
                SharedPrefsUtil.put(getContext(), "tag2", null);
                SharedPrefsUtil.put(getContext(), "tag3", null);
            }
        } else {
            // These signed-out defaults replace whatever the previous user had shown.
            userHead.setImageResource(R.drawable.head_gray_circle);
            userText.setText("点击登录账号");
            userLogo.setText("登录后享受更多专属推荐");
        }
    }
    private void sendUserTags(String userid,String tag1,String tag2,String tag3){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        // The three tags and the user id are joined straight into the query string. With a null
        // callback the response is ignored.
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.retail.example/api/app/L_UserTagAdd?userid="+userid+"&tag1="+tag1+"&tag2="+tag2+"&tag3="+tag3, requestParams, null);
    }
    private void logout(){
        try {
            //退个推注销
            if (!AppConfig.isOffline() && !AppConfig.isRestricted()) {
                if (user != null) {//已登录
                    String replaceUserId = user.getUserid().replaceAll("@", "_").replaceAll("\\.", "_");
                    PushManager.getInstance().unBindAlias(getActivity(), replaceUserId, true);
                }
            }
            // Deleting the user row is what makes the later `refreshUserInfo` find no user. A
            // `DbException` here skips every remaining step and shows the failure toast.
            AppConfig.dbManager.deleteAll(User.class);//数据库清除User
            //删除ShareSDK第三方登录缓存
            clearShareSdk();
            cancelNotifications();
            // The refresh sets `user` back to null, so gated clicks route to login again.
            refreshUserInfo();
            AppConfig.loggedOut = true;
            // Once the local state is cleared, a `MessagePushInit` with an empty string is
            // broadcast on the default bus.
            EventBus.getDefault().post(new MessagePushInit(""));
        } catch (DbException e) {
            showToast("退出失败");
        }
    }
    /**
     * 取消所有通知
     */
    private void cancelNotifications() {
        // The fragment needs an attached activity here, because the service is looked up through
        // `getActivity()`.
        NotificationManager mNM = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancelAll();
    }
    private void clearShareSdk() {
        ShareSDK.deleteCache();
        ShareSDK.removeCookieOnAuthorize(true);
        Platform[] platformList = ShareSDK.getPlatformList();
        // Each platform's stored account is removed, in addition to the global cache and cookie
        // clearing above.
        for (Platform eachPlatform : platformList) {
            eachPlatform.getDb().removeAccount();
        }
    }
    @OnClick(R.id.user_head)
    public void onHeadClick(View view){
        // Tapping the avatar opens login when signed out and personal settings when signed in.
        if (user == null) {
            startActivity(new Intent(getContext(),NewLoginActivity.class));
        } else {
            startActivity(new Intent(getContext(), PersonalSettingActivity.class));
        }
    }
    @OnClick(R.id.user_message)
    public void onMessageClick(View view){
        if (checkLogin("1001")) {
            startActivity(new Intent(getContext(),MyMessageListActivity.class));
        }
    }
    @OnClick(R.id.user_order)
    public void onOrderClick(View view){
        if (checkLogin("1002")) {
            startActivity(new Intent(getContext(),MyOrderListActivity.class));
        }
    }
    @OnClick(R.id.user_favorite)
    public void onFavoriteClick(View view){
        if (checkLogin("1003")) {
            startActivity(new Intent(getContext(),MyFavoriteListActivity.class));
        }
    }
    @OnClick(R.id.user_history)
    public void onHistoryClick(View view){
        if (checkLogin("1004")) {
            startActivity(new Intent(getContext(),MyHistoryListActivity.class));
        }
    }
    @OnClick(R.id.user_force)
    public void onForceClick(View view){
        if (checkLogin("1005")) {
            startActivity(new Intent(getContext(),MyForceListActivity.class));
        }
    }
    @OnClick(R.id.user_about)
    public void onBeldevoClick(View view){
        startActivity(new Intent(getActivity(), BeldevoActivity.class));
    }
    @OnClick(R.id.user_setting)
    public void onAppSettingClick(View view){
        startActivity(new Intent(getActivity(), AppSettingActivity.class));
    }
    @OnClick(R.id.user_feedback)
    public void onFeedbackClick(View view){
        startActivity(new Intent(getActivity(), FeedBackActivity.class));
    }

    /**
     * Returns true when a user is loaded. Otherwise it opens login and passes `des` as the "from"
     * extra; these are the same values that `onMessage` maps back to handlers.
     */
    private boolean checkLogin(String des){
        if (user == null) {
            startActivity(new Intent(getContext(),NewLoginActivity.class).putExtra("from",des));
            return false;
        }
        return true;
    }
}
