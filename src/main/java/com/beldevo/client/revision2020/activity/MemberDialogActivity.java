/*
 * Shows a dialog-style screen telling the user they are not an enterprise member and lets them
 * apply by submitting company details. The "type" intent extra chooses one of two title texts and
 * is also sent with the application, inverted. Submit posts the four input fields asynchronously,
 * and ApplyCallback hands the response to runInBackground for parsing. The outcome comes back
 * through the handler, which shows a toast and closes the screen on success and on failure. Every
 * close path goes through the overridden finish, so the fade transition is always applied.
 */
package com.beldevo.client.revision2020.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import org.json.JSONObject;

import app.json.EntityJsonParser;

public class MemberDialogActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView titleView;
	@ViewInject(R.id.company_name)
	private EditText companyNameInput;
	@ViewInject(R.id.company_person)
	private EditText personInput;
	@ViewInject(R.id.company_pos)
	private EditText positionInput;
	@ViewInject(R.id.company_way)
	private EditText wayInput;
	
	/**
	 * Read in showNotMemberMessage from the intent extra "type", defaulting to 0; it picks the
	 * title text and, inverted, the submitted "type" field.
	 */
	private int type;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast("提交成功");
				finish();
				break;

			case 1:
				showToast("提交失败");
				finish();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_dialog_activity);
		ViewUtils.inject(this);
		showNotMemberMessage();
	}
	
	/**
	 * Lets ApplyCallback reach the handler, so results produced off the main thread are delivered
	 * through the handler instead of touching views directly.
	 */
	public static Handler getHandler(MemberDialogActivity context) {
		return context.handler;
	}
	
	private void showNotMemberMessage() {
		// Runs from onCreate after ViewUtils.inject, so titleView is already bound here.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			titleView.setText("对不起，您还不是企业会员，详情请咨询：\n13000000000\n或填写相关企业信息申请加入会员（需审核）");
		} else {
			titleView.setText("对不起，您还不是企业会员，5次查看联系方式机会已用完，详情请咨询：13100000000或填写相关企业信息申请加入会员（需审核）");
		}
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		// Back goes through the overridden finish, so it uses the same fade animation as cancel
		// and submit.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@OnClick(R.id.cancel)
	public void cancel(View target) {
		this.finish();
	}
	
	@OnClick(R.id.submit)
	public void submit(View target) {
		// Values are sent exactly as typed, including empty strings; nothing is validated before
		// posting.
		String name = companyNameInput.getEditableText().toString();
		String person = personInput.getEditableText().toString();
		String position = positionInput.getEditableText().toString();
		String way = wayInput.getEditableText().toString();
		HttpUtils httputils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("comname", name);
		params.addBodyParameter("duty", position);
		params.addBodyParameter("name", person);
		params.addBodyParameter("contact", way);
		// A type of 0 sends "1", and any other value sends "0"; for example, type 2 sends "0".
		params.addBodyParameter("type", type == 0 ? "1" : "0");
		httputils.send(HttpRequest.HttpMethod.POST, "http://newapi.retail-portal.example/api/portal/L_SouPu_Userapply",
				params, new ApplyCallback());
	}
	
	public class ApplyCallback extends RequestCallBack<String> {
		@Override
		public void onFailure(HttpException error, String msg) {
			getHandler(MemberDialogActivity.this).obtainMessage(1).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> info) {
			Log.i("info2", info.result);
			// Parsing is handed to runInBackground, and the result is reported only through
			// handler messages.
			MemberDialogActivity.this.runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(info.result);
						String errorMsg = EntityJsonParser.getErrorMessage(json);
						// An empty error message from EntityJsonParser counts as success; any
						// other text, or a JSON parse exception, sends failure message 1.
						if ("".equals(errorMsg)) {
							getHandler(MemberDialogActivity.this).obtainMessage(0).sendToTarget();
						} else {
							getHandler(MemberDialogActivity.this).obtainMessage(1).sendToTarget();
						}
					} catch (Exception e) {
						getHandler(MemberDialogActivity.this).obtainMessage(1).sendToTarget();
					}
				}
			});
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the fade pair replaces the default exit transition.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
}
