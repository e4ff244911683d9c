/*
 * Runs a password-reset screen with three collapsible panels: reset by phone, reset by email, and
 * a kefu text panel. Requesting a code sends a GET, and SendCodeCallback parses the JSON reply in
 * the background, stores its msg in verifyCode and posts a what-3 message so the handler shows a
 * toast. Submitting validates the fields and POSTs the account, new password and code;
 * ChangePasswordCallback posts what 2 on a clean reply, which sets RESULT_OK and closes the
 * screen. The phone resend countdown runs on a CountDownTimer and is restarted from
 * application.timeCountDown if that counter is above zero when the screen is created.
 */
package com.beldevo.client.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.json.EntityJsonParser;
import app.util.StringUtils;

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
import com.beldevo.client.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

	/**
	 * Every ViewInject field stays null until ViewUtils.inject runs in onCreate, so all listeners,
	 * watchers and tab logic below depend on that call having happened first.
	 */
	@ViewInject(R.id.layout_phone_bar)
	private LinearLayout phoneBarLayout;

	@ViewInject(R.id.layout_byphone)
	private LinearLayout phoneLayout;

	@ViewInject(R.id.et_phone_account)
	private EditText phoneAccountEdit;

	@ViewInject(R.id.tv_phone_getcode)
	private TextView phoneGetCodeText;
	
	@ViewInject(R.id.et_phone_vcode)
	private EditText phoneVcodeEdit;
	
	@ViewInject(R.id.et_phone_password)
	private EditText phonePasswordEdit;
	
	@ViewInject(R.id.et_phone_password_re)
	private EditText phonePasswordReEdit;
	
	@ViewInject(R.id.btn_phone_submit)
	private TextView phoneSubmitText;
	
	@ViewInject(R.id.layout_email_bar)
	private LinearLayout emailBarLayout;

	@ViewInject(R.id.layout_byemail)
	private LinearLayout emailLayout;
	
	@ViewInject(R.id.et_email_account)
	private EditText emailAccountEdit;

	@ViewInject(R.id.tv_email_getcode)
	private TextView emailGetCodeText;
	
	@ViewInject(R.id.et_email_vcode)
	private EditText emailVcodeEdit;
	
	@ViewInject(R.id.et_email_password)
	private EditText emailPasswordEdit;
	
	@ViewInject(R.id.et_email_password_re)
	private EditText emailPasswordReEdit;
	
	@ViewInject(R.id.bt_email_btn)
	private Button emailSubmitButton;

	@ViewInject(R.id.layout_kefu_bar)
	private LinearLayout kefuBarLayout;

	@ViewInject(R.id.tv_kefu)
	private TextView kefuText;
	/**
	 * Holds at most one live countdown: both places that create a timer cancel the previous one
	 * first, so two timers never write the resend label at the same time.
	 */
	public CountDownTimer countDownTimer;

	/**
	 * Set from the msg field of a successful send-code reply and null until then, so the phone
	 * submit rejects every code typed before a send has succeeded.
	 */
	private String verifyCode;
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it binds to the
	 * main looper; the network callbacks post here so toasts and finishing happen on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 2 comes only from a successful password change: it shows the message, reports
			// RESULT_OK to the caller and closes the screen.
			case 2:
				showToast(msg.obj.toString());
				setResult(RESULT_OK);
				// back ignores its View argument, so passing null is enough to reuse the
				// close-with-animation path.
				ForgetPasswordActivity.this.back(null);
				break;
			// What 3 carries every error text and the "code sent" notice; it only shows the toast
			// and leaves the screen open.
			case 3:
				showToast(msg.obj.toString());
				break;
			}
		}
	};

	@OnClick(R.id.btn_back)
	public void back(View button) {
		this.finishWithAnim();
	}

	@OnClick({ R.id.layout_phone_bar, R.id.layout_email_bar,R.id.layout_kefu_bar })
	public void changetag(View button) {
		switch (button.getId()) {
		case R.id.layout_phone_bar:
			switchTab(1);
			break;
		case R.id.layout_email_bar:
			switchTab(2);
			break;
		case R.id.layout_kefu_bar:
			switchTab(3);
			break;
		}
	}
	
	@OnClick({ R.id.eye1, R.id.eye2 })
	public void clickEye(View button) {
		switch (button.getId()) {
		case R.id.eye1:
			// An eye that is currently selected goes back to masking, and an unselected one
			// reveals the text; the toggle at the end then flips the state to match.
			if (button.isSelected()) {
				phonePasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				phonePasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		case R.id.eye2:
			if (button.isSelected()) {
				phonePasswordReEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				phonePasswordReEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		default:
			break;
		}
		
		// Flipped after the transformation is applied, because the branch above reads the old
		// state to pick the new transformation.
		button.setSelected(!button.isSelected());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before injection, because ViewUtils.inject looks up each
		// annotated id in this content view.
		setContentView(R.layout.link_forgetpwd);

		ViewUtils.inject(this);

		// Opens with only the phone panel selected and visible; the email and kefu panels keep
		// whatever visibility the layout gives them.
		showPhoneBar();

		// 绑定事件监听器
		this.bindClickListeners();
		// 绑定Text输入监听器
		this.bindTextWatchers();
	}

	/**
	 * 绑定Text输入监听器
	 */
	private void bindTextWatchers() {
		// Each of the eight watchers repeats one rule for its own panel: the submit view turns
		// blue only when all four fields of that panel are non-empty, and grey otherwise. Only the
		// background changes; submitbtn still runs its own checks on every click.
		phoneAccountEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The field being edited is read from s and the other three through the accessors;
				// for example, if only the repeat password is empty, typing here keeps the button
				// grey.
				if (s.length() > 0 && getPhonePasswordEdit(ForgetPasswordActivity.this).getText().length() > 0 && getPhoneVcodeEdit(ForgetPasswordActivity.this).getText().length() > 0 && getPhonePasswordReEdit(ForgetPasswordActivity.this).getText().length() > 0) {
					getPhoneSubmitText(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_blue_selector2));
				} else {
					getPhoneSubmitText(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_bg_deep_grey));
				}
			}
		});
		
		phonePasswordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && getPhoneAccountEdit(ForgetPasswordActivity.this).getText().length() > 0 && getPhoneVcodeEdit(ForgetPasswordActivity.this).getText().length() > 0 && getPhonePasswordReEdit(ForgetPasswordActivity.this).getText().length() > 0) {
					getPhoneSubmitText(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_blue_selector2));
				} else {
					getPhoneSubmitText(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_bg_deep_grey));
				}
			}
		});
		
		phoneVcodeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && getPhoneAccountEdit(ForgetPasswordActivity.this).getText().length() > 0 && getPhonePasswordEdit(ForgetPasswordActivity.this).getText().length() > 0 && getPhonePasswordReEdit(ForgetPasswordActivity.this).getText().length() > 0) {
					getPhoneSubmitText(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_blue_selector2));
				} else {
					getPhoneSubmitText(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_bg_deep_grey));
				}
			}
		});
		
		phonePasswordReEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && getPhoneAccountEdit(ForgetPasswordActivity.this).getText().length() > 0 && getPhonePasswordEdit(ForgetPasswordActivity.this).getText().length() > 0 && getPhoneVcodeEdit(ForgetPasswordActivity.this).getText().length() > 0) {
					getPhoneSubmitText(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_blue_selector2));
				} else {
					getPhoneSubmitText(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_bg_deep_grey));
				}
			}
		});
		
		// Same rule for the email panel, driving emailSubmitButton instead of phoneSubmitText.
		emailAccountEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && getEmailVcodeEdit(ForgetPasswordActivity.this).getText().length() > 0 && getEmailPasswordEdit(ForgetPasswordActivity.this).getText().length() > 0 && getEmailPasswordReEdit(ForgetPasswordActivity.this).getText().length() > 0) {
					getEmailSubmitButton(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_blue_selector2));
				} else {
					getEmailSubmitButton(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_bg_deep_grey));
				}
			}
		});
		
		emailVcodeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && getEmailAccountEdit(ForgetPasswordActivity.this).getText().length() > 0 && getEmailPasswordEdit(ForgetPasswordActivity.this).getText().length() > 0 && getEmailPasswordReEdit(ForgetPasswordActivity.this).getText().length() > 0) {
					getEmailSubmitButton(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_blue_selector2));
				} else {
					getEmailSubmitButton(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_bg_deep_grey));
				}
			}
		});
		
		emailPasswordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && getEmailAccountEdit(ForgetPasswordActivity.this).getText().length() > 0 && getEmailVcodeEdit(ForgetPasswordActivity.this).getText().length() > 0 && getEmailPasswordReEdit(ForgetPasswordActivity.this).getText().length() > 0) {
					getEmailSubmitButton(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_blue_selector2));
				} else {
					getEmailSubmitButton(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_bg_deep_grey));
				}
			}
		});
		
		emailPasswordReEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && getEmailAccountEdit(ForgetPasswordActivity.this).getText().length() > 0 && getEmailVcodeEdit(ForgetPasswordActivity.this).getText().length() > 0 && getEmailPasswordEdit(ForgetPasswordActivity.this).getText().length() > 0) {
					getEmailSubmitButton(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_blue_selector2));
				} else {
					getEmailSubmitButton(ForgetPasswordActivity.this).setBackground(ContextCompat.getDrawable(ForgetPasswordActivity.this, R.drawable.btn_bg_deep_grey));
				}
			}
		});
	}
	
	/**
	 * 绑定事件监听器
	 */
	private void bindClickListeners() {
		phoneGetCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before validation, so surrounding spaces do not fail the mobile format
				// check.
				String account = getPhoneAccountEdit(ForgetPasswordActivity.this).getText().toString().trim();
				if (!StringUtils.isMobile(account)) {
					showToast("手机号码格式不正确");
					return;
				}
				
				// Sends a new code only when the shared application counter is zero; while it is
				// above zero a click does nothing, which blocks resends from any screen that
				// shares it.
				if (application.timeCountDown == 0) {
					requestPhoneCode(ForgetPasswordActivity.this, account);
					
					getPhoneGetCodeText(ForgetPasswordActivity.this).setClickable(false);
					// Sets the first label by hand because a CountDownTimer's first onTick arrives
					// only after start.
					getPhoneGetCodeText(ForgetPasswordActivity.this).setText("重发60S");
					getPhoneGetCodeText(ForgetPasswordActivity.this).setTextColor(ContextCompat.getColor(ForgetPasswordActivity.this, R.color.custom_grey_dark));
					// Called before the local timer starts; the restore branch further down reads
					// the application counter that this call is expected to update.
					application.timeCountDown();
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					// Counts 60 seconds in one-second steps and makes the view clickable again
					// only in onFinish.
					countDownTimer = new CountDownTimer(60000, 1000) {
						@Override  
						public void onTick(long millisUntilFinished) {  
							getPhoneGetCodeText(ForgetPasswordActivity.this).setClickable(false);
							// Integer division truncates: at 59,600 ms left the label reads 59
							// seconds, and at 400 ms it reads 0.
							getPhoneGetCodeText(ForgetPasswordActivity.this).setText("重发"+millisUntilFinished/1000+"S");
							getPhoneGetCodeText(ForgetPasswordActivity.this).setTextColor(ContextCompat.getColor(ForgetPasswordActivity.this, R.color.custom_grey_dark));
						}  
						
						@Override  
						public void onFinish() {  
							getPhoneGetCodeText(ForgetPasswordActivity.this).setClickable(true);
							getPhoneGetCodeText(ForgetPasswordActivity.this).setText("获取验证码");
							getPhoneGetCodeText(ForgetPasswordActivity.this).setTextColor(ContextCompat.getColor(ForgetPasswordActivity.this, R.color.costom_blue_bc));
						}  
					};
					countDownTimer.start();
				}
			}
		});
		
		// Runs once while the screen is being set up: if an earlier screen left the shared counter
		// above zero, the view starts disabled instead of accepting a new request.
		if (application.timeCountDown > 0) {
			getPhoneGetCodeText(this).setClickable(false);
			getPhoneGetCodeText(this).setText("重发"+application.timeCountDown+"S");
			getPhoneGetCodeText(this).setTextColor(ContextCompat.getColor(ForgetPasswordActivity.this, R.color.custom_grey_dark));
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// The counter is read as seconds; a value of 25 yields a 25,000 ms timer whose first
			// label shows 25 and whose onFinish re-enables the view.
			countDownTimer = new CountDownTimer(application.timeCountDown * 1000, 1000) {
				@Override  
				public void onTick(long millisUntilFinished) {  
					getPhoneGetCodeText(ForgetPasswordActivity.this).setClickable(false);
					getPhoneGetCodeText(ForgetPasswordActivity.this).setText("重发"+millisUntilFinished/1000+"S");
					getPhoneGetCodeText(ForgetPasswordActivity.this).setTextColor(ContextCompat.getColor(ForgetPasswordActivity.this, R.color.custom_grey_dark));
				}  
				
				@Override  
				public void onFinish() {  
					getPhoneGetCodeText(ForgetPasswordActivity.this).setClickable(true);
					getPhoneGetCodeText(ForgetPasswordActivity.this).setText("获取验证码");
					getPhoneGetCodeText(ForgetPasswordActivity.this).setTextColor(ContextCompat.getColor(ForgetPasswordActivity.this, R.color.costom_blue_bc));
				}  
			};
			countDownTimer.start();
		}
		
		emailGetCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The email request has no countdown or counter check; only a failed format test
				// stops it.
				String account = getEmailAccountEdit(ForgetPasswordActivity.this).getText().toString().trim();
				if (!StringUtils.isEmail(account)) {
					showToast("邮箱格式不正确");
					return;
				}
				
				requestEmailCode(ForgetPasswordActivity.this, account);
			}
		});
	}
	
	private void showPhoneBar() {
		// Selected on the bar and VISIBLE on the panel together mean "open", the state switchTab
		// tests to decide between collapsing and switching.
		phoneBarLayout.setSelected(true);
		phoneLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clicking the open tab collapses it and leaves all panels closed; clicking any other tab
	 * opens it and closes the other two.
	 */
	private void switchTab(int tag){
		switch (tag) {
		case 1:
			if (phoneBarLayout.isSelected() && phoneLayout.getVisibility() == View.VISIBLE) {
				phoneBarLayout.setSelected(false);
				phoneLayout.setVisibility(View.GONE);
			} else {
				phoneBarLayout.setSelected(true);
				phoneLayout.setVisibility(View.VISIBLE);
				
				emailBarLayout.setSelected(false);
				emailLayout.setVisibility(View.GONE);
				
				kefuBarLayout.setSelected(false);
				kefuText.setVisibility(View.GONE);
			}
			break;
		case 2:
			// The email and kefu cases test the bar view's own visibility, while the phone case
			// tests its content panel.
			if (emailBarLayout.isSelected() && emailBarLayout.getVisibility() == View.VISIBLE) {
				emailBarLayout.setSelected(false);
				emailLayout.setVisibility(View.GONE);
			} else {
				phoneBarLayout.setSelected(false);
				phoneLayout.setVisibility(View.GONE);
				
				emailBarLayout.setSelected(true);
				emailLayout.setVisibility(View.VISIBLE);
				
				kefuBarLayout.setSelected(false);
				kefuText.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (kefuBarLayout.isSelected() && kefuBarLayout.getVisibility() == View.VISIBLE) {
				kefuBarLayout.setSelected(false);
				kefuText.setVisibility(View.GONE);
			} else {
				phoneBarLayout.setSelected(false);
				phoneLayout.setVisibility(View.GONE);
				
				emailBarLayout.setSelected(false);
				emailLayout.setVisibility(View.GONE);
				
				kefuBarLayout.setSelected(true);
				kefuText.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * 发送邮箱验证码
	 * @param account
	 */
	private void sendEmailCode(String account) {
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of zero keeps the HTTP utility from answering this GET from its cache, so
		// each click really sends a request.
		httpUtils.configCurrentHttpCacheExpiry(0);
		// Both the account and the request URL are in the query string; the reply is handled by
		// SendCodeCallback, the same callback the phone path uses.
		httpUtils.configCookieStore(null);

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("email", account);

		httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.store.example/api/Store/SendEmails", params, new SendCodeCallback(account));
	}
	
	/**
	 * 发送手机短信验证码
	 * @param account
	 */
	private void sendPhoneCode(String account) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configCookieStore(null);

		RequestParams params = new RequestParams();
		// type is sent as the constant 0 with the mobile number; the phone code path differs from
		// the email one only in these parameters and the endpoint.
		params.addQueryStringParameter("mobile", account);
		params.addQueryStringParameter("type", "0");

		httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.store.example/api/Store/SendCodes", params, new SendCodeCallback(account));
	}
	
	/**
	 * 发送验证码回调
	 */
	public class SendCodeCallback extends RequestCallBack<String> {
		private String account;
		
		public SendCodeCallback(String account) {
			this.account = account;
		}
		
		@Override
        public void onFailure(HttpException e, String msg) {
			// The exception code is only logged; the user sees the library's message text through
			// handler what 3.
			Log.i("info", e.getExceptionCode() + "");
			getHandler(ForgetPasswordActivity.this).obtainMessage(3, msg).sendToTarget();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// JSON parsing runs through runInBackground, so every result, including the parse
			// error, reaches the UI only as a handler message.
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String err = EntityJsonParser.getErrorMessage(jsonObject);
						// An error message equal to "" counts as success; anything else is shown
						// as-is.
						if ("".equals(err)) {
							// The reply's msg field becomes the expected code that the phone
							// submit compares against later; a second send overwrites it.
							setVerifyCode(ForgetPasswordActivity.this, EntityJsonParser.getMsg(jsonObject));
							getHandler(ForgetPasswordActivity.this).obtainMessage(3, "验证码已发送").sendToTarget();
						} else {
							getHandler(ForgetPasswordActivity.this).obtainMessage(3, err).sendToTarget();
						}
					} catch (JSONException e) {
						// Malformed JSON shows a fixed resource string instead of the raw reply.
						getHandler(ForgetPasswordActivity.this).obtainMessage(3,  getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}
	
	/**
	 * 重置密码
	 */
	@OnClick({ R.id.btn_phone_submit, R.id.bt_email_btn })
	public void submitbtn(View view) {
		// Hides the keyboard before any check, so validation toasts are not covered by it.
		hideKeyboard(view);
		switch (view.getId()) {
		case R.id.btn_phone_submit:
			String accountPhone = getPhoneAccountEdit(this).getText().toString().trim();
			String passwordPhone = getPhonePasswordEdit(this).getText().toString().trim();
			String rePasswordPhone = getPhonePasswordReEdit(this).getText().toString().trim();
			String vCode = getPhoneVcodeEdit(this).getText().toString().trim();
			// Checks run in a fixed order and stop at the first failure: empty fields, mobile
			// format, matching passwords, password length, then the code.
			if (StringUtils.isEmpty(accountPhone) || StringUtils.isEmpty(passwordPhone)) {
				showToast("手机号或密码为空");
				return;
			}
			
			if (!StringUtils.isMobile(accountPhone)) {
				showToast("手机号格式不正确");
				return;
			}
			
			if (!passwordPhone.equals(rePasswordPhone)) {
				showToast("两次输入的密码不一致");
				return;
			}
			
			// Length is counted after trimming, so four to twelve characters pass: "abc" fails,
			// and a 13-character password fails as well.
			if (passwordPhone.length() < 4 || passwordPhone.length() > 12) {
				showToast("请设置4-12位密码");
				return;
			}
			
			// The code is compared locally with the last one returned by the server, exactly and
			// case-sensitively, before any request is made.
			if (TextUtils.isEmpty(verifyCode) || !verifyCode.equals(vCode)) {
				showToast("验证码错误");
				return;
			}
			
			HttpUtils httpUtilsPhoneSubmit = new HttpUtils();
			
			RequestParams paramsPhoneSubmit = new RequestParams();
			// Parameters go in the POST body: userid is the phone number, psd the new password,
			// and code the typed code.
			paramsPhoneSubmit.addBodyParameter("userid", accountPhone);
			paramsPhoneSubmit.addBodyParameter("psd", passwordPhone);
			paramsPhoneSubmit.addBodyParameter("code", vCode);

			httpUtilsPhoneSubmit.send(HttpRequest.HttpMethod.POST, "https://newapi.store.example/api/store/ChangePsds", paramsPhoneSubmit, new ChangePasswordCallback());
			
			break;
		case R.id.bt_email_btn:
			String accountEmail = getEmailAccountEdit(this).getText().toString().trim();
			String passwordEmail = getEmailPasswordEdit(this).getText().toString().trim();
			String rePasswordEmail = getEmailPasswordReEdit(this).getText().toString().trim();
			String vCodeEmail = getEmailVcodeEdit(this).getText().toString().trim();
			// Same first four checks as the phone branch, with email format instead of mobile
			// format.
			if (StringUtils.isEmpty(accountEmail) || StringUtils.isEmpty(passwordEmail)) {
				showToast("邮箱号或密码为空");
				return;
			}
			
			if (!StringUtils.isEmail(accountEmail)) {
				showToast("邮箱格式不正确");
				return;
			}
			
			if (!passwordEmail.equals(rePasswordEmail)) {
				showToast("两次输入的密码不一致");
				return;
			}
			
			if (passwordEmail.length() < 4 || passwordEmail.length() > 12) {
				showToast("请设置4-12位密码");
				return;
			}

			HttpUtils httpUtilsEmailSubmit = new HttpUtils();
			
			RequestParams paramsEmailSubmit = new RequestParams();
			paramsEmailSubmit.addBodyParameter("userid", accountEmail);
			paramsEmailSubmit.addBodyParameter("psd", passwordEmail);
			// The typed code is sent without comparing it with verifyCode, so on this path the
			// reply decides whether the code was right.
			paramsEmailSubmit.addBodyParameter("code", vCodeEmail);

			// The email reset uses the same endpoint and callback as the phone reset, with the
			// email address as userid.
			httpUtilsEmailSubmit.send(HttpRequest.HttpMethod.POST, "https://newapi.store.example/api/store/ChangePsds", paramsEmailSubmit, new ChangePasswordCallback());
			
			break;
		}
	}
	
	/**
	 * 重置密码的回调
	 */
	public class ChangePasswordCallback extends RequestCallBack<String> {
		@Override
        public void onFailure(HttpException e, String msg) {
			// Any transport failure is reported through what 3, so the screen stays open and the
			// fields keep their content.
			getHandler(ForgetPasswordActivity.this).obtainMessage(3, msg).sendToTarget();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Logs the raw response text before parsing.
			Log.i("info", responseInfo.result);
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String err = EntityJsonParser.getErrorMessage(jsonObject);
						// Only an empty error message leads to what 2, which closes the screen;
						// server errors and parse errors both go through what 3.
						if ("".equals(err)) {
							getHandler(ForgetPasswordActivity.this).obtainMessage(2, "修改成功").sendToTarget();
						} else {
							getHandler(ForgetPasswordActivity.this).obtainMessage(3, err).sendToTarget();
						}
					} catch (JSONException e) {
						getHandler(ForgetPasswordActivity.this).obtainMessage(3,  getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}
	
	/**
	 * Assigns the field and returns the value just stored; the callback ignores the return value.
	 */
	public static String setVerifyCode(ForgetPasswordActivity activity, String code) {
		return activity.verifyCode = code;
	}

	/**
	 * These static accessors give the anonymous watchers, listeners and inner callbacks the
	 * activity's private fields and handler, always through the instance passed in.
	 */
	public static Handler getHandler(ForgetPasswordActivity activity) {
		return activity.handler;
	}
	
	public static EditText getPhoneAccountEdit(ForgetPasswordActivity activity) {
		return activity.phoneAccountEdit;
	}
	
	public static TextView getPhoneGetCodeText(ForgetPasswordActivity activity) {
		return activity.phoneGetCodeText;
	}
	
	public static TextView getPhoneSubmitText(ForgetPasswordActivity activity) {
		return activity.phoneSubmitText;
	}
	
	public static EditText getPhoneVcodeEdit(ForgetPasswordActivity activity) {
		return activity.phoneVcodeEdit;
	}
	
	public static EditText getPhonePasswordEdit(ForgetPasswordActivity activity) {
		return activity.phonePasswordEdit;
	}
	
	public static EditText getPhonePasswordReEdit(ForgetPasswordActivity activity) {
		return activity.phonePasswordReEdit;
	}

	public static EditText getEmailAccountEdit(ForgetPasswordActivity activity) {
		return activity.emailAccountEdit;
	}
	
	public static EditText getEmailVcodeEdit(ForgetPasswordActivity activity) {
		return activity.emailVcodeEdit;
	}
	
	public static EditText getEmailPasswordEdit(ForgetPasswordActivity activity) {
		return activity.emailPasswordEdit;
	}
	
	public static EditText getEmailPasswordReEdit(ForgetPasswordActivity activity) {
		return activity.emailPasswordReEdit;
	}
	
	public static Button getEmailSubmitButton(ForgetPasswordActivity activity) {
		return activity.emailSubmitButton;
	}
	
	/**
	 * These two static helpers forward to the private send methods, so a click listener can
	 * trigger a request using only an activity reference.
	 */
	public static void requestEmailCode(ForgetPasswordActivity activity, String account) {
		activity.sendEmailCode(account);
	}
	
	public static void requestPhoneCode(ForgetPasswordActivity activity, String account) {
		activity.sendPhoneCode(account);
	}

	/**
	 * Only delegates to BaseActivity; the countdown timer is not cancelled here and keeps updating
	 * the label while the screen is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
