/*
 * Runs a two-tab screen for password login, phone registration with an SMS code, and login through
 * QZone, Sina Weibo or WeChat via ShareSDK. Each action posts a form with xUtils HttpUtils. The
 * callbacks parse the JSON reply inside runInBackground and report back only by sending numbered
 * messages to handler, which hides the progress overlay and then shows a toast or finishes the
 * screen. A successful login saves the parsed User, enables push, rebuilds the channel lists from
 * the user's appset string and fetches notice counts into AppGlobals. A successful registration
 * logs in at once with the phone and password typed on the register tab.
 */
package com.beldevo.client.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.json.EntityJsonParser;
import app.util.IpUtils;
import app.util.StringUtils;

import androidx.core.content.ContextCompat;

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
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.bean.ChannelItem;
import com.beldevo.client.bean.ChannelManage;
import com.beldevo.client.bean.MessagePushInit;
import com.beldevo.client.entity.User;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAndRegisterActivity extends BaseActivity {

	@ViewInject(R.id.login_layout)
	private View loginLayout;
	@ViewInject(R.id.register_layout)
	private View registerLayout;
	@ViewInject(R.id.login_tag)
	private RadioButton loginTag;
	@ViewInject(R.id.register_tag)
	private RadioButton registerTag;
	@ViewInject(R.id.login_btn)
	private Button loginButton;
	@ViewInject(R.id.register_btn)
	private Button registerButton;

	// login
	@ViewInject(R.id.login_account)
	private EditText loginAccount;
	@ViewInject(R.id.login_password)
	private EditText loginPassword;
	// login

	// register
	@ViewInject(R.id.register_account)
	private EditText registerAccount;
	@ViewInject(R.id.register_vcode)
	private EditText registerVcode;
	@ViewInject(R.id.register_password)
	private EditText registerPassword;
	@ViewInject(R.id.register_password_re)
	private EditText registerPasswordRe;
	// register

	@ViewInject(value = R.id.process_layout)
	private View processLayout;
	@ViewInject(value = R.id.tv_getcode)
	private TextView getCodeText;

	/**
	 * Built once in initAnimations and shared by both tab switches. The incoming layout slides in
	 * from the right, and the outgoing one slides out to the left.
	 */
	private Animation inAnimation;
	private Animation outAnimation;

	/**
	 * Only loginWithOtherPlatform creates it, and only loginWithSns and handler codes 5 and 6
	 * cancel it. On the password and register paths it can still be null, which is why every use
	 * checks for null first.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Single timer that drives the code button label. Both places that create a timer cancel the
	 * previous one first, so two timers never write to the label at once.
	 */
	public CountDownTimer countDownTimer;

	public boolean skipNextTabCheck = true;

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that created the activity. Callback code sends message codes here instead of touching views
	 * directly: 1 hides the overlay only, 2 is login success, 3 shows a toast, 4 is registration
	 * success, 5 is authorization cancelled, and 6 is authorization failed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every code, including the silent code 1 from the notice count callbacks, first hides
			// the progress overlay.
			processLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				break;
			case 2:
				// Shared success path for password and SNS login. Subscribers learn of the login,
				// the caller receives RESULT_OK, and back(null) closes the screen.
				EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_LOGGED_IN));
				showToast(msg.obj.toString());
				setResult(RESULT_OK);
				back(null);
				break;
			case 3:
				showToast(msg.obj.toString());
				break;
			case 4:
				// Registration succeeded, so login() runs straight away with the credentials from
				// the register tab.
				showToast(msg.obj.toString());
				login();
				break;
			case 5:
				// The dialog exists only after an SNS button was tapped, so it may be null here.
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
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_login_register);
		// Injection must come before the init calls below, because they read the @ViewInject
		// fields and depend on the annotated listeners being bound.
		ViewUtils.inject(this);
		// Its setChecked call already fires the radio group listener; skipNextTabCheck makes the
		// listener ignore that first change.
		initTabState();
		addTextWatchers();
		initAnimations();
		initGetCodeButton();
	}

	/**
	 * Mirrors the selected state of the agreement view toggled in handleRead. The register text
	 * watchers and the register validation both read it.
	 */
	public boolean agreementChecked = false;

	/**
	 * Sends the third-party identity (user id, nickname, avatar and token from the PlatformDb) to
	 * the SNS login endpoint, and shows the overlay while the request runs.
	 */
	private void loginWithSns(int snsType, PlatformDb db) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		// snsType is 0 for QZone, 1 for Sina Weibo and 2 for WeChat, as loginWithOtherPlatform
		// passes them. A null db or any other type ends the call after the dialog is cancelled,
		// and the overlay is never shown.
		if (db == null || !(snsType == 0 || snsType == 1 || snsType == 2)) {
			return;
		}
		processLayout.setVisibility(View.VISIBLE);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("snstype", snsType + "");
		params.addBodyParameter("snsid", db.getUserId());
		params.addBodyParameter("nickname", db.getUserName());
		params.addBodyParameter("face", db.getUserIcon());
		params.addBodyParameter("token", db.getToken());
		params.addBodyParameter("device", "Android");
		// When the IP helper returns null, an empty string is sent. A netState of 0 asks
		// IpUtils.getIpAddress(this), 1 asks getLocalIpAddress(), and any other value adds no ip
		// field at all.
		String ip = "";
		int netState = application.netState;
		if (netState == 0) {
			params.addBodyParameter("ip", IpUtils.getIpAddress(this) != null ? IpUtils.getIpAddress(this) : ip);
		} else if (netState == 1) {
			params.addBodyParameter("ip", IpUtils.getLocalIpAddress() != null ? IpUtils.getLocalIpAddress() : ip);
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.retailnews.example/api/portal/snslogin", params,
				new SnsLoginCallBack());
	}

	@Override
	public void onDestroy() {
		// Drops messages already queued for handler, so a queued result cannot toast or start
		// login() after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@OnRadioGroupCheckedChange(R.id.login_register_tag)
	public void onLoginRegisterChecked(RadioGroup group, int checkedId) {
		// the first change comes from the initial tab selection, not from the user
		if (skipNextTabCheck) {
			skipNextTabCheck = false;
			return;
		}
		// Ids other than the two tag buttons are ignored.
		if (checkedId == R.id.login_tag) {
			showLoginTab();
		} else if (checkedId == R.id.register_tag) {
			showRegisterTab();
		}
	}

	@OnClick(R.id.tv_go_back)
	public void back(View v) {
		// handler also calls this with a null view after login, so it must not use v.
		finishWithAnim();
	}

	@OnClick(R.id.Relat_forget_password)
	public void forget(View v) {
		Intent intent = new Intent(this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.view_pw)
	public void togglePasswordVisibility(View v) {
		// The view's selected state is the "passwords visible" flag, and both register password
		// fields always switch together.
		if (v.isSelected()) {
			v.setSelected(false);
			// After the input type changes, setSelection moves the cursor back to the end of each
			// field's text.
			registerPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			registerPasswordRe.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			registerPassword.setSelection(registerPassword.getEditableText()
					.length());
			registerPasswordRe.setSelection(registerPasswordRe
					.getEditableText().length());
		} else {
			v.setSelected(true);
			registerPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			registerPasswordRe.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			registerPassword.setSelection(registerPassword.getEditableText()
					.length());
			registerPasswordRe.setSelection(registerPasswordRe
					.getEditableText().length());
		}
	}

	@OnClick(R.id.relat_read)
	public void handleRead(View v) {
		// Unchecking always greys the register button. Checking turns it blue only when all four
		// register fields already hold text; this check covers the case where the fields were
		// filled before the box was ticked.
		if (v.isSelected()) {
			v.setSelected(false);
			agreementChecked = false;
			registerButton.setBackground(ContextCompat.getDrawable(this,
					R.drawable.btn_bg_deep_grey));
		} else {
			v.setSelected(true);
			agreementChecked = true;
			if (registerPasswordRe.length() > 0
					&& registerAccount.getText().length() > 0
					&& registerVcode.getText().length() > 0
					&& registerPassword.getText().length() > 0
					&& agreementChecked) {
				registerButton.setBackground(ContextCompat.getDrawable(this,
						R.drawable.btn_blue_selector2));
			} else {
				registerButton.setBackground(ContextCompat.getDrawable(this,
						R.drawable.btn_bg_deep_grey));
			}
		}
	}

	@OnClick(R.id.tv_xieyi)
	public void handlerXieYi(View v) {
		Intent intent = new Intent(this, LinkXieyiActivity.class);
		startActivity(intent);
	}

	/**
	 * Shared click handler for both tab buttons. The button colours set by the text watchers are
	 * cosmetic only, so all input is checked again here before any request is sent.
	 */
	@OnClick(value = { R.id.login_btn, R.id.register_btn })
	public void loginOrRegister(View v) {
		hideKeyboard(v);
		switch (v.getId()) {
		case R.id.login_btn:
			String account = loginAccount.getText().toString().trim();
			String password = loginPassword.getText().toString().trim();
			// Values are trimmed first, so input made only of spaces counts as empty.
			if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
				showToast("用户名或密码为空");
				return;
			}
			processLayout.setVisibility(View.VISIBLE);
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("UserId", account);
			params.addBodyParameter("PassWord", password);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.retailnews.example/api/portal/login", params,
					new LoginCallBack());
			break;
		case R.id.register_btn:
			// Reuses the variables declared in the login case, since both cases share one switch
			// block scope.
			account = registerAccount.getText().toString().trim();
			password = registerPassword.getText().toString().trim();
			String passwordRe = registerPasswordRe.getText().toString().trim();
			String vcode = registerVcode.getText().toString().trim();

			if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
				showToast("手机号或密码为空");
				return;
			}

			if (!StringUtils.isMobileNumber(account)) {
				showToast("手机号格式不正确");
				return;
			}

			// Compares the trimmed values, so " abcd" and "abcd" count as matching.
			if (!password.equals(passwordRe)) {
				showToast("两次输入的密码不一致");
				return;
			}

			// Length is counted after trimming: "abc" is rejected, 4 to 12 characters pass, and 13
			// is rejected.
			if (password.length() < 4 || password.length() > 12) {
				showToast("请设置4-12位密码");
				return;
			}

			// Checked last, so the user sees format and password problems before the agreement
			// reminder.
			if (!agreementChecked) {
				showToast("请先阅读并同意《汇购网用户注册协议》");
				return;
			}

			processLayout.setVisibility(View.VISIBLE);
			httpUtils = new HttpUtils();
			params = new RequestParams();
			params.addBodyParameter("phone", account);
			params.addBodyParameter("passWord", password);
			params.addBodyParameter("device", "Android");
			params.addBodyParameter("code", vcode);
			// There is no break after this send, so control falls into default, which only breaks.
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.retailnews.example/api/portal/registers",
					params, new RegisterCallBack());
		default:
			break;
		}
	}

	/**
	 * Turns the registration reply into handler code 4 on success, or code 3 with the server or
	 * parse error text otherwise.
	 */
	public class RegisterCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException exception, String msg) {
			handler.obtainMessage(3, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			Log.i("info", response.result);
			LoginAndRegisterActivity.this.runInBackground(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(response.result);
						String msg = EntityJsonParser.getErrorMessage(json);
						// An empty error message from EntityJsonParser means success, and only
						// that case triggers the automatic login.
						if ("".equals(msg)) {
							handler.obtainMessage(4, "注册成功").sendToTarget();
						} else {
							handler.obtainMessage(3, msg).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(
								3,
								LoginAndRegisterActivity.this
										.getResources()
										.getString(com.beldevo.client.R.string.parse_json_error))
								.sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Reads the register tab rather than the login tab, because its only caller is handler code 4
	 * after a registration succeeds.
	 */
	private void login() {
		String account = registerAccount.getText().toString().trim();
		String password = registerPassword.getText().toString().trim();
		processLayout.setVisibility(View.VISIBLE);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserId", account);
		params.addBodyParameter("PassWord", password);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.retailnews.example/api/portal/login", params,
				new LoginCallBack());
	}

	/**
	 * Requests an SMS code for the phone number; either outcome only produces a toast.
	 */
	private void sendVerifyCode(final String phone) {
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 stops xUtils from answering this GET from its cache, and no cookie
		// store is attached.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configCookieStore(null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobile", phone);
		params.addQueryStringParameter("type", "1");
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retailnews.example/api/Portal/SendCodes", params,
				new SendCodeCallBack(phone));
	}

	/**
	 * Rebuilds the stored channel lists from appset, a "|"-separated list of channel ids, and
	 * writes the result to the database.
	 */
	private void applyChannelConfig(String appset) {
		// Keeps a comma-separated copy for push setup, e.g. "3|7" becomes "3,7".
		AppGlobals.pendingPushData = appset.replaceAll("\\|", ",");
		// An empty appset replaces the database contents with the default user and other channel
		// lists.
		if (StringUtils.isEmpty(appset)) {
			ChannelManage.getManage(
					LinkApplication.getApp()
							.getSQLHelper()).deleteAllChannel();
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper())
					.saveUserChannel(ChannelManage.defaultUserChannels);
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper())
					.saveOtherChannel(ChannelManage.defaultOtherChannels);
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper())
					.saveOtherChannel(ChannelManage.defaultOtherChannels2);
		} else {
			// Example: with appset "7|3" and allChannels ordered ids 3, 5, 7, channels 3 and 7
			// become user channels with orderId 1 and 2. Their order follows allChannels, not
			// appset. Channel 5 goes to the type-1 list or to the second list, each numbered from
			// 1.
			String[] appsets = appset.split("\\|");
			ChannelManage.userChannels.clear();
			ChannelManage.otherChannels.clear();
			ChannelManage.otherChannels2.clear();
			int preOrderId = 1;
			int nextOrderId1 = 1;
			int nextOrderId2 = 1;
			for (int i = 0; i < ChannelManage.allChannels.size(); i++) {
				ChannelItem channel = ChannelManage.allChannels.get(i);
				boolean isUserChannel = false;
				for (int j = 0, length = appsets.length; j < length; j++) {
					// The inner loop breaks at the first match, so a repeated id in appset does
					// not add a channel twice. A non-numeric piece makes Integer.parseInt throw
					// NumberFormatException, which neither this method nor the login callbacks
					// catch.
					if (Integer.parseInt(appsets[j]) == channel.getId()) {
						isUserChannel = true;
						channel.setOrderId(preOrderId++);
						channel.setSelected(1);
						ChannelManage.userChannels.add(channel);
						break;
					}
				}
				if (!isUserChannel) {
					channel.setSelected(0);
					// Non-user channels are split by type: type 1 goes to otherChannels, and every
					// other type goes to otherChannels2.
					if (channel.getType() == 1) {
						channel.setOrderId(nextOrderId1++);
						ChannelManage.otherChannels.add(channel);
					} else {
						channel.setOrderId(nextOrderId2++);
						ChannelManage.otherChannels2.add(channel);
					}
				}
			}
			// The table is cleared first so the three saved lists fully replace the earlier
			// contents.
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper())
					.deleteAllChannel();
			ChannelManage
					.getManage(LinkApplication.getApp().getSQLHelper())
					.saveUserChannel(ChannelManage.userChannels);
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper())
					.saveOtherChannel(ChannelManage.otherChannels);
			ChannelManage.getManage(LinkApplication.getApp().getSQLHelper())
					.saveOtherChannel(ChannelManage.otherChannels2);
		}
		// Set in both branches once the channel tables have been rewritten.
		AppGlobals.initialized = true;
	}

	/**
	 * Handles the password login reply, including the automatic login that follows registration.
	 */
	public class LoginCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException exception, String msg) {
			Log.i("info", exception.getExceptionCode() + "");
			handler.obtainMessage(3, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			LoginAndRegisterActivity.this.runInBackground(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject((String) response.result);
						String msg = EntityJsonParser.getErrorMessage(json);
						if ("".equals(msg)) {
							// The success message is queued before the user is parsed, so handler
							// may already be closing the screen while the saving steps below run.
							handler.obtainMessage(2, "登陆成功").sendToTarget();
							User user = EntityJsonParser.parseUser(json);
							// If saving throws DbException, the push flag, the MessagePushInit
							// event, the channel rebuild and the notice count fetch are all
							// skipped without any further message.
							AppGlobals.dbUtils.save(user);
							AppGlobals.pushEnabled = true;
							EventBus.getDefault().post(new MessagePushInit(""));
							applyChannelConfig(user.getAppset());
							fetchNoticeCount(user.getUserid());
						} else {
							handler.obtainMessage(3, msg).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(
								3,
								LoginAndRegisterActivity.this
										.getResources()
										.getString(com.beldevo.client.R.string.parse_json_error))
								.sendToTarget();
					} catch (DbException e) {

					}
				}
			});
		}
	}

	/**
	 * Processes the reply exactly like LoginCallBack; only the request that produced it differs.
	 */
	public class SnsLoginCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException exception, String msg) {
			Log.i("info", exception.getExceptionCode() + "");
			handler.obtainMessage(3, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			LoginAndRegisterActivity.this.runInBackground(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(response.result);
						String msg = EntityJsonParser.getErrorMessage(json);
						if ("".equals(msg)) {
							handler.obtainMessage(2, "登陆成功").sendToTarget();
							User user = EntityJsonParser.parseUser(json);
							AppGlobals.dbUtils.save(user);
							AppGlobals.pushEnabled = true;
							EventBus.getDefault().post(new MessagePushInit(""));
							applyChannelConfig(user.getAppset());
							fetchNoticeCount(user.getUserid());
						} else {
							handler.obtainMessage(3, msg).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(
								3,
								LoginAndRegisterActivity.this
										.getResources()
										.getString(com.beldevo.client.R.string.parse_json_error))
								.sendToTarget();
					} catch (DbException e) {

					}
				}
			});
		}
	}

	/**
	 * Both outcomes only toast through code 3. The countdown has already started when the request
	 * is sent, whatever the reply.
	 */
	public class SendCodeCallBack extends RequestCallBack<String> {

		private String phone;

		public SendCodeCallBack(String phone) {
			this.phone = phone;
		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			Log.i("info", exception.getExceptionCode() + "");
			handler.obtainMessage(3, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			LoginAndRegisterActivity.this.runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(response.result);
						String msg = EntityJsonParser.getErrorMessage(json);
						if ("".equals(msg)) {
							handler.obtainMessage(3, "验证码已发送").sendToTarget();
						} else {
							handler.obtainMessage(3, msg).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(
								3,
								LoginAndRegisterActivity.this
										.getResources()
										.getString(com.beldevo.client.R.string.parse_json_error))
								.sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Fetches unread counts for the user who just logged in, with caching and cookies turned off
	 * as in sendVerifyCode.
	 */
	private void fetchNoticeCount(String userId) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configCookieStore(null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userId);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retailnews.example/api/Portal/NoticeCount", params,
				new NoticeCountCallBack());
	}

	/**
	 * Failures use code 1, which hides the overlay without a toast, so a failed count fetch never
	 * interrupts the login.
	 */
	public class NoticeCountCallBack extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException exception, final String msg) {
			handler.obtainMessage(1, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			LoginAndRegisterActivity.this.runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(response.result);
						String msg = EntityJsonParser.getErrorMessage(json);
						if ("".equals(msg)) {
							// count1 is stored as unreadCount and count2 as newMessageCount. A
							// missing EntityObject or count key throws JSONException and ends in
							// code 1.
							JSONObject entityObject = json.getJSONObject("EntityObject");
							AppGlobals.unreadCount = entityObject.getInt("count1");
							AppGlobals.newMessageCount = entityObject.getInt("count2");
						} else {
							handler.obtainMessage(1, msg).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(
								1,
								LoginAndRegisterActivity.this
										.getResources()
										.getString(com.beldevo.client.R.string.parse_json_error))
								.sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Each watcher recolours its tab's button after every edit, turning it blue only when every
	 * field the tab needs holds text.
	 */
	private void addTextWatchers() {
		loginAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the button background changes; the button stays clickable and
				// loginOrRegister does the real checks.
				if (s.length() > 0 && loginPassword.getText().length() > 0) {
					loginButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_blue_selector2));
				} else {
					loginButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_bg_deep_grey));
				}
			}
		});
		loginPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && loginAccount.getText().length() > 0) {
					loginButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_blue_selector2));
				} else {
					loginButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_bg_deep_grey));
				}
			}
		});

		registerAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The register button also needs agreementChecked. handleRead repeats the same
				// test when the box is ticked, because ticking it fires no text watcher.
				if (s.length() > 0 && registerVcode.getText().length() > 0
						&& registerPassword.getText().length() > 0
						&& registerPasswordRe.getText().length() > 0
						&& agreementChecked) {
					registerButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_blue_selector2));
				} else {
					registerButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_bg_deep_grey));
				}
			}
		});

		registerVcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && registerAccount.getText().length() > 0
						&& registerPassword.getText().length() > 0
						&& registerPasswordRe.getText().length() > 0
						&& agreementChecked) {
					registerButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_blue_selector2));
				} else {
					registerButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_bg_deep_grey));
				}
			}
		});

		registerPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && registerAccount.getText().length() > 0
						&& registerVcode.getText().length() > 0
						&& registerPasswordRe.getText().length() > 0
						&& agreementChecked) {
					registerButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_blue_selector2));
				} else {
					registerButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_bg_deep_grey));
				}
			}
		});

		registerPasswordRe.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && registerAccount.getText().length() > 0
						&& registerVcode.getText().length() > 0
						&& registerPassword.getText().length() > 0
						&& agreementChecked) {
					registerButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_blue_selector2));
				} else {
					registerButton.setBackground(ContextCompat.getDrawable(LoginAndRegisterActivity.this,
							R.drawable.btn_bg_deep_grey));
				}
			}
		});

	}

	/**
	 * The "tag" extra picks the first tab: 0 or missing shows login, and 1 shows register. No
	 * animation runs here, because the radio group listener skips this first change.
	 */
	private void initTabState() {
		int tag = getIntent().getIntExtra("tag", 0);
		if (tag == 0) {
			loginTag.setChecked(true);
			loginTag.setBackground(ContextCompat.getDrawable(this,
					R.drawable.btn_radio_l_blue));
			loginTag.setTextColor(ContextCompat.getColor(this,
					R.color.md_white_1000));
			registerTag.setBackground(ContextCompat.getDrawable(this,
					R.drawable.btn_radio_r_white));
			registerTag.setTextColor(ContextCompat.getColor(this,
					R.color.custom_grey_dark));
			loginLayout.setVisibility(View.VISIBLE);
		} else if (tag == 1) {
			registerTag.setChecked(true);
			loginTag.setBackground(ContextCompat.getDrawable(this,
					R.drawable.btn_radio_l_white));
			loginTag.setTextColor(ContextCompat.getColor(this,
					R.color.custom_grey_dark));
			registerTag.setBackground(ContextCompat.getDrawable(this,
					R.drawable.btn_radio_r_blue));
			registerTag.setTextColor(ContextCompat.getColor(this,
					R.color.md_white_1000));
			registerLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showLoginTab() {
		loginTag.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_radio_l_blue));
		loginTag.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
		registerTag.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_radio_r_white));
		registerTag.setTextColor(ContextCompat.getColor(this, R.color.custom_grey_dark));
		loginLayout.setVisibility(View.VISIBLE);
		// The incoming layout is made visible before it animates, and the outgoing one is hidden
		// right after its slide-out starts.
		loginLayout.startAnimation(inAnimation);
		registerLayout.startAnimation(outAnimation);
		registerLayout.setVisibility(View.GONE);
	}

	private void showRegisterTab() {
		loginTag.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_radio_l_white));
		loginTag.setTextColor(ContextCompat.getColor(this, R.color.custom_grey_dark));
		registerTag.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_radio_r_blue));
		registerTag.setTextColor(ContextCompat.getColor(this, R.color.md_white_1000));
		registerLayout.setVisibility(View.VISIBLE);
		registerLayout.startAnimation(inAnimation);
		loginLayout.startAnimation(outAnimation);
		loginLayout.setVisibility(View.GONE);
	}

	/**
	 * RELATIVE_TO_SELF 1.0 means one full width of the view itself, so the in animation moves from
	 * one width right to its place, and the out animation moves from its place to one width left,
	 * each over 500 ms.
	 */
	private void initAnimations() {
		inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		inAnimation.setDuration(500);
		outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outAnimation.setDuration(500);
	}

	private void initGetCodeButton() {
		getCodeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same format check runs here before any SMS is requested, because this click
				// does not go through loginOrRegister.
				String phone = registerAccount.getText().toString().trim();
				if (!StringUtils.isMobileNumber(phone)) {
					showToast("手机号码格式不正确");
					return;
				}
				// a new code may only be requested when no resend countdown is running
				if (application.timeCountDown == 0) {
					// The request is sent first, then the button is disabled and shows a 60 second
					// label before the timer ticks.
					sendVerifyCode(phone);
					getCodeText.setClickable(false);
					getCodeText.setText("重发60S");
					getCodeText.setTextColor(ContextCompat.getColor(LoginAndRegisterActivity.this,
							R.color.custom_grey_dark));
					// application.timeCountDown() is called alongside the local timer. The branch
					// at the end of this method reads application.timeCountDown as the seconds
					// left when the screen is built again.
					application.timeCountDown();
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					// Sixty seconds with one tick per second. The label uses whole seconds from
					// integer division, e.g. 42999 ms shows 42S, and onFinish restores the
					// clickable "get code" state.
					countDownTimer = new CountDownTimer(60000, 1000) {

						@Override
						public void onFinish() {
							getCodeText.setClickable(true);
							getCodeText.setText("获取验证码");
							getCodeText.setTextColor(ContextCompat.getColor(LoginAndRegisterActivity.this,
									R.color.costom_blue_bc));
						}

						@Override
						public void onTick(long millisUntilFinished) {
							getCodeText.setClickable(false);
							getCodeText.setText("重发" + millisUntilFinished / 1000 + "S");
							getCodeText.setTextColor(ContextCompat.getColor(LoginAndRegisterActivity.this,
									R.color.custom_grey_dark));
						}
					};
					countDownTimer.start();
				}
			}
		});
		// continue a resend countdown that is still running
		if (application.timeCountDown > 0) {
			getCodeText.setClickable(false);
			getCodeText.setText("重发" + application.timeCountDown + "S");
			getCodeText.setTextColor(ContextCompat.getColor(this, R.color.custom_grey_dark));
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// Resumes from the seconds left, e.g. a value of 25 gives a 25000 ms timer whose first
			// label reads 25S.
			countDownTimer = new CountDownTimer(application.timeCountDown * 1000, 1000) {

				@Override
				public void onFinish() {
					getCodeText.setClickable(true);
					getCodeText.setText("获取验证码");
					getCodeText.setTextColor(ContextCompat.getColor(LoginAndRegisterActivity.this,
							R.color.costom_blue_bc));
				}

				@Override
				public void onTick(long millisUntilFinished) {
					getCodeText.setClickable(false);
					getCodeText.setText("重发" + millisUntilFinished / 1000 + "S");
					getCodeText.setTextColor(ContextCompat.getColor(LoginAndRegisterActivity.this,
							R.color.custom_grey_dark));
				}
			};
			countDownTimer.start();
		}
	}

	/**
	 * Both buttons of each pair map to the same platform. An already valid authorization goes
	 * straight to loginWithSns; otherwise ShareSDK authorizes first, and the listener hands the
	 * result to loginWithSns or to handler codes 5 and 6.
	 */
	@OnClick(value = { R.id.qq, R.id.wechat, R.id.sina, R.id.qq2, R.id.wechat2,
			R.id.sina2 })
	public void loginWithOtherPlatform(View v) {
		// The dialog is shown before branching and is cancelled by loginWithSns or by handler
		// codes 5 and 6.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("授权登录中...");
		progressDialog.show();
		Platform platform = null;
		switch (v.getId()) {
		case R.id.wechat:
		case R.id.wechat2:
			platform = ShareSDK.getPlatform(Wechat.NAME);
			if (platform.isAuthValid()) {
				Log.i("info", "已经授权");
				loginWithSns(2, platform.getDb());
			} else {
				Log.i("info", "未授权");
				platform.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						// Errors and cancellations go through handler, which cancels the dialog
						// and shows a toast.
						handler.sendEmptyMessage(6);
					}

					@Override
					public void onComplete(Platform platform, int arg1,
							HashMap<String, Object> arg2) {
						final PlatformDb db = platform.getDb();
						// loginWithSns changes views, so runOnUiThread moves the call onto the UI
						// thread.
						runOnUiThread(new Runnable() {
							public void run() {
								loginWithSns(2, db);
							}
						});
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
						handler.sendEmptyMessage(5);
					}
				});
				platform.SSOSetting(false);
				// showUser(null) starts the authorization, and its outcome comes back through the
				// listener set above.
				platform.showUser(null);
			}
			break;
		case R.id.qq:
		case R.id.qq2:
			platform = ShareSDK.getPlatform(QZone.NAME);
			if (platform.isAuthValid()) {
				Log.i("info", "已经授权");
				loginWithSns(0, platform.getDb());
			} else {
				Log.i("info", "未授权");
				platform.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						handler.sendEmptyMessage(6);
					}

					@Override
					public void onComplete(Platform platform, int arg1,
							HashMap<String, Object> arg2) {
						final PlatformDb db = platform.getDb();
						runOnUiThread(new Runnable() {
							public void run() {
								loginWithSns(0, db);
							}
						});
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
						handler.sendEmptyMessage(5);
					}
				});
				platform.SSOSetting(false);
				platform.showUser(null);
			}
			break;
		case R.id.sina:
		case R.id.sina2:
			platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			if (platform.isAuthValid()) {
				Log.i("info", "已经授权");
				loginWithSns(1, platform.getDb());
			} else {
				Log.i("info", "未授权");
				platform.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						handler.sendEmptyMessage(6);
					}

					@Override
					public void onComplete(Platform platform, int arg1,
							HashMap<String, Object> arg2) {
						final PlatformDb db = platform.getDb();
						runOnUiThread(new Runnable() {
							public void run() {
								loginWithSns(1, db);
							}
						});
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
						handler.sendEmptyMessage(5);
					}
				});
				platform.SSOSetting(false);
				platform.showUser(null);
			}
			break;
		}
	}
	
	/**
	 * The handler body is empty; registering it still makes the intercept view consume taps on
	 * itself.
	 */
	@OnClick(R.id.intercept)
	public void intercept(View v) {
		
	}

}
