/*
 * Loads one type of activity entries page by page from an HTTP list API and shows them in a
 * pull-to-refresh list. Pull to refresh, switchType and reaching the last item all call loadData,
 * which sends a GET for pageNo with 15 entries per page. SpecialListCallback parses the reply on a
 * background thread and posts it to handler, which replaces or extends activityList on the main
 * thread. pageNo and the flags refreshing, firstLoad and noMoreData are shared by these paths:
 * each entry point sets them before calling loadData, and the reply path updates them.
 */
package com.beldevo.client.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.MainActivity;
import app.adapter.ActivityInfoAdapter;
import com.beldevo.client.entity.ActivityInfo;
import app.json.EntityJsonParser;
import app.util.ClickUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialListFragment extends  BaseFragment{
	private int type;
	private HttpHandler<?> httpHandler;
	@ViewInject(R.id.index_list)
	private PullToRefreshListView listView;
	private ActivityInfoAdapter adapter;
	@ViewInject(R.id.process_layout)
	private View processLayout;
	private List<ActivityInfo> activityList=new ArrayList<ActivityInfo>();
	/**
	 * Set once a page returns fewer than 15 entries; loadData then shows the last_page toast
	 * instead of sending a request, until a refresh or switchType clears it.
	 */
	private boolean noMoreData=false;
	/**
	 * While true, the next successful page replaces activityList instead of being appended to it;
	 * it starts true so the first page does too.
	 */
	private boolean refreshing = true;
	private boolean firstLoad = true;
	private int pageNo = 1;
	private boolean needReload = false;
	private View rootView;
	
	/**
	 * The type is kept in a field and in the fragment's arguments Bundle.
	 */
	public static SpecialListFragment newInstance(int type) {
		// The arguments Bundle is what survives when the system re-creates the fragment through
		// its no-argument constructor, so onCreateView reads the type back from it.
		SpecialListFragment f = new SpecialListFragment();
		f.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.a_speciallist_frag, null);
		ViewUtils.inject(this, rootView);
		if (getArguments() != null) {
			type = getArguments().getInt("type", type);
		}
		// The host must be a MainActivity; with a netState of -1 no first request is sent here,
		// and the view is returned either way.
		if (((MainActivity) getActivity()).application.netState!=-1) {
			loadData();
		}

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		
		}
	
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		View footView = inflater.inflate(R.layout.list_footview, null);
		// The footer is added before the adapter is set, which older ListView versions require;
		// its data is null, so tapping it finds no item and opens nothing.
		listView.getRefreshableView().addFooterView(footView,
				null, true);
		adapter = new ActivityInfoAdapter(getActivity(), activityList,
				R.layout.link_activity_item,0,type);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull to refresh starts over at page 1 and clears noMoreData so the request is
				// really sent; refreshing makes the reply replace the list.
				pageNo = 1;
				refreshing = true;
				noMoreData = false;
				loadData();
			}

		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Each time the last row shows, the next page is requested; for example, after
				// page 3 returned 9 entries, this moves to page 4 and loadData only shows the
				// last_page toast.
				pageNo++;
				loadData();
			}
		});
		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	@OnItemClick(R.id.index_list)
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, long id) {
		if (ClickUtils.isFastClick()){
			return;
		}else{
			YoYo.with(Techniques.Pulse)
			.duration(300)
			.playOn(view);
			// The 300 ms delay matches the pulse length, so the animation plays before the browser
			// opens.
			runDelayed(300, new Runnable() {
				
				@Override
				public void run() {
					ActivityInfo info = (ActivityInfo) parent.getItemAtPosition(position);
					if (info != null) {
						// Type 0 entries open a fixed detail page address with the entry's acid
						// appended; other types open the entry's own acurl. Both pass the title
						// and picture for sharing.
						if(type==0){
						startActivity(new Intent(getActivity(),BrowserActivity.class).
								putExtra("share_title", info.getActitle()).
								putExtra("share_pic", info.getAcpicture2()).
								putExtra("show_share",true).
								putExtra("url", "http://m.retail-news.example/activity/ActivityDetail.aspx?id="+ info.getAcid()));
					}else{
						startActivity(new Intent(getActivity(),BrowserActivity.class).
								putExtra("share_title", info.getActitle()).
								putExtra("share_pic", info.getAcpicture2()).
								putExtra("show_share",true).
								putExtra("url", info.getAcurl()));
					}
					}
				}
			});
		}
	}
	
	/**
	 * Resets the paging state to a fresh first load of page 1, shows the progress layout and also
	 * writes the new type into the arguments Bundle, so a re-created fragment keeps it.
	 */
	public void switchType(int type){
		if(type>=0||type<=2){
		this.processLayout.setVisibility(View.VISIBLE);
		this.firstLoad = true;
		this.pageNo =1;
		this.refreshing = true;
		this.noMoreData = false;
		this.needReload = false;
		this.type = type;
		if (getArguments() != null) {
			getArguments().putInt("type", type);
		}
		loadData();
	}
	}

	/**
	 * onLoadStart runs only after the first load has finished. The query carries pageNo, a page
	 * size of 15 and the type; for example, type 1 on page 2 sends pageNo=2, pageSize=15, type=1.
	 */
	private void loadData() {
		if (!firstLoad) {
			onLoadStart();
		}
		if(type>=0||type<=2){
		needReload = false;
	if(noMoreData){
		showToast(R.string.last_page);
	}else{
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageNo", pageNo + "");
			params.addQueryStringParameter("pageSize", 15 + "");
			params.addQueryStringParameter("type", type+"");
			http.send(HttpRequest.HttpMethod.GET,
					"http://api.retail-news.example/api/portal/ActivityInfoList", params,new SpecialListCallback());
		}
	}
		}
	
	class SpecialListCallback extends RequestCallBack<String>{

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// The handler's case for code 1 handles failures and error messages.
			handler.obtainMessage(1,arg1).sendToTarget();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			Log.i("info", response.result);
			// Parsing happens off the main thread; results go back only as handler messages, so
			// nothing here touches views.
			runInBackground(new Runnable() {

	            @Override
	            public void run() {
	                try {
	                    JSONObject result = new JSONObject(response.result);
	                    String errorMsg = EntityJsonParser.getErrorMessage(result);
	                    if ("".equals(errorMsg)) {
	                        List<ActivityInfo> infos = EntityJsonParser.parseActivityInfoList(result);
	                    	handler.obtainMessage(0,infos).sendToTarget();
	    					// A short page marks the end: 7 entries set noMoreData, while a page
	    					// of exactly 15 leaves it unset, so one more request is sent.
	    					if(infos.size()<15){
	    					noMoreData=true;	
	    					}
	                    } else {
	                        // 错误信息
	                        handler.obtainMessage(1,errorMsg).sendToTarget();
	                    }
	                } catch (JSONException e) {
	                	// getResources is only called while the fragment is attached; otherwise an
	                	// empty message is posted, for which handler shows no toast.
	                	handler.obtainMessage(1,isAdded()?getResources().getString(R.string.parse_json_error):"").sendToTarget();
	                }
	            }
	        });
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (refreshing) {
					activityList.clear();
					refreshing=false;
				}
				activityList.addAll((List<ActivityInfo>)msg.obj);
				adapter.notifyDataSetChanged();
				// Only page 1 ends the pull-to-refresh animation and scrolls back to the top, so
				// appended pages leave the scroll position alone.
				if (pageNo == 1) {
					listView.onRefreshComplete();
					listView.getRefreshableView().smoothScrollToPosition(0);
				}
				if (firstLoad) {
					firstLoad = false;
					processLayout.setVisibility(View.GONE);
				}

				break;
			case 1:
				// Any error ends the refresh animation and hides the progress layout; the toast is
				// skipped when the fragment is detached or the text is empty.
				listView.onRefreshComplete();
				processLayout.setVisibility(View.GONE);
				if (isAdded() && msg.obj != null && !"".equals(msg.obj)) {
					Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
		};
	};

    @Override
    public void onHiddenChanged(boolean hidden){
    	super.onHiddenChanged(hidden);
    }

	
}
