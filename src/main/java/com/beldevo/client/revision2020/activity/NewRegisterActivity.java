/*
 * Drives the phone-number registration screen and its QQ, Weibo and WeChat sign-in shortcuts, all
 * of which end in a stored logged-in user. Phone registration fetches a verification code,
 * validates the form, posts the registration and then logs in with the same phone and password.
 * Social sign-in authorises through ShareSDK and posts the platform profile to the SNS login
 * endpoint. Every network result is parsed inside runInBackground and reported to one Handler by
 * message code. A successful login saves the user, enables push, rebuilds the channel tables from
 * the user's app setting and fetches notice counts.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.json.EntityJsonParser;
import app.util.IpUtils;
import app.util.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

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
import com.beldevo.client.BaseActivity;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.activity.LinkXieyiActivity;
import com.beldevo.client.bean.ChannelItem;
import com.beldevo.client.bean.ChannelManage;
import com.beldevo.client.bean.MessagePushInit;
import com.beldevo.client.entity.User;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form fields are bound by ViewUtils.inject in onCreate, so none of the annotated views may be
 * used before that call.
 */
public class NewRegisterActivity extends BaseActivity {
    @ViewInject(R.id.et_phone_account)
    private EditText phoneEditText;
    @ViewInject(R.id.tv_phone_getcode)
    private TextView getCodeButton;
    @ViewInject(R.id.et_phone_vcode)
    private EditText codeEditText;
    @ViewInject(R.id.et_phone_password)
    private EditText passwordEditText;
    @ViewInject(R.id.et_phone_password_re)
    private EditText passwordReEditText;
    /**
     * Its alpha doubles as the agreement flag: 0 means not agreed, and every submit and social
     * sign-in path checks for 0 before doing anything.
     */
    @ViewInject(R.id.register_gou_inner)
    private ImageView agreeCheckView;

    /**
     * Only one timer is kept, and it is cancelled before a new one is made so two timers never
     * rewrite the button label at once.
     */
    private CountDownTimer countDownTimer;
    /**
     * Filled only by a successful SendCodes response, so submitting is refused until a code
     * request has succeeded and the typed code matches it exactly.
     */
    private String verifyCode;

    /**
     * Created as an activity field, so it binds to the looper of the thread that builds the
     * activity, and background parsing reports here to touch views. Codes: 2 is a finished login,
     * 3 is a plain message that also ends loading, 4 is a successful registration that chains into
     * login, 5 is a cancelled authorisation and 6 is a failed authorisation. Any other code,
     * including 1, falls to default and is dropped.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Announces the login to EventBus subscribers before closing, and sets RESULT_OK
                // so the calling screen can tell registration or sign-in succeeded.
                case 2:
                    dismissLoading();
                    EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_LOGGED_IN));
                    showToast(msg.obj.toString());
                    setResult(RESULT_OK);
                    back(null);
                    break;
                case 3:
                    dismissLoading();
                    showToast(msg.obj.toString());
                    break;
                // Loading is left showing on purpose because login() is about to start another
                // request; its callback will dismiss it.
                case 4:
                    showToast(msg.obj.toString());
                    login();
                    break;
                case 5:
                    dismissLoading();
                    showToast("取消授权");
                    break;
                case 6:
                    dismissLoading();
                    showToast("授权失败");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Also called directly with null from the handler after a login, so it must not depend on the
     * view argument.
     */
    @OnClick(R.id.register_activity_button_back)
    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @OnClick(R.id.tv_xieyi_handle)
    public void handlerXieYi(View v) {
        startActivity(new Intent(getBaseContext(), LinkXieyiActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_register_activity);
        ViewUtils.inject(this);
        setupViews();
    }

    /**
     * The selected state of each eye icon records whether that password is currently shown.
     * Selected means visible, so it switches back to masked; unselected shows plain text. The
     * state is flipped afterwards in both cases.
     */
    @OnClick({R.id.eye1, R.id.eye2})
    public void clickEye(View v) {
        switch (v.getId()) {
            case R.id.eye1:
                if (v.isSelected()) {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.eye2:
                if (v.isSelected()) {
                    passwordReEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordReEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;

            default:
                break;
        }
        // Done after the switch so the branch above reads the state from before the click.
        v.setSelected(!v.isSelected());
    }

    @OnClick({R.id.register_gou_inner})
    public void gou(View v) {
        // Toggles between 0 and 1. Any nonzero starting alpha, such as 0.5, counts as agreed and
        // becomes 0 on the first tap.
        agreeCheckView.setAlpha(agreeCheckView.getAlpha() == 0f ? 1f : 0f);
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and stops: empty phone or
     * password, phone format, mismatch between the two password fields, length, agreement, then
     * verification code.
     */
    @OnClick({R.id.submitbtn})
    public void submitbtn(View v) {
        hideKeyboard(v);
        String phoneNum = phoneEditText.getText().toString().trim();
        String passwordStr = passwordEditText.getText().toString().trim();
        String passwordReStr = passwordReEditText.getText().toString().trim();
        String vCode = codeEditText.getText().toString().trim();
        if (StringUtils.isEmpty(phoneNum)
                || StringUtils.isEmpty(passwordStr)) {
            showToast("手机号或密码为空");
            return;
        }
        if (!StringUtils.isMobileNumber(phoneNum)) {
            showToast("手机号格式不正确");
            return;
        }
        if (!passwordStr.equals(passwordReStr)) {
            showToast("两次输入的密码不一致");
            return;
        }
        // Length is counted after trim, so "abc" fails and a 12-character password passes; the
        // repeat field was already matched, so it needs no separate check.
        if (passwordStr.length() < 4 || passwordStr.length() > 12) {
            showToast("请设置4-12位密码");
            return;
        }
        if (agreeCheckView.getAlpha() == 0f) {
            showToast("请先阅读并同意《示例平台用户注册协议》");
            return;
        }
        if (TextUtils.isEmpty(verifyCode) || !verifyCode.equals(vCode)) {
            showToast("验证码错误");
            return;
        }

        // Loading stays up until RegisterCallback posts code 3 (failure) or code 4 (success), and
        // code 4 carries it on through login.
        showLoading();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams param = new RequestParams();
        param.addBodyParameter("phone", phoneNum);
        param.addBodyParameter("passWord", passwordStr);
        param.addBodyParameter("device", "Android");
        param.addBodyParameter("code", vCode);
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "https://api.store.example/api/store/registers",
                param,
                new RegisterCallback());
    }

    /**
     * QZone sign-in, sent to the server as snstype 0. If ShareSDK already holds valid
     * authorisation, the stored PlatformDb is used at once; otherwise a listener is attached and
     * showUser starts authorisation.
     */
    @OnClick(R.id.qq)
    public void qq(View v) {
        if (agreeCheckView.getAlpha() == 0f) {
            showToast("请先阅读并同意《示例平台用户注册协议》");
            return;
        }
        showLoading("授权登录中...");
        Platform qq = ShareSDK.getPlatform(QZone.NAME);
        if (qq.isAuthValid()) {
            Log.i("info", "已经授权");
            onPlatformUser(0, qq.getDb());
        } else {
            Log.i("info", "未授权");
            qq.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform platform, int action, Throwable t) {
                    // 操作失败的处理代码
                    handler.sendEmptyMessage(6);
                }

                @Override
                public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                    // The ShareSDK callback may arrive off the main thread, so the profile is
                    // handed to runOnUiThread because onPlatformUser changes the loading dialog.
                    final PlatformDb db = p.getDb();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPlatformUser(0, db);
                        }
                    });
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 操作取消的处理代码
                    handler.sendEmptyMessage(5);
                }
            });
            // SSOSetting(false) leaves single sign-on through an installed client enabled. The
            // listener must be set before showUser so the result is not missed.
            qq.SSOSetting(false);
            qq.showUser(null);
        }
    }

    /**
     * Same flow as qq() for WeChat, reported as snstype 2.
     */
    @OnClick({R.id.wechat})
    public void wechat(View v) {
        if (agreeCheckView.getAlpha() == 0f) {
            showToast("请先阅读并同意《示例平台用户注册协议》");
            return;
        }
        showLoading("授权登录中...");
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat.isAuthValid()) {
            Log.i("info", "已经授权");
            onPlatformUser(2, wechat.getDb());
        } else {
            Log.i("info", "未授权");
            wechat.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform platform, int action, Throwable t) {
                    // 操作失败的处理代码
                    handler.sendEmptyMessage(6);
                }

                @Override
                public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                    final PlatformDb db = p.getDb();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPlatformUser(2, db);
                        }
                    });
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 操作取消的处理代码
                    handler.sendEmptyMessage(5);
                }
            });
            wechat.SSOSetting(false);
            wechat.showUser(null);
        }
    }

    /**
     * Same flow as qq() for Sina Weibo, reported as snstype 1.
     */
    @OnClick({R.id.sina})
    public void sina(View v) {
        if (agreeCheckView.getAlpha() == 0f) {
            showToast("请先阅读并同意《示例平台用户注册协议》");
            return;
        }
        showLoading("授权登录中...");
        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (sina.isAuthValid()) {
            Log.i("info", "已经授权");
            onPlatformUser(1, sina.getDb());
        } else {
            Log.i("info", "未授权");
            sina.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onError(Platform platform, int action, Throwable t) {
                    // 操作失败的处理代码
                    handler.sendEmptyMessage(6);
                }

                @Override
                public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                    final PlatformDb db = p.getDb();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPlatformUser(1, db);
                        }
                    });
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 操作取消的处理代码
                    handler.sendEmptyMessage(5);
                }
            });
            sina.SSOSetting(false);
            sina.showUser(null);
        }
    }

    /**
     * Re-reads phone and password from the fields at the moment code 4 arrives, so it logs in with
     * whatever the fields hold then. The server expects the keys UserId and PassWord here, not the
     * names used by the registration request.
     */
    private void login() {
        String phoneNum = phoneEditText.getText().toString().trim();
        String passwordStr = passwordEditText.getText().toString().trim();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams param = new RequestParams();
        param.addBodyParameter("UserId", phoneNum);
        param.addBodyParameter("PassWord", passwordStr);
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "https://api.store.example/api/store/login",
                param,
                new LoginCallback());
    }

    /**
     * Loading is dismissed first, so a null db ends with no dialog left open. Only snstype 0, 1 or
     * 2 sends a request; any other value returns silently.
     */
    private void onPlatformUser(int snstype, PlatformDb db) {
        dismissLoading();
        if (db == null) return;
        if (snstype == 0 || snstype == 1 || snstype == 2) {
            showLoading();
            HttpUtils httpUtils = new HttpUtils();
            RequestParams param = new RequestParams();
            param.addBodyParameter("snstype", snstype + "");
            param.addBodyParameter("snsid", db.getUserId());
            param.addBodyParameter("nickname", db.getUserName());
            param.addBodyParameter("face", db.getUserIcon());
            param.addBodyParameter("token", db.getToken());
            param.addBodyParameter("device", "Android");
            // The ip field depends on application.netState: 0 uses IpUtils.getIpAddress, 1 uses
            // getLocalIpAddress, and a null result becomes "". Any other state omits the field.
            if (application.netState == 0) {
                String ip = IpUtils.getIpAddress(this) == null ? "" : IpUtils.getIpAddress(this);
                param.addBodyParameter("ip", ip);
            } else if (application.netState == 1) {
                String ip = IpUtils.getLocalIpAddress() == null ? "" : IpUtils.getLocalIpAddress();
                param.addBodyParameter("ip", ip);
            }
            httpUtils.send(
                    HttpRequest.HttpMethod.POST,
                    "https://api.store.example/api/store/snslogin",
                    param,
                    new SnsLoginCallback());
        }
    }

    // get verifyCode
    private void sendCode(String phoneNum) {
        // Cache expiry 0 and no cookie store make each code request go to the network fresh rather
        // than reuse a cached reply.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configCookieStore(null);
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("mobile", phoneNum);
        param.addQueryStringParameter("type", "1");
        httpUtils.send(
                HttpRequest.HttpMethod.GET,
                "http://api.store.example/api/Store/SendCodes",
                param,
                new SendCodeCallback(phoneNum));
    }

    /**
     * Keeps the phone the code was requested for. Both outcomes post code 3, so the user sees
     * "验证码已发送" or the server error as a toast.
     */
    public class SendCodeCallback extends RequestCallBack<String> {

        private String phone;

        public SendCodeCallback(String phone) {
            this.phone = phone;
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject responseJson = new JSONObject(responseInfo.result);
                        String error = EntityJsonParser.getErrorMessage(responseJson);
                        if ("".equals(error)) {
                            // The code the server returns in its msg field is what submitbtn later
                            // compares against the typed code.
                            verifyCode = EntityJsonParser.getMsg(responseJson);
                            handler.obtainMessage(3, "验证码已发送").sendToTarget();
                        } else {
                            handler.obtainMessage(3, error).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, final String msg) {
            Log.i("info", "" + error.getExceptionCode());
            handler.obtainMessage(3, msg).sendToTarget();
        }

    }

    /**
     * A new code request needs a valid mobile number and application.timeCountDown at 0; a nonzero
     * value means a countdown is still running and the tap is ignored.
     */
    private void setupViews() {
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneEditText.getText().toString().trim();
                if (!StringUtils.isMobileNumber(phoneNum)) {
                    showToast("手机号码格式不正确");
                    return;
                }
                if (application.timeCountDown != 0) {
                    return;
                }
                sendCode(phoneNum);

                // The button is disabled and relabelled at once instead of waiting for the first
                // tick, and application.timeCountDown() is called so the shared count is kept in
                // the application.
                getCodeButton.setClickable(false);
                getCodeButton.setText("重发60S");
                getCodeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.custom_grey_dark));
                application.timeCountDown();

                if (countDownTimer != null) countDownTimer.cancel();
                countDownTimer = new CountDownTimer(60000, 1000) {
                    // Seconds come from integer division of the remaining time, so 42700 ms shows
                    // "重发42S".
                    public void onTick(long millisUntilFinished) {
                        getCodeButton.setClickable(false);
                        getCodeButton.setText("重发" + (millisUntilFinished / 1000) + "S");
                        getCodeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.custom_grey_dark));
                    }

                    // Re-enables the button and restores its label and blue colour once the 60 s
                    // run ends.
                    public void onFinish() {
                        getCodeButton.setClickable(true);
                        getCodeButton.setText("获取验证码");
                        getCodeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.costom_blue_bc));
                    }
                };
                countDownTimer.start();
            }
        });
        // Reopening the screen during a running countdown resumes from the shared value. For
        // example, timeCountDown 25 builds a 25000 ms timer with the button disabled until it
        // finishes.
        if (application.timeCountDown > 0) {
            getCodeButton.setClickable(false);
            getCodeButton.setText("重发" + application.timeCountDown + "S");
            getCodeButton.setTextColor(ContextCompat.getColor(this, R.color.custom_grey_dark));
            if (countDownTimer != null) countDownTimer.cancel();
            countDownTimer = new CountDownTimer(application.timeCountDown * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    getCodeButton.setClickable(false);
                    getCodeButton.setText("重发" + (millisUntilFinished / 1000) + "S");
                    getCodeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.custom_grey_dark));
                }

                public void onFinish() {
                    getCodeButton.setClickable(true);
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.costom_blue_bc));
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * On an empty error the user is saved and code 2 is posted first. The push, channel and
     * notice-count steps then continue on the background thread, possibly after the activity has
     * finished. A non-empty error or unparsable JSON posts code 3.
     */
    public class LoginCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject responseJson = new JSONObject(responseInfo.result);
                        String error = EntityJsonParser.getErrorMessage(responseJson);
                        if ("".equals(error)) {
                            User user = EntityJsonParser.parseUser(responseJson);
                            AppGlobals.dbUtils.save(user);
                            handler.obtainMessage(2, "登陆成功").sendToTarget();
                            AppGlobals.pushEnabled = true;
                            EventBus.getDefault().post(new MessagePushInit(""));
                            setupChannels(user.getAppset());
                            fetchNoticeCount(user.getUserid());
                        } else {
                            handler.obtainMessage(3, error).sendToTarget();
                        }

                    } catch (JSONException e) {
                        handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {

                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, final String msg) {
            Log.i("info", "" + error.getExceptionCode());
            handler.obtainMessage(3, msg).sendToTarget();
        }

    }

    /**
     * Runs after login in the background and only updates the two global counters from
     * EntityObject; nothing on this screen shows them.
     */
    public class NoticeCountCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject responseJson = new JSONObject(responseInfo.result);
                        String error = EntityJsonParser.getErrorMessage(responseJson);
                        if ("".equals(error)) {
                            // count1 becomes unreadCount and count2 becomes newMessageCount. A
                            // missing EntityObject or count throws JSONException and takes the
                            // catch path.
                            JSONObject countObject = responseJson.getJSONObject("EntityObject");
                            AppGlobals.unreadCount = countObject.getInt("count1");
                            AppGlobals.newMessageCount = countObject.getInt("count2");
                        } else {
                            handler.obtainMessage(1, error).sendToTarget();
                        }

                    } catch (JSONException e) {
                        handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, final String msg) {
            handler.obtainMessage(1, msg).sendToTarget();
        }

    }

    private void fetchNoticeCount(String username) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configCookieStore(null);
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("userid", username);
        httpUtils.send(
                HttpRequest.HttpMethod.GET,
                "http://api.store.example/api/Store/NoticeCount",
                param,
                new NoticeCountCallback());
    }

    /**
     * Registration success does not store a user. Code 4 shows "注册成功" and starts login(), which
     * does the storing.
     */
    public class RegisterCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            Log.i("info", responseInfo.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject responseJson = new JSONObject(responseInfo.result);
                        String error = EntityJsonParser.getErrorMessage(responseJson);
                        if ("".equals(error)) {
                            handler.obtainMessage(4, "注册成功").sendToTarget();
                        } else {
                            handler.obtainMessage(3, error).sendToTarget();
                        }

                    } catch (JSONException e) {
                        handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, final String msg) {
            handler.obtainMessage(3, msg).sendToTarget();
        }

    }

    /**
     * Handles the reply to the social sign-in request exactly as LoginCallback handles a password
     * login: save the user, post code 2, enable push, rebuild channels and fetch notice counts.
     */
    public class SnsLoginCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject responseJson = new JSONObject(responseInfo.result);
                        String error = EntityJsonParser.getErrorMessage(responseJson);
                        if ("".equals(error)) {
                            User user = EntityJsonParser.parseUser(responseJson);
                            AppGlobals.dbUtils.save(user);
                            handler.obtainMessage(2, "登陆成功").sendToTarget();
                            AppGlobals.pushEnabled = true;
                            EventBus.getDefault().post(new MessagePushInit(""));
                            setupChannels(user.getAppset());
                            fetchNoticeCount(user.getUserid());
                        } else {
                            handler.obtainMessage(3, error).sendToTarget();
                        }

                    } catch (JSONException e) {
                        handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {

                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, final String msg) {
            Log.i("info", "" + error.getExceptionCode());
            handler.obtainMessage(3, msg).sendToTarget();
        }

    }

    /**
     * appSet is a "|"-separated list of channel ids. pendingPushData keeps the same list with
     * commas, so "3|7|12" becomes "3,7,12". An empty setting restores the default user and other
     * channel tables. Any other value rebuilds all three lists from allChannels.
     */
    private void setupChannels(String appSet) {
        AppGlobals.pendingPushData = appSet.replaceAll("\\|", ",");
        if (StringUtils.isEmpty(appSet)) {
            ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).deleteAllChannel();
            ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveUserChannel(ChannelManage.defaultUserChannels);
            ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.defaultOtherChannels);
            ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.defaultOtherChannels2);
        } else {
            // Each id is parsed as an int, so a non-numeric entry throws NumberFormatException.
            String[] ids = appSet.split("\\|");
            ChannelManage.userChannels.clear();
            ChannelManage.otherChannels.clear();
            ChannelManage.otherChannels2.clear();
            int userIndex = 1;
            int otherIndex = 1;
            int otherIndex2 = 1;
            // The user channel order follows allChannels, not the order in appSet. With
            // allChannels ids 1,3,5,7 and appSet "7|3", channel 3 gets orderId 1 and channel 7
            // gets orderId 2.
            for (int i = 0; i < ChannelManage.allChannels.size(); i++) {
                ChannelItem channel = ChannelManage.allChannels.get(i);
                boolean headFlag = false;
                for (String id : ids) {
                    if (Integer.parseInt(id) == channel.getId()) {
                        channel.setOrderId(userIndex++);
                        channel.setSelected(1);
                        ChannelManage.userChannels.add(channel);
                        headFlag = true;
                        break;
                    }
                }
                // An unchosen channel is marked unselected and sent by type to one of two other
                // lists: type 1 goes to otherChannels and the rest to otherChannels2. Each list is
                // numbered from 1 by its own counter.
                if (!headFlag) {
                    channel.setSelected(0);
                    if (channel.getType() == 1) {
                        channel.setOrderId(otherIndex2++);
                        ChannelManage.otherChannels.add(channel);
                    } else {
                        channel.setOrderId(otherIndex++);
                        ChannelManage.otherChannels2.add(channel);
                    }
                }
            }
            // The database copy is wiped before the three rebuilt lists are saved, so stored
            // channels exactly mirror the in-memory lists.
            ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).deleteAllChannel();
            ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveUserChannel(ChannelManage.userChannels);
            ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.otherChannels);
            ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.otherChannels2);
        }
        // Set on both branches, only after the channel tables have been rewritten.
        AppGlobals.initialized = true;
    }

}
