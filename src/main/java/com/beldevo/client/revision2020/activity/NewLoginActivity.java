/*
 * Signs a user in by password, SMS code or one of three social platforms, then runs a shared chain
 * of steps after login. Each path posts to a login endpoint through xUtils HttpUtils.
 * LoginCallback and SnsLoginCallback parse the reply inside runInBackground, store the user,
 * rewrite the channel tables through applyChannelConfig and call requestNoticeCount. That
 * request's NoticeCountCallback saves the user and sends message 2. The handler field turns such
 * messages into toasts or the final login event and closes the screen, and the static ...For
 * helpers let inner and anonymous classes reach private state such as user, verifyCode and the
 * countdown timer.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.IpUtils;
import app.util.PrefUtils;
import app.util.StringUtils;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.json.EntityJsonParser;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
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
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.ForgetPasswordActivity;
import com.beldevo.client.activity.LinkXieyiActivity;
import com.beldevo.client.bean.ChannelItem;
import com.beldevo.client.bean.ChannelManage;
import com.beldevo.client.bean.MessagePushInit;
import com.beldevo.client.entity.User;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity
{
@ViewInject(R.id.login_by_pwd)
private LinearLayout loginByPwdLayout;
@ViewInject(R.id.username)
private EditText usernameEdit;
@ViewInject(R.id.password)
private EditText passwordEdit;
@ViewInject(R.id.login_by_code)
private LinearLayout loginByCodeLayout;
@ViewInject(R.id.phone)
private EditText phoneEdit;
@ViewInject(R.id.code)
private EditText codeEdit;
@ViewInject(R.id.getcode)
private TextView getCodeButton;
/**
 * Set from the message field of the SendCodes reply. loginCode compares the typed code against it
 * before sending anything, so until a code reply arrives every code login is rejected locally.
 */
private String verifyCode;
/**
 * Only one timer is kept: both places that start a countdown cancel the previous timer before
 * replacing it, so two countdowns never update the button at once.
 */
private CountDownTimer countDownTimer;
/**
 * The visibility of these two images is the agreement state. gou1 and gou toggle them; password
 * login needs image 1, code login needs image 2, and social logins need at least one of them.
 */
@ViewInject(R.id.login_gou_inner1)
private ImageView agreeCheckImage1; // 已阅读并同意
@ViewInject(R.id.login_gou_inner2)
private ImageView agreeCheckImage2; // 已阅读并同意
/**
 * Built in initAnimations: the slide brings a layout in from one width to the right and the fade
 * goes from opaque to clear, each over 300 ms.
 */
private Animation slideInAnimation;
private Animation fadeAnimation;
/**
 * Null until a login reply succeeds; the login callbacks fill it from the parsed reply, and
 * NoticeCountCallback adds account fields and saves it.
 */
private User user;
/**
 * Created along with the activity on the UI thread, so runnables parsing replies report here.
 * Every message first dismisses the loading indicator. What 3 toasts message.obj, 2 completes the
 * login, 5 and 6 come from social onCancel and onError, and any other code, such as 1 from
 * NoticeCountCallback, only dismisses loading.
 */
private Handler handler = new Handler()
{
@Override
public void handleMessage(Message message)
{
NewLoginActivity.this.dismissLoading();
switch(message.what)
{
case 3:
{
NewLoginActivity.this.showToast(message.obj.toString());
break;
}
case 2:
{
// When the intent carries a non-empty "from" extra it becomes the event's name; otherwise the name
// stays unset.
final IdNamePair pair = new IdNamePair(AppGlobals.EventIds.USER_LOGGED_IN);
if(! TextUtils.isEmpty(NewLoginActivity.this.getIntent().getStringExtra("from")))
pair.setName(NewLoginActivity.this.getIntent().getStringExtra("from"));
EventBus.getDefault().post(pair);
NewLoginActivity.this.showToast(message.obj.toString());
// RESULT_OK is set before back() finishes the screen, so a caller that started it for a result
// sees success.
NewLoginActivity.this.setResult(RESULT_OK);
NewLoginActivity.this.back(null);
break;
}
case 6:
NewLoginActivity.this.showToast("授权失败");
break;
case 5:
NewLoginActivity.this.showToast("取消授权");
break;
}
}
};
/**
 * Static pass-throughs used by the inner callback classes and anonymous listeners to reach private
 * members; the setters return the value they store.
 */
public static void bindWechatAccountFor(NewLoginActivity activity, PlatformDb db, String oldSnsId, String snsId)
{
activity.bindSnsAccount(db, oldSnsId, snsId);
}
public static void applyChannelConfigFor(NewLoginActivity activity, String appset)
{
activity.applyChannelConfig(appset);
}
public static EditText getPhoneEdit(NewLoginActivity activity)
{
return activity.phoneEdit;
}
public static void requestNoticeCountFor(NewLoginActivity activity, String userId)
{
activity.requestNoticeCount(userId);
}
public static Handler getHandlerFor(NewLoginActivity activity)
{
return activity.handler;
}
public static void sendSmsCodeFor(NewLoginActivity activity, String phone)
{
activity.requestSmsCode(phone);
}
public static String setVerifyCodeFor(NewLoginActivity activity, String code)
{
activity.verifyCode = code;
return code;
}
public static TextView getGetCodeButtonFor(NewLoginActivity activity)
{
return activity.getCodeButton;
}
public static CountDownTimer setCountDownTimerFor(NewLoginActivity activity, CountDownTimer timer)
{
activity.countDownTimer = timer;
return timer;
}
public static CountDownTimer getCountDownTimerFor(NewLoginActivity activity)
{
return activity.countDownTimer;
}
public static void loginWithSnsFor(NewLoginActivity activity, int snsType, PlatformDb db)
{
activity.loginWithSns(snsType, db);
}
public static User getUserFor(NewLoginActivity activity)
{
return activity.user;
}
public static User setUserFor(NewLoginActivity activity, User newUser)
{
activity.user = newUser;
return newUser;
}
/**
 * Asks the SendCodes endpoint to send a code to phone, with type 0. A cache expiry of 0 and a null
 * cookie store keep the GET from reusing a cached reply, and SendCodeCallback keeps the code that
 * comes back.
 */
private void requestSmsCode(String phone)
{
HttpUtils httpUtils = new HttpUtils();
httpUtils.configCurrentHttpCacheExpiry(0L);
httpUtils.configCookieStore(null);
RequestParams params = new RequestParams();
params.addQueryStringParameter("mobile", phone);
params.addQueryStringParameter("type", "0");
httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retailportal.example/api/RetailPortal/SendCodes", params, new SendCodeCallback(phone));
}
/**
 * appset is a '|'-separated list of channel ids; the same ids, comma-separated, go to
 * AppGlobals.channelIds. An empty appset restores the default user list and both default other
 * lists.
 */
private void applyChannelConfig(String appset)
{
AppGlobals.channelIds=appset.replaceAll("\\|", ",");
if(StringUtils.isEmpty(appset))
{
ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).deleteAllChannel();
ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveUserChannel(ChannelManage.defaultUserChannels);
ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.defaultOtherChannels);
ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.defaultOtherChannels2);
}
else
{
// Example: allChannels ids 1, 2 (type 1), 3, 4 (type 2) with appset "3|1". Ids 1 and 3 become user
// channels with orderIds 1 and 2, following allChannels order rather than appset order. Id 2 goes
// to otherChannels with orderId 1, and id 4 goes to otherChannels2 with orderId 1.
String[] pushChannels = appset.split("\\|");
ChannelManage.userChannels.clear();
ChannelManage.otherChannels.clear();
ChannelManage.otherChannels2.clear();
int preOrderId = 1;
int nextOrderId1 = 1;
int nextOrderId2 = 1;
for (int i = 0; i < ChannelManage.allChannels.size(); i++)
{
ChannelItem channelItem = ChannelManage.allChannels.get(i);
int length = pushChannels.length;
boolean selected = false;
for (int j = 0; j < length; j++)
{
// Every piece must parse as an integer; a non-numeric piece throws NumberFormatException out of
// this method before the stored tables are rewritten.
if (Integer.parseInt(pushChannels[j]) != channelItem.getId())
continue;
channelItem.setOrderId(preOrderId);
channelItem.setSelected(1);
ChannelManage.userChannels.add(channelItem);
preOrderId++;
selected = true;
break;
}
// channels not chosen by the user are split by type into the two other lists
if (!selected)
{
channelItem.setSelected(0);
if (channelItem.getType() == 1)
{
channelItem.setOrderId(nextOrderId1);
ChannelManage.otherChannels.add(channelItem);
nextOrderId1++;
}
else
{
channelItem.setOrderId(nextOrderId2);
ChannelManage.otherChannels2.add(channelItem);
nextOrderId2++;
}
}
}
// All stored channels are deleted before the three rebuilt lists are saved, so the saved lists
// replace the earlier layout.
ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).deleteAllChannel();
ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveUserChannel(ChannelManage.userChannels);
ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.otherChannels);
ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(ChannelManage.otherChannels2);
}
// Raised on both branches, including the reset to defaults.
AppGlobals.channelsChanged = true;
}
private void initAnimations() {
// A fromX of 1.0 relative to self starts the view one full width to the right and slides it into
// place; Y stays at 0.
this.slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
this.slideInAnimation.setDuration(300);
this.fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
this.fadeAnimation.setDuration(300);
}
private void initViews()
{
// The password starts masked; eye() switches between this and plain text.
this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
setupGetCodeButton();
}
private void setupGetCodeButton()
{
// The phone is validated first. A send only starts while the shared application.timeCountDown is
// 0, so taps during a running countdown do nothing.
this.getCodeButton.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View view)
{
String str = NewLoginActivity.getPhoneEdit(NewLoginActivity.this).getText().toString().trim();
if(!StringUtils.isMobileNumber(str)){
showToast("手机号码格式不正确");
return;}
if (NewLoginActivity.this.application.timeCountDown == 0)
{
NewLoginActivity.sendSmsCodeFor(NewLoginActivity.this, str);
NewLoginActivity.getGetCodeButtonFor(NewLoginActivity.this).setClickable(false);
// The label shows 60 seconds at once, before the first tick arrives.
NewLoginActivity.getGetCodeButtonFor(NewLoginActivity.this).setText("重发60S");
NewLoginActivity.getGetCodeButtonFor(NewLoginActivity.this).setTextColor(ContextCompat.getColor(NewLoginActivity.this.getBaseContext(), R.color.custom_grey_dark));
NewLoginActivity.this.application.timeCountDown();
if (NewLoginActivity.getCountDownTimerFor(NewLoginActivity.this) != null)
NewLoginActivity.getCountDownTimerFor(NewLoginActivity.this).cancel();
// Runs 60000 ms and ticks every 1000 ms. onTick shows whole seconds left, e.g. 42700 ms remaining
// gives "重发42S", and onFinish makes the button clickable again.
NewLoginActivity.setCountDownTimerFor(NewLoginActivity.this, new CountDownTimer(60000L, 1000L)
{
@Override
public void onFinish()
{
NewLoginActivity.getGetCodeButtonFor(NewLoginActivity.this).setClickable(true);
NewLoginActivity.getGetCodeButtonFor(NewLoginActivity.this).setText("获取验证码");
NewLoginActivity.getGetCodeButtonFor(NewLoginActivity.this).setTextColor(ContextCompat.getColor(NewLoginActivity.this.getBaseContext(), R.color.costom_blue_bc));
}
@Override
public void onTick(long millisUntilFinished)
{
NewLoginActivity.getGetCodeButtonFor(NewLoginActivity.this).setClickable(false);
NewLoginActivity.getGetCodeButtonFor(NewLoginActivity.this).setText("重发" + millisUntilFinished / 1000L + "S");
NewLoginActivity.getGetCodeButtonFor(NewLoginActivity.this).setTextColor(ContextCompat.getColor(NewLoginActivity.this.getBaseContext(), R.color.custom_grey_dark));
}
});
NewLoginActivity.getCountDownTimerFor(NewLoginActivity.this).start();
}
}
});
// If application.timeCountDown is still positive when the screen is built, the countdown resumes
// for that many seconds. For example, 25 gives a 25000 ms timer, and the button stays disabled
// until it ends.
if (this.application.timeCountDown > 0)
{
getCodeButton.setClickable(false);
getCodeButton.setText("重发" + this.application.timeCountDown + "S");
getCodeButton.setTextColor(ContextCompat.getColor(this, R.color.custom_grey_dark));
if (countDownTimer != null)
countDownTimer.cancel();
countDownTimer = new CountDownTimer((long)(1000 * this.application.timeCountDown), 1000L)
{
@Override
public void onFinish()
{
getCodeButton.setClickable(true);
getCodeButton.setText("获取验证码");
getCodeButton.setTextColor(ContextCompat.getColor(NewLoginActivity.this.getBaseContext(), R.color.costom_blue_bc));
}
@Override
public void onTick(long millisUntilFinished)
{
getCodeButton.setClickable(false);
getCodeButton.setText("重发" + millisUntilFinished / 1000L + "S");
getCodeButton.setTextColor(ContextCompat.getColor(NewLoginActivity.this.getBaseContext(), R.color.custom_grey_dark));
}
};
countDownTimer.start();
}
}
/**
 * Called after a login reply succeeds; it fetches notice counts and account fields for userId, and
 * NoticeCountCallback completes the login.
 */
private void requestNoticeCount(String userId)
{
HttpUtils httpUtils = new HttpUtils();
httpUtils.configCurrentHttpCacheExpiry(0L);
httpUtils.configCookieStore(null);
RequestParams params = new RequestParams();
params.addQueryStringParameter("userid",userId);
httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retailportal.example/api/RetailPortal/NoticeCount", params, new NoticeCountCallback());
}
/**
 * Sends the authorized platform profile (user id, nickname, icon, token) to the snslogin endpoint.
 * A request goes out only for snsType 0, 1 or 2 with a non-null db; otherwise the method ends
 * after dismissing loading.
 */
private void loginWithSns(int snsType, PlatformDb db)
{
dismissLoading();
if ((db != null) && ((snsType == 0) || (snsType == 1) || (snsType == 2)))
{
showLoading();
HttpUtils httpUtils = new HttpUtils();
RequestParams requestParams = new RequestParams();
String ipString = "";
requestParams.addBodyParameter("snstype", "" + snsType);
requestParams.addBodyParameter("snsid", db.getUserId());
requestParams.addBodyParameter("nickname", db.getUserName());
requestParams.addBodyParameter("face", db.getUserIcon());
requestParams.addBodyParameter("token", db.getToken());
requestParams.addBodyParameter("device", "Android");
requestParams.addBodyParameter("qrcode", PrefUtils.getString(this, "uuid"));
// The ip field is chosen by application.netState. State 0 uses IpUtils.getIpAddress(this) and
// state 1 uses getLocalIpAddress, each falling back to an empty string on null; any other state
// sends no ip field.
if (NewLoginActivity.this.application.netState == 0)
requestParams.addBodyParameter("ip", IpUtils.getIpAddress(this) == null ? ipString : IpUtils.getIpAddress(this));
else if (NewLoginActivity.this.application.netState == 1)
requestParams.addBodyParameter("ip", IpUtils.getLocalIpAddress() == null ? ipString : IpUtils.getLocalIpAddress());
httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.retailportal.example/api/retailportal/snslogin", requestParams, new SnsLoginCallback());
}
}
/**
 * The Wechat form of loginWithSns: snstype is fixed at 2, and the request carries both snsId and
 * oldSnsId. wechat() passes the openid as oldSnsId and the unionid as snsId, and the reply goes
 * through SnsLoginCallback.
 */
private void bindSnsAccount(PlatformDb db, String oldSnsId, String snsId)
{
dismissLoading();
showLoading();
HttpUtils httpUtils = new HttpUtils();
RequestParams requestParams = new RequestParams();
String ipString = "";
requestParams.addBodyParameter("snstype", "2");
requestParams.addBodyParameter("snsid", snsId);
requestParams.addBodyParameter("oldsnsid", oldSnsId);
requestParams.addBodyParameter("nickname", db.getUserName());
requestParams.addBodyParameter("face", db.getUserIcon());
requestParams.addBodyParameter("token", db.getToken());
requestParams.addBodyParameter("device", "Android");
requestParams.addBodyParameter("qrcode", PrefUtils.getString(this, "uuid"));
if (NewLoginActivity.this.application.netState == 0)
requestParams.addBodyParameter("ip", IpUtils.getIpAddress(this) == null ?  ipString : IpUtils.getIpAddress(this));
else if (NewLoginActivity.this.application.netState == 1)
requestParams.addBodyParameter("ip", IpUtils.getLocalIpAddress() == null ? ipString : IpUtils.getLocalIpAddress());
httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.retailportal.example/api/retailportal/snslogin", requestParams, new SnsLoginCallback());
}
@OnClick(R.id.back)
public void back(View view)
{
// Also reached from the handler, with a null view, after a successful login; the transition slides
// this screen out to the right.
finish();
overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
}
@OnClick({R.id.register,R.id.register_btn})
public void register(View view)
{
startActivity(new Intent(this,NewRegisterActivity.class));
}
@OnClick(R.id.sina)
public void sina(View view)
{
// A social login goes ahead if either agreement image is visible.
if((agreeCheckImage1.getVisibility() == View.GONE)&&(agreeCheckImage2.getVisibility() == View.GONE)){
showToast("请先阅读并同意《示例网用户注册协议》");
return;
}
showLoading("授权登录中...");
final Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
// An authorization that is still valid skips the platform UI and logs in at once with the stored
// PlatformDb, as snsType 1; QZone below uses 0.
if (platform.isAuthValid())
{
Log.i("info", "已经授权");
NewLoginActivity.this.loginWithSns(1, platform.getDb());
}
else
{
Log.i("info", "未授权");
platform.setPlatformActionListener(new PlatformActionListener()
{
@Override
public void onCancel(Platform sourcePlatform, int action)
{
NewLoginActivity.getHandlerFor(NewLoginActivity.this).sendEmptyMessage(5);
}
@Override
public void onComplete(Platform completedPlatform, int action, HashMap<String, Object> result)
{
final PlatformDb db = completedPlatform.getDb();
// The result is moved onto the UI thread because loginWithSns dismisses and shows the loading
// indicator.
NewLoginActivity.this.runOnUiThread(new Runnable()
{
@Override
public void run()
{
NewLoginActivity.loginWithSnsFor(NewLoginActivity.this, 1, db);
}
});
}
@Override
public void onError(Platform sourcePlatform, int action, Throwable throwable)
{
// Errors and cancels reach the handler as what 6 and 5, which dismiss loading and show a toast.
NewLoginActivity.getHandlerFor(NewLoginActivity.this).sendEmptyMessage(6);
}
});
platform.SSOSetting(false);
// showUser(null) starts authorization; its outcome arrives only through the listener set above.
platform.showUser(null);
}
}
@OnClick(R.id.qq)
public void qq(View view)
{
if((agreeCheckImage1.getVisibility() == View.GONE)&&(agreeCheckImage2.getVisibility() == View.GONE)){
showToast("请先阅读并同意《示例网用户注册协议》");
return;
}
showLoading("授权登录中...");
final Platform platform = ShareSDK.getPlatform(QZone.NAME);
if (platform.isAuthValid())
{
Log.i("info", "已经授权");
NewLoginActivity.this.loginWithSns(0, platform.getDb());
}
else
{
Log.i("info", "未授权");
platform.setPlatformActionListener(new PlatformActionListener()
{
@Override
public void onCancel(Platform sourcePlatform, int action)
{
NewLoginActivity.getHandlerFor(NewLoginActivity.this).sendEmptyMessage(5);
}
@Override
public void onComplete(Platform completedPlatform, int action, HashMap<String, Object> result)
{
final PlatformDb db = completedPlatform.getDb();
NewLoginActivity.this.runOnUiThread(new Runnable()
{
@Override
public void run()
{
NewLoginActivity.loginWithSnsFor(NewLoginActivity.this, 0, db);
}
});
}
@Override
public void onError(Platform sourcePlatform, int action, Throwable throwable)
{
NewLoginActivity.getHandlerFor(NewLoginActivity.this).sendEmptyMessage(6);
}
});
platform.SSOSetting(false);
platform.showUser(null);
}
}
@OnClick(R.id.wechat)
public void wechat(View view)
{
if((agreeCheckImage1.getVisibility() == View.GONE)&&(agreeCheckImage2.getVisibility() == View.GONE)){
showToast("请先阅读并同意《示例网用户注册协议》");
return;
}
showLoading("授权登录中...");
// Unlike the other two platforms, Wechat always goes through authorization, because openid and
// unionid are read from the completion map rather than from the stored db.
final Platform platform = ShareSDK.getPlatform(Wechat.NAME);
platform.setPlatformActionListener(new PlatformActionListener()
{
@Override
public void onCancel(Platform sourcePlatform, int action)
{
NewLoginActivity.getHandlerFor(NewLoginActivity.this).sendEmptyMessage(5);
}
@Override
public void onComplete(Platform completedPlatform, int action, final HashMap<String, Object> data)
{
final PlatformDb db = completedPlatform.getDb();
NewLoginActivity.this.runOnUiThread(new Runnable()
{
@Override
public void run()
{
// The openid becomes oldSnsId and the unionid becomes snsId for bindSnsAccount.
NewLoginActivity.bindWechatAccountFor(NewLoginActivity.this, db, data.get("openid").toString(), data.get("unionid").toString());
}
});
}
@Override
public void onError(Platform sourcePlatform, int action, Throwable throwable)
{
NewLoginActivity.getHandlerFor(NewLoginActivity.this).sendEmptyMessage(6);
}
});
platform.SSOSetting(false);
platform.showUser(null);
}
@OnClick({ R.id.xieyi1,R.id.xieyi1_text})
public void handlerXieYi1(View view)
{
startActivity(new Intent(this, LinkXieyiActivity.class));
}
@OnClick({ R.id.xieyi2,R.id.xieyi2_text})
public void handlerXieYi2(View view)
{
// The page URL comes from the "perinfo_url" preference, with a built-in address when that is
// missing or empty.
String infoUrl = PrefUtils.getString(getBaseContext(),"perinfo_url");
if(!TextUtils.isEmpty(infoUrl))
startActivity(new Intent(getBaseContext(),BrowserActivity.class).putExtra("url",infoUrl));
else
startActivity(new Intent(getBaseContext(),BrowserActivity.class).putExtra("url","http://m.retailportal.example/perinfo.htm"));
}
@OnClick(R.id.login_btn)
public void loginPwd(View view)
{
// Both fields are trimmed, so input made only of spaces counts as empty.
String userNameString = this.usernameEdit.getText().toString().trim();
String passwordString = this.passwordEdit.getText().toString().trim();
if ((StringUtils.isEmpty(userNameString)) || (StringUtils.isEmpty(passwordString)))
{
showToast("用户名或密码为空");
}
else
{
// Checked only after the emptiness test, so empty fields report that first.
if(agreeCheckImage1.getVisibility() == View.GONE){
showToast("请先阅读并同意相关协议");
return;
}
showLoading();
HttpUtils httpUtils = new HttpUtils();
RequestParams requestParams = new RequestParams();
// LoginCallback handles the reply and, on success, starts the channel and notice-count steps.
requestParams.addBodyParameter("UserId", userNameString);
requestParams.addBodyParameter("PassWord", passwordString);
requestParams.addBodyParameter("device", "Android");
requestParams.addBodyParameter("qrcode", PrefUtils.getString(this, "uuid"));
httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.retailportal.example/api/retailportal/login", requestParams, new LoginCallback());
}
}
@OnClick(R.id.login_code)
public void loginCode(View view)
{
String phoneString = this.phoneEdit.getText().toString().trim();
String codeString = this.codeEdit.getText().toString().trim();
// Empty fields give one toast. Otherwise the typed code must equal verifyCode before anything is
// sent, and a mismatch, or no code received yet, gives the code-error toast.
if ((StringUtils.isEmpty(phoneString)) || (StringUtils.isEmpty(codeString)))
{
showToast("手机号或验证码为空");
}
else if ((!TextUtils.isEmpty(this.verifyCode)) && (this.verifyCode.equals(codeString)))
{
if(agreeCheckImage2.getVisibility() == View.GONE){
showToast("请先阅读并同意相关协议");
return;
}
showLoading();
HttpUtils httpUtils = new HttpUtils();
RequestParams requestParams = new RequestParams();
// The phone number is sent as UserId, with an empty PassWord and the code.
requestParams.addBodyParameter("UserId", phoneString);
requestParams.addBodyParameter("PassWord", "");
requestParams.addBodyParameter("code", codeString);
requestParams.addBodyParameter("device", "Android");
requestParams.addBodyParameter("qrcode", PrefUtils.getString(this, "uuid"));
httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.retailportal.example/api/retailportal/login", requestParams, new LoginCallback());
}
else
{
showToast("验证码错误");
}
}
@Override
public void onCreate(Bundle savedInstanceState)
{
// The layout must be set before ViewUtils.inject so the @ViewInject fields find their views, and
// initViews runs after injection because it uses those fields.
super.onCreate(savedInstanceState);
setContentView(R.layout.new_login_activity);
ViewUtils.inject(this);
initViews();
initAnimations();
}
@OnClick(R.id.changeCode)
public void changeCode(View view)
{
// The incoming layout becomes visible and slides in, while the outgoing one is set GONE and plays
// the fade.
loginByCodeLayout.setVisibility(View.VISIBLE);
loginByCodeLayout.startAnimation(slideInAnimation);
loginByPwdLayout.setVisibility(View.GONE);
loginByPwdLayout.startAnimation(fadeAnimation);
}
@OnClick(R.id.changePwd)
public void changePwd(View view)
{
loginByPwdLayout.setVisibility(View.VISIBLE);
loginByPwdLayout.startAnimation(slideInAnimation);
loginByCodeLayout.setVisibility(View.GONE);
loginByCodeLayout.startAnimation(fadeAnimation);
}
@OnClick(R.id.doHidePassword)
public void eye(View view)
{
// The toggle's selected state means the password is shown: selected masks it again, unselected
// reveals it, and then the state flips.
if (view.isSelected())
{
this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
}
else
{
this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
}
view.setSelected(!view.isSelected());
}
@OnClick(R.id.forget)
public void forget(View view)
{
startActivity(new Intent(this, ForgetPasswordActivity.class));
}
@OnClick(R.id.read_and_agree2)
public void gou(View view)
{
// Each tap flips the check between VISIBLE and GONE, and the login methods read that visibility as
// agreement.
agreeCheckImage2.setVisibility(agreeCheckImage2.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
}
@OnClick(R.id.read_and_agree1)
public void gou1(View view)
{
agreeCheckImage1.setVisibility(agreeCheckImage1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
}
/**
 * Handles the snslogin reply. Result code 0 stores the parsed user, sets privacy_notice, enables
 * push, posts MessagePushInit, applies the user's channels and requests notice counts. Any other
 * code toasts getErrorMessage through what 3, and on success loading stays up until
 * NoticeCountCallback sends its message.
 */
public class SnsLoginCallback extends RequestCallBack<String>{
@Override
public void onFailure(HttpException exception, String msg) {
Log.i("info", "" + exception.getExceptionCode());
// A network failure shows the library's message text through what 3.
NewLoginActivity.this.handler.obtainMessage(3, msg).sendToTarget();
}
@Override
public void onSuccess(final ResponseInfo<String> responseInfo) {
NewLoginActivity.this.runInBackground(new Runnable()
{
@Override
public void run() {
try
{
JSONObject jsonObject = new JSONObject(responseInfo.result);
Log.i("info2", "SNSLoginRequestCallBack");
final String errorString = EntityJsonParser.getErrorMessage(jsonObject);
if (EntityJsonParser.getResultCode(jsonObject) == 0) {
PrefUtils.putBoolean(NewLoginActivity.this, "privacy_notice", true);
setUserFor(NewLoginActivity.this, EntityJsonParser.parseUser(jsonObject));
AppGlobals.pushEnabled = true;
EventBus.getDefault().post(new MessagePushInit(""));
// Channels are applied before the notice-count request; getUserFor returns the user stored two
// lines above.
applyChannelConfigFor(NewLoginActivity.this, getUserFor(NewLoginActivity.this).getAppset());
requestNoticeCountFor(NewLoginActivity.this, getUserFor(NewLoginActivity.this).getUserid());
}else
{
NewLoginActivity.this.handler.obtainMessage(3, errorString).sendToTarget();
}
} catch (JSONException jsonException){
NewLoginActivity.this.handler.obtainMessage(3, NewLoginActivity.this.getResources().getString(R.string.parse_json_error)).sendToTarget();
} catch (Exception exception){
}
}
});
}
}
/**
 * The last step of every login path. Success means an empty error message: count1 and count2 go to
 * AppGlobals, time, expireMin and activeMsg are copied onto the stored user, the user is saved
 * with AppGlobals.dbUtils, and what 2 completes the login. Failures send what 1, which the handler
 * answers only by dismissing loading.
 */
public class NoticeCountCallback extends RequestCallBack<String>
{
public NoticeCountCallback()
{
}
@Override
public void onFailure(HttpException exception, String msg)
{
NewLoginActivity.getHandlerFor(NewLoginActivity.this).obtainMessage(1, msg).sendToTarget();
}
@Override
public void onSuccess(final ResponseInfo<String> responseInfo)
{
NewLoginActivity.this.runInBackground(new Runnable()
{
@Override
public void run()
{
try
{
JSONObject responseJson = new JSONObject(responseInfo.result);
final String errorString = EntityJsonParser.getErrorMessage(responseJson);
if ("".equals(errorString))
{
// EntityObject must hold all five keys read below; a missing key throws JSONException, which
// becomes the parse-error message.
JSONObject entityJson = responseJson.getJSONObject("EntityObject");
AppGlobals.unreadCount = entityJson.getInt("count1");
AppGlobals.newMessageCount = entityJson.getInt("count2");
NewLoginActivity.getUserFor(NewLoginActivity.this).setVipTime(entityJson.getString("time"));
NewLoginActivity.getUserFor(NewLoginActivity.this).setExpireMin(entityJson.getInt("expireMin"));
NewLoginActivity.getUserFor(NewLoginActivity.this).setActiveMsg(entityJson.getString("activeMsg"));
AppGlobals.dbUtils.save(NewLoginActivity.getUserFor(NewLoginActivity.this));
NewLoginActivity.getHandlerFor(NewLoginActivity.this).obtainMessage(2, "登陆成功").sendToTarget();
}else{
NewLoginActivity.getHandlerFor(NewLoginActivity.this).obtainMessage(1, errorString).sendToTarget();
}
} catch (JSONException jsonException){
NewLoginActivity.getHandlerFor(NewLoginActivity.this).obtainMessage(1, NewLoginActivity.this.getResources().getString(R.string.parse_json_error)).sendToTarget();
} catch (Exception exception){
}
}
});
}
}
/**
 * Shared by password and code login. It takes the same steps on success as SnsLoginCallback, but
 * the failure toast text comes from EntityJsonParser.getMsg instead of getErrorMessage.
 */
public class LoginCallback extends RequestCallBack<String>
{
public LoginCallback()
{
}
@Override
public void onFailure(HttpException exception, String msg)
{
Log.i("info", "" + exception.getExceptionCode());
NewLoginActivity.getHandlerFor(NewLoginActivity.this).obtainMessage(3, msg).sendToTarget();
}
@Override
public void onSuccess(final ResponseInfo<String> responseInfo)
{
NewLoginActivity.this.runInBackground(new Runnable()
{
@Override
public void run()
{
try
{
Log.i("info2", "LoginRequestCallBack");
JSONObject responseJson = new JSONObject(responseInfo.result);
String msgString = EntityJsonParser.getMsg(responseJson);
if (EntityJsonParser.getResultCode(responseJson) == 0)
{
PrefUtils.putBoolean(NewLoginActivity.this, "privacy_notice", true);
NewLoginActivity.setUserFor(NewLoginActivity.this, EntityJsonParser.parseUser(responseJson));
AppGlobals.pushEnabled = true;
EventBus.getDefault().post(new MessagePushInit(""));
applyChannelConfigFor(NewLoginActivity.this ,getUserFor(NewLoginActivity.this).getAppset());
NewLoginActivity.requestNoticeCountFor(NewLoginActivity.this ,getUserFor(NewLoginActivity.this).getUserid());
}
else
{
NewLoginActivity.getHandlerFor(NewLoginActivity.this).obtainMessage(3, msgString).sendToTarget();
}
}
catch (JSONException jsonException)
{
NewLoginActivity.getHandlerFor(NewLoginActivity.this).obtainMessage(3, NewLoginActivity.this.getResources().getString(R.string.parse_json_error)).sendToTarget();
}
catch (Exception exception)
{
}
}
});
}
}
/**
 * Success means an empty error message: the reply's message field becomes verifyCode and a
 * confirmation toast is shown. Error text and parse failures become toasts through what 3. The
 * countdown is not touched here, since it already started on the tap.
 */
public class SendCodeCallback extends RequestCallBack<String>
{
private String phone;
public SendCodeCallback(String phone)
{
this.phone = phone;
}
@Override
public void onFailure(HttpException exception, String msg)
{
Log.i("info", "" + exception.getExceptionCode());
NewLoginActivity.getHandlerFor(NewLoginActivity.this).obtainMessage(3, msg).sendToTarget();
}
@Override
public void onSuccess(final ResponseInfo<String> responseInfo)
{
NewLoginActivity.this.runInBackground(new Runnable()
{
@Override
public void run()
{
try
{
JSONObject responseJson = new JSONObject(responseInfo.result);
String errMsg = EntityJsonParser.getErrorMessage(responseJson);
if ("".equals(errMsg))
{
NewLoginActivity.setVerifyCodeFor(NewLoginActivity.this, EntityJsonParser.getMsg(responseJson));
NewLoginActivity.getHandlerFor(NewLoginActivity.this).obtainMessage(3, "验证码已发送").sendToTarget();
}
else
{
NewLoginActivity.getHandlerFor(NewLoginActivity.this).obtainMessage(3, errMsg).sendToTarget();
}
}
catch (JSONException jsonException)
{
NewLoginActivity.getHandlerFor(NewLoginActivity.this).obtainMessage(3, NewLoginActivity.this.getResources().getString(R.string.parse_json_error)).sendToTarget();
}
}
});
}
}
}
