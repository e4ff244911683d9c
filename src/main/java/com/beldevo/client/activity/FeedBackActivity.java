/*
 * Collects feedback text and an optional contact and submits both as POST body parameters. The
 * send button's background tracks whether any content has been typed. The response is parsed on a
 * background thread and passed to the main-thread handler: message 2 shows a success toast and
 * closes the screen, and message 3 shows error text. The progress layout is shown while a request
 * runs.
 */
package com.beldevo.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class FeedBackActivity extends BaseActivity 
{ 
	@ViewInject(R.id.content) 
	private EditText contentInput; 
	
	@ViewInject(R.id.contact) 
	private EditText contactInput; 
	
	@ViewInject(R.id.process_layout) 
	private View processLayout; 
	
	@ViewInject(R.id.send) 
	private Button sendButton; 
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Progress is hidden before either outcome is handled.
			processLayout.setVisibility(View.GONE);

			switch (msg.what) {
				case 2:
					showToast(msg.obj.toString());
					back(null);
					break;
				case 3:
					showToast(msg.obj.toString());
					break;
			}
		}
    };
	
	@OnClick(R.id.back) 
	public void back(View sender) 
	{ 
		finishWithAnim(); 
	} 
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.link_feedback); 
		ViewUtils.inject(this); 
		initTextWatcher(); 
	} 
	
	/**
	 * Only changes the button's look; send still checks for empty content itself.
	 */
	private void initTextWatcher() 
	{ 
		contentInput.addTextChangedListener(new TextWatcher() 
		{ 
			@Override 
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {} 
			@Override 
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {} 
			@Override 
			public void afterTextChanged(Editable sequence) 
			{ 
				if (sequence.length()>0) { 
					sendButton.setBackground(androidx.core.content.ContextCompat.getDrawable(FeedBackActivity.this, R.drawable.btn_blue_selector2)); 
				} else { 
					sendButton.setBackground(androidx.core.content.ContextCompat.getDrawable(FeedBackActivity.this, R.drawable.btn_bg_deep_grey)); 
				} 
			} 
		}); 
	} 
	
	@OnClick(R.id.send) 
	public void send(View sender) 
	{ 
		String contact = contactInput.getEditableText().toString(); 
		String content = contentInput.getEditableText().toString(); 
		
		// Empty content is rejected with a toast before any request is made.
		if (StringUtils.isEmpty(content)) 
		{ 
			showToast("内容不能为空"); 
			return; 
		} 
		
		processLayout.setVisibility(View.VISIBLE); 
		
		HttpUtils httpUtils = new HttpUtils(); 
		RequestParams params = new RequestParams(); 
		
		// The contact is sent even when it is empty.
		params.addBodyParameter("contact", contact); 
		params.addBodyParameter("content", content); 
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.retail.example/api/retail/feedback", params, new SubmitCallback()); 
	} 
	
	@OnClick(R.id.intercept) 
	public void intercept(View sender) {} 
	
	@Override 
	public void onDestroy()
	{ 
		// Pending messages are dropped so a late response does not show toasts or close an
		// activity that is already destroyed.
		handler.removeCallbacksAndMessages(null); 
		super.onDestroy(); 
	} 
	
	@Override 
	public void onPause() 
	{ 
		super.onPause(); 
	} 
	
	@Override 
	public void onResume() 
	{ 
		super.onResume(); 
	} 
	
	public class SubmitCallback extends RequestCallBack<String> 
	{ 
		@Override 
		public void onFailure(HttpException error, String msg) 
		{ 
			// A network failure takes the same path as a server-reported error, with the library's
			// message as text.
			handler.obtainMessage(3, msg).sendToTarget(); 
		} 
		
		@Override 
		public void onSuccess(final ResponseInfo<String> info) 
		{ 
			Log.i("info", info.result); 
			runInBackground(new Runnable() 
			{ 
				@Override 
				public void run() 
				{ 
					try 
					{ 
						JSONObject jsonObject = new JSONObject(info.result); 
						String error = EntityJsonParser.getErrorMessage(jsonObject); 
						// An empty error message means the server accepted the feedback.
						if ("".equals(error)) { 
							handler.obtainMessage(2, getResources().getString(R.string.feedback_success_tip)).sendToTarget(); 
						} else { 
							handler.obtainMessage(3, error).sendToTarget(); 
						} 
					} catch (JSONException e) { 
						handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget(); 
					} 
				} 
			}); 
		} 
	} 
}
