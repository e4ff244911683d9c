/*
 * Shows a paged list of friends for the user id passed in the launching intent, fetching 15
 * entries per GET request. Pull-to-refresh and the refresh button restart at page 1, and reaching
 * the last visible item asks for the next page. The callback parses the JSON on a background
 * thread and hands the result to the main-thread handler: message 0 carries a friend list and
 * message 1 carries error text. The fields pageNo, loading, refreshing and noMoreData are shared
 * by the listeners, the callback and the handler to keep requests in order and to decide whether
 * to replace or append.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.FriendAdapter2;
import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.StringUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FansAndFollowActivity extends BaseActivity 
{ 
	private int listOffset; 
	private String userId; 
	/**
	 * Set when a page returns fewer than 15 entries; it blocks every further request until a
	 * refresh resets it.
	 */
	private boolean noMoreData = false; // 没有更多了 
	/**
	 * Starts true so the first successful response replaces the list, just as a pull-to-refresh
	 * does.
	 */
	private boolean refreshing = true; // 下拉刷新 
	/**
	 * The progress layout is hidden on the first successful load only; after that only failures
	 * hide it again.
	 */
	private boolean showProcess = true; 
	/**
	 * True while a request is in flight, so last-item events cannot start overlapping page loads.
	 */
	private boolean loading = false; 
	
	private List<Friend> friends = new ArrayList<Friend>(); 
	/**
	 * One-based page index; it is raised before a next-page request and lowered again on failure.
	 */
	private int pageNo = 1; 
	
	@ViewInject(R.id.index_list) 
	private PullToRefreshListView refreshListView; 
	private FriendAdapter2 adapter; 
	
	@ViewInject(R.id.layout_no_net) 
	private View noNetLayout; 
	
	@ViewInject(R.id.process_layout) 
	private View processLayout; 
	
	@ViewInject(R.id.layout_no_attention) 
	private View noAttentionLayout; 
	
	/**
	 * Runs on the main thread so the list and views are only touched there; what 0 means data and
	 * what 1 means error text.
	 */
	private Handler handler = new Handler() 
	{ 
		public void handleMessage(Message msg) 
		{ 
			switch (msg.what) { 
				case 0: 
					loading = false; 
					// On a refresh the old entries are dropped before the new page is appended;
					// otherwise a page of 15 is added after the existing rows.
					if (refreshing) { 
						friends.clear(); 
						refreshing = false; 
					} 
					friends.addAll((List)msg.obj); 
					adapter.notifyDataSetChanged(); 
					
					if (friends.size()==0) { 
						noAttentionLayout.setVisibility(View.VISIBLE); 
					} else { 
						noAttentionLayout.setVisibility(View.GONE); 
					} 
					
					// Only a page-1 response ends the pull indicator and scrolls to the top, so
					// later pages keep the reader's position.
					if (pageNo==1) { 
						refreshListView.onRefreshComplete(); 
						refreshListView.getRefreshableView().smoothScrollToPosition(0); 
					} 
					
					if (showProcess) { 
						showProcess = false; 
						processLayout.setVisibility(View.GONE); 
					} 
					break; 
				case 1: 
					loading = false; 
					// Undoes the earlier increment: a failed page 3 leaves pageNo at 2, so the
					// next last-item event asks for page 3 again.
					if (pageNo>1) { 
						pageNo--; 
					} 
					refreshListView.onRefreshComplete(); 
					processLayout.setVisibility(View.GONE); 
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
		setContentView(R.layout.link_fans_follow); 
		
		userId = getIntent().getStringExtra("userid"); 
		
		if (StringUtils.isEmpty(userId)) 
		{ 
			back(null); 
		} 
		
		// Injection has to come before initList, because initList uses refreshListView.
		ViewUtils.inject(this); 
		
		initList(); 
		
		requestFollowList(); 
	} 
	
	private void initList() 
	{ 
		// The adapter is given the same friends list the handler mutates, so notifyDataSetChanged
		// is enough to show new rows.
		adapter = new FriendAdapter2(this, friends, R.layout.link_attention_item, R.drawable.head); 
		
		refreshListView.setAdapter(adapter); 
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
		{ 
			@Override 
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{ 
				pageNo = 1; 
				refreshing = true; 
				noMoreData = false; 
				requestFollowList(); 
			} 
		}); 
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() 
		{ 
			@Override 
			public void onLastItemVisible() 
			{ 
				// A page is only advanced when no request is running and the end has not been
				// reached.
				if (loading || noMoreData) { 
					return; 
				} 
				pageNo++; 
				requestFollowList(); 
			} 
		}); 
		
		refreshListView.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER); 
	} 
	
	@OnItemClick({ R.id.index_list }) 
	public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) 
	{ 
		// Ignores rapid repeat taps; the delayed runnable opens the detail screen after the 300 ms
		// pulse has played.
		if (ClickUtils.isFastClick()) { 
			return; 
		} 
		com.daimajia.androidanimations.library.YoYo.with(Techniques.Pulse).duration(300L).playOn(view); 
		postDelayed(300, new Runnable() 
		{ 
			public void run() 
			{ 
				// The item is read through the adapter view at the tapped position, and its uid is
				// passed on as the "id" extra.
				Friend friend = (Friend)parent.getItemAtPosition(position); 
				Intent intent = new Intent(FansAndFollowActivity.this, AuthorDetailActivity.class); 
				intent.putExtra("id", friend.getUid()); 
				startActivity(intent); 
			} 
		}); 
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
	
	@OnClick(R.id.intercept) 
	public void intercept(View sender) {} 
	
	private void requestFollowList() 
	{ 
		// Once the end is reached, the call does nothing and loading stays false.
		if (noMoreData) { 
			return; 
		} 
		loading = true; 
		HttpUtils httpUtils = new HttpUtils(); 
		// A zero expiry keeps the library cache from returning an earlier page for the same query.
		httpUtils.configCurrentHttpCacheExpiry(0L); 
		httpUtils.configCookieStore(null); 
		
		RequestParams params = new RequestParams(); 
		params.addQueryStringParameter("pageNo", pageNo+""); 
		// The page size must stay in step with the check of fewer than 15 entries that sets
		// noMoreData.
		params.addQueryStringParameter("pageSize", 15+""); 
		params.addQueryStringParameter("userid", userId); 
		
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retail.example/api/retail/GuanZhuList", params, new FollowListCallback()); 
	} 
	
	@OnClick(R.id.refresh) 
	public void refresh(View sender) 
	{ 
		// Handler for the no-network layout: hides that layout, shows progress and reloads from
		// page 1.
		noNetLayout.setVisibility(View.GONE); 
		
		if (processLayout!=null) { 
			processLayout.setVisibility(View.VISIBLE); 
		} 
		pageNo = 1; 
		refreshing = true; 
		noMoreData = false; 
		requestFollowList(); 
	} 
	
	public class FollowListCallback extends RequestCallBack<String> 
	{ 
		@Override 
		public void onFailure(HttpException error, String msg) 
		{ 
			// Same rollback as handler case 1, and the no-network layout is shown so the user can
			// retry.
			loading = false; 
			if (pageNo>1) { 
				pageNo--; 
			} 
			refreshListView.onRefreshComplete(); 
			processLayout.setVisibility(View.GONE); 
			noNetLayout.setVisibility(View.VISIBLE); 
		} 
		
		@Override 
		public void onSuccess(final ResponseInfo<String> info) 
		{ 
			noNetLayout.setVisibility(View.GONE); 
			// The JSON is parsed off the main thread; results only reach the views through the
			// handler.
			runInBackground(new Runnable() 
			{ 
				@Override 
				public void run() 
				{ 
					try 
					{ 
						JSONObject jsonObject = new JSONObject(info.result); 
						String error = EntityJsonParser.getErrorMessage(jsonObject); 
						// An empty error message from the parser counts as success.
						if ("".equals(error)) { 
							List<Friend> result = EntityJsonParser.parseFriendList(jsonObject); 
							handler.obtainMessage(0, result).sendToTarget(); 
							// A short page marks the end of the data, e.g. 9 results means no
							// further requests until a refresh.
							if (result.size()<15) { 
								noMoreData = true; 
							} 
						} else { 
							handler.obtainMessage(1, error).sendToTarget(); 
						} 
					} catch (JSONException e) { 
						handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget(); 
					} 
				} 
			}); 
		} 
	} 
}
