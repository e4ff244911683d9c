/*
 * Shows a paged list of baoliao entries fetched from a web API, with pull-to-refresh and loading
 * of the next page when the last row becomes visible. Each HTTP callback parses its JSON on a
 * background thread and posts a coded message to the main-thread handler, which alone changes the
 * shared list, adapter and views. The flags loading, noMoreData and clearOnLoad, with pageNo, tie
 * the listeners, loadBaoliaoPage and the handler together. Login state comes from the first User
 * row in the local database, read on create and again after a successful login. A follow toggle
 * for the author posts to a second endpoint.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.json.EntityJsonParser;
import app.adapter.BaoliaoMainAdapter;
import app.util.ClickUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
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
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.Author;
import com.beldevo.client.entity.Baoliao;
import com.beldevo.client.entity.User;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoliaoAllListActivity extends BaseBDMDActivity {

	@ViewInject(R.id.index_list)
	private PullToRefreshListView listView;
	
	
	/**
	 * True until the first page arrives; the handler then hides processLayout once and clears the
	 * flag.
	 */
	private boolean loading = true;
	/**
	 * Set once a page returns fewer than 15 items; while set, loadBaoliaoPage does nothing. Only
	 * pull-to-refresh clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Makes the next page replace the list instead of being appended to it. It starts true so that
	 * the first load also replaces.
	 */
	private boolean clearOnLoad = true;
	private int pageNo = 1;
	private int selectedIndex = 0;

	/**
	 * Backing list shared with the adapter; it is changed only in the handler on the main thread.
	 */
	private List<Baoliao> baoliaoList = new ArrayList<Baoliao>();

	private BaoliaoMainAdapter adapter;

	@ViewInject(R.id.process_layout)
	private View processLayout;

	// 0: page loaded, 1: error (closes the screen), 2: server message, 3: attention state changed
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				// Unchecked cast; the object is the list posted by BaoliaoListCallback.
				List<Baoliao> pageData = (List<Baoliao>) msg.obj;
				if (clearOnLoad) {
					baoliaoList.clear();
					clearOnLoad = false;
				}
				baoliaoList.addAll(pageData);
				adapter.notifyDataSetChanged();
				// Only page 1 ends the refresh indicator and scrolls to the top; later pages
				// append without moving the list.
				if (pageNo == 1) {
					listView.onRefreshComplete();
					listView.getRefreshableView().smoothScrollToPosition(0);
				}

				if (loading) {
					loading = false;
					processLayout.setVisibility(View.GONE);
				}
				break;

			case 1:
				String error = msg.obj.toString();
				showToast(error);
				back(null);
				break;
			case 2:
				showToast(msg.obj.toString());
				break;
			case 3:
				// The object is the type that was sent, "0" or "1", and the new state is its
				// inverse. For example, sending 0 while not following gives 1 after success, so
				// the text becomes "已关注" and is shown selected.
				int ISAttention = Integer.parseInt(msg.obj.toString());
				if (ISAttention == 0) {
					ISAttention = 1;
				} else {
					ISAttention = 0;
				}
				author.setIsfriend(ISAttention);
				if (ISAttention == 0) {
					attentionText.setText("关注");
					attentionText.setSelected(false);
				} else {
					attentionText.setText("已关注");
					attentionText.setSelected(true);
				}
				break;
			default:
			}

		};
	};
	@ViewInject(R.id.top_bar_user_info)
	private LinearLayout userInfoLayout;
	private Animation showAnimation;
	private Animation hideAnimation;
	private int pageCount;
private Author author;
	@ViewInject(R.id.attention)
	private TextView attentionText;

	private DbUtils dbUtils;
	private User currentUser;
	private View headerView;
	private ActionButton actionButton;

	private void initAnimations() {
		// Slides in from one own-height below to rest; the hide animation runs the reverse. Each
		// takes 300 ms.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showAnimation.setDuration(300);

		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		hideAnimation.setDuration(300);
	}

	private void initHeaderEntry() {
		LinearLayout layout_baoliao = (LinearLayout) headerView
				.findViewById(R.id.layout_baoliao);
		layout_baoliao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user opens BaoliaoMainListActivity. Otherwise login is started with
				// REQUEST_LOGIN, and an OK result reloads currentUser in onActivityResult.
				if (currentUser != null) {
					Intent intent = new Intent(BaoliaoAllListActivity.this,
							BaoliaoMainListActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(BaoliaoAllListActivity.this,
							LoginAndRegisterActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN);

				}
			}
		});

	}

	private void initListView() {
		headerView = LayoutInflater.from(this).inflate(R.layout.baoliao_head,
				null);
		// The header is added before setAdapter, as older ListView versions require.
		listView.getRefreshableView().addHeaderView(headerView, null, true);
		initHeaderEntry();
		adapter = new BaoliaoMainAdapter(this, baoliaoList,
				R.layout.link_baoliao_item, 0, 1);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh restarts at page 1, marks the list for replacement, and clears
				// noMoreData so the load is not skipped.
				pageNo = 1;
				clearOnLoad = true;
				noMoreData = false;
				loadBaoliaoPage();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The page number rises before the request, so the callback's page matches the one
				// that was asked for.
				pageNo++;
				loadBaoliaoPage();

			}
		});
		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * Request codes for startActivityForResult; attentionClick also uses 137, which
	 * onActivityResult handles like REQUEST_LOGIN.
	 */
	public static final int REQUEST_BAOLIAO_MAIN = 0x84;
	public static final int REQUEST_LOGIN = 0x85;
	public View.OnClickListener fabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Acts only when nobody is logged in; a logged-in click does nothing here.
			if (currentUser == null) {
				Intent intent = new Intent(BaoliaoAllListActivity.this,
						LoginAndRegisterActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
				return;
			}
		}
	};

	private void initActionButton() {

		actionButton = (ActionButton) findViewById(R.id.fab_activity_action_button);
		actionButton.setType(ActionButton.Type.DEFAULT);
		actionButton.setImageResource(R.drawable.baoliao_btn);
		actionButton.setSize(60);
		actionButton.setImageSize(60);
		actionButton.setRippleEffectEnabled(true);
		actionButton.setOnClickListener(fabClickListener);

	}

	private void loadBaoliaoPage() {
		if (noMoreData) {
			return;
		}
		String url = "http://newapi.storefront.example/api/storefront/BaoLiaoList";
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 sends every request to the network; no cookie store is attached.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configCookieStore(null);
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("pageNo", pageNo + "");
		// The page size of 15 must match the threshold in BaoliaoListCallback that detects the
		// last page.
		requestParams.addQueryStringParameter("pageSize", "15");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, requestParams,
				new BaoliaoListCallback());
	}

	public class BaoliaoListCallback extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			// Transport failure uses code 1, which shows the message and closes the screen.
			handler.obtainMessage(1, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			// Parsing runs off the main thread; results return only through the handler.
			runInBackground(new Runnable() {
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject(response.result);
						String error = EntityJsonParser
								.getErrorMessage(jsonObject);
						if ("".equals(error)) {
							List<Baoliao> tpCurriculas = EntityJsonParser
									.parseBaoliaoList(jsonObject);
							handler.obtainMessage(0, tpCurriculas)
									.sendToTarget();
							// A short page is the last one. For example, 7 items on page 3 sets
							// noMoreData, and later scrolls send no request.
							if (tpCurriculas.size() < 15) {
								noMoreData = true;
							}
						} else {
							handler.obtainMessage(1, error).sendToTarget();
						}
					} catch (JSONException e) {
						// Malformed JSON is treated like a server error and closes the screen.
						handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}
	}

	
	public void openBaoliaoDetail(int id) {
		Intent intent = new Intent(BaoliaoAllListActivity.this,
				BaoliaoDetailActivity.class).putExtra("id", id);
		startActivity(intent);
	}
	public void shareBaoliao(String title,int id)
	{
		String sharelink= "http://m.storefront.example/bbs/show.aspx?id="+id;
		shareContent(this,title,sharelink,1,"",title);
	}
	@OnClick(R.id.attention)
	public void attentionClick(View v) {
		// Rapid repeated taps are ignored.
		if (ClickUtils.isFastClick()) {
			return;
		}
		if (currentUser == null) {
			showToast(getResources().getString(R.string.login_attention));
			Intent intent = new Intent(this, LoginAndRegisterActivity.class)
					.putExtra("tag", 0);
			startActivityForResult(intent, 137);

			return;
		}
		if (author == null) {
			return;
		}
		String url = "http://newapi.storefront.example/api/storefront/GuanZhu";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configCookieStore(null);
		RequestParams requestParams = new RequestParams();
		// Type is 1 when the text is selected (already following) and 0 otherwise, so the server
		// receives the current state.
		int ISAttention = 0;
		if (attentionText.isSelected()) {
			ISAttention = 1;
		}
		requestParams.addBodyParameter("type", ISAttention + "");
		requestParams.addBodyParameter("userid", currentUser.getUserid() + "");
		requestParams.addBodyParameter("friendid", author.getUserid() + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new GuanZhuCallback(ISAttention));
		
	}

	public class GuanZhuCallback extends RequestCallBack<String> {
		private int selected;

		public GuanZhuCallback(int selected) {
			// Keeps the type that was sent, so that success can flip it in handler code 3.
			this.selected = selected;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			handler.obtainMessage(1, msg).sendToTarget();
		}

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			runInBackground(new Runnable() {
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject(response.result);
						String error = EntityJsonParser
								.getErrorMessage(jsonObject);
						if ("".equals(error)) {
							// The server message is toasted first (code 2), then code 3 flips the
							// follow state.
							String msg = EntityJsonParser.getMsg(jsonObject);
							handler.obtainMessage(2, msg).sendToTarget();
							handler.obtainMessage(3,
									"" + selected)
									.sendToTarget();
						} else {
							// A non-empty server error uses code 1, which also finishes the
							// activity.
							handler.obtainMessage(1, error).sendToTarget();
						}
					} catch (JSONException e) {
						handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
					}
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through back() so the screen closes with the same animation as the top-bar
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick(R.id.top_bar_back)
	public void back(View v) {
		finishWithAnim();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the main baoliao screen opens it again.
		if(requestCode == REQUEST_BAOLIAO_MAIN)
		{
		if(resultCode == RESULT_OK)
		{
			Intent intent = new Intent(BaoliaoAllListActivity.this, BaoliaoMainListActivity.class);
			startActivity(intent);
		}
		}
		else if(requestCode == REQUEST_LOGIN || requestCode == 137)
		{
		if(resultCode == RESULT_OK)
		{
			try {
				// Reloads the user after login; on a DbException currentUser keeps its old value.
				currentUser = dbUtils.findFirst(User.class);

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		}
	}

	@OnClick(R.id.news_transparent)
	public void intercept(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_all_baoliao_list);
		ViewUtils.inject(this);
		// daoConfig comes from the base activity.
		dbUtils = DbUtils.create(daoConfig);
		try {
			currentUser = dbUtils.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		 // Views are injected first, and the adapter is built before the first load, because
		 // handler case 0 uses both.
		 initActionButton();
		initListView();
		loadBaoliaoPage();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Drops pending messages so that late callbacks cannot touch views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
