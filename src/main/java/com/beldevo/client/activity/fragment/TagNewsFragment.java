/*
 * Loads news items for one string tag type page by page from an HTTP article list API into a
 * pull-to-refresh list, and opens a detail screen chosen by each item's ctype when it is tapped.
 * Requests start from switchType, a pull to refresh, the last row becoming visible, or a tap on
 * the no-network layout. Each of these sets the paging flags and calls loadData, which sends a GET
 * handled by TagNewsCallback. The callback parses the reply on a background thread and posts it to
 * handler, which updates newsList on the main thread. Type "3" differs: it gets a header view, a
 * page size of 10 and only ever one page.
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import app.adapter.TagNewsAdapter;
import com.beldevo.client.entity.TagNews;
import com.beldevo.client.entity.TopNews;
import app.json.EntityJsonParser;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TagNewsFragment extends  BaseFragment{
	private String type;
	private HttpHandler<?> httpHandler;
	@ViewInject(R.id.index_list)
	private PullToRefreshListView listView;
	private TagNewsAdapter adapter;
	@ViewInject(R.id.process_layout)
	private View processLayout;
	/**
	 * Shown whenever a request fails, and hidden on the next successful reply or when tapped,
	 * which calls onReloadClick.
	 */
	@ViewInject(R.id.layout_no_net)
	private View noNetLayout;
	private List<TagNews> newsList=new ArrayList<TagNews>();
	private boolean noMoreData=false;
	private boolean refreshing = true;
	private boolean firstLoad = true;
	private int pageNo = 1;
	private boolean needReload = false;
	/**
	 * True from the moment a request is sent until handler gets its result or onFailure runs;
	 * while true, reaching the last row requests nothing.
	 */
	private boolean loading = false;
	private View rootView;
	
	public static TagNewsFragment newInstance(String type) {
		TagNewsFragment f = new TagNewsFragment();
		f.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.a_tagnews_frag, null);
		ViewUtils.inject(this, rootView);
		// The field wins when already set; the arguments are read only when it is null, as after
		// the system re-creates the fragment.
		if (type == null && getArguments() != null) {
			type = getArguments().getString("type");
		}
		// Nothing here sends a request; the first load comes from switchType or one of the list
		// and reload events.
		initViews();

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		}
	
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		// Only type "3" gets the hot-read header; like the footer it carries null data, so tapping
		// it opens nothing.
		if("3".equals(type)){
			View topView = inflater.inflate(R.layout.headview_hotread, null);
			listView.getRefreshableView().addHeaderView(topView,
					null, true);
		}
		View footView = inflater.inflate(R.layout.list_footview, null);
		listView.getRefreshableView().addFooterView(footView,
				null, true);
		adapter = new TagNewsAdapter(getActivity(), newsList,
				R.layout.link_topnews_item_for_main,0,type);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				refreshing = true;
				noMoreData = false;
				loadData();
			}

		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The page is raised before the network check, so with no network the number still
				// advances unless the reset below sets it back to 1. Nothing happens while a page is loading.
				if (loading) {
					return;
				}
				pageNo++;
				// The host must be a MainActivity; with a netState of -1 no request is sent.
				if(((MainActivity)getActivity()).application.netState!=-1){
					if(needReload){
						pageNo=1;
						refreshing = true;
						noMoreData = false;
					}
				loadData();
				}else{
					if (!needReload) {
						pageNo=1;
						refreshing = true;
						noMoreData = false;
					}
				}
			}
		});
		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);		
		}
	
	/**
	 * Types that StringUtils.isEmpty rejects are ignored. processLayout is checked because this
	 * may be called before the view is injected. The new type is kept only in the field, not in
	 * the arguments Bundle.
	 */
	public void switchType(String type){
		if(!StringUtils.isEmpty(type)){
			if(processLayout!=null){
				processLayout.setVisibility(View.VISIBLE);
			}
		this.firstLoad = true;
		this.pageNo =1;
		this.refreshing = true;
		this.noMoreData = false;
		this.needReload = false;
		this.type = type;
		loadData();
	}
	}

	/**
	 * onLoadStart runs only after the first load. The page size is 10 for type "3" and 15
	 * otherwise; for example, type "3" on page 2 returns before any request, so loading stays
	 * false.
	 */
	private void loadData() {
		if (!firstLoad) {
			onLoadStart();
		}
		// type "3" is loaded as a single page only
		if (StringUtils.isEmpty(type)||("3".equals(type)&&pageNo>1)) {
			return;
		}
		needReload = false;
		if(noMoreData){
			showToast(R.string.last_page);
		}else{
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("pageNo", pageNo + "");
			if ("3".equals(type)) {
				params.addQueryStringParameter("pageSize", 10 + "");
			} else {
				params.addQueryStringParameter("pageSize", 15 + "");
			}
			params.addQueryStringParameter("type", type);
			// loading is raised just before the send, and cleared in handler cases 0 and 1 and in
			// onFailure.
			loading = true;
			httpHandler = http.send(HttpRequest.HttpMethod.GET,
					"http://api.retail-news.example/api/portal/ArticleList", params,new TagNewsCallback());
		}
		
	}
	
	class TagNewsCallback extends RequestCallBack<String>{

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// Any request failure shows the no-network layout and ends the refresh; tapping it calls onReloadClick.
			loading = false;
			listView.onRefreshComplete();
			noNetLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			Log.i("info", response.result);
			// The no-network layout is hidden as soon as any reply arrives, even one that carries
			// a server error.
			noNetLayout.setVisibility(View.GONE);
			runInBackground(new Runnable() {

	            @Override
	            public void run() {
	                try {
	                    JSONObject result = new JSONObject(response.result);
	                    String errorMsg = EntityJsonParser.getErrorMessage(result);
	                    if ("".equals(errorMsg)) {
	                        List<TagNews> topNews = EntityJsonParser.parseTagNewsList(result);
	                    	handler.obtainMessage(0,topNews).sendToTarget();
	    					// A page with fewer than 15 items sets noMoreData, after which
	    					// loadData shows the last_page toast instead of requesting.
	    					if(topNews.size()<15){
	    					noMoreData=true;	
	    					}
	                    } else {
	                        // 错误信息
	                        handler.obtainMessage(1,errorMsg).sendToTarget();
	                    }
	                } catch (JSONException e) {
	                	// With the fragment detached, an empty string is posted instead of a
	                	// resource lookup.
	                	handler.obtainMessage(1,isAdded()?getResources().getString(R.string.parse_json_error):"").sendToTarget();
	                }
	            }
	        });
		}
	}
	
	/**
	 * Handles the reply on the main thread: code 0 carries a list of TagNews and code 1 an error
	 * text. Both clear loading so the next page can be requested.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading = false;
				if (refreshing) {
					newsList.clear();
					refreshing=false;
				}
				newsList.addAll((List<TagNews>)msg.obj);
				adapter.notifyDataSetChanged();
				// Only page 1 ends the refresh animation and scrolls to the top; appended pages
				// keep the scroll position.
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
				loading = false;
            	// Shows server and parse errors; the toast is skipped if the fragment is
            	// detached when the message arrives.
            	if (getActivity() != null) {
            		Toast.makeText(getActivity(),msg.obj.toString(), Toast.LENGTH_LONG).show(); 
            	}
				break;
			}
			
		};
	};

    
    /**
     * After the 300 ms pulse, the item is looked up by position and its ctype picks the screen.
     * Gallery items open PictureDetailActivity with the id, title, time and image; videos open
     * VideoDetailActivity with the id and image; special columns open
     * SpecialColumnNewsDetailActivity; any other ctype opens ArticleDetailActivity. The last two
     * receive the id only.
     */
    @OnItemClick(R.id.index_list)
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, long id) {
    	YoYo.with(Techniques.Pulse)
		.duration(300)
		.playOn(view);
		runDelayed(300, new Runnable() {
			
			@Override
			public void run() {
		    	TagNews news = (TagNews) parent.getItemAtPosition(position);
				if (news != null) {
					if (news.getCtype() == TopNews.EnumCtype.GALLERY.getValue()) {
						Intent intent = new Intent(getActivity(),
								PictureDetailActivity.class);
						intent.putExtra("id", news.getId());
						intent.putExtra("title", news.getTitle());
						intent.putExtra("time", news.getPubTime());
						intent.putExtra("imgUrl", news.getImageUrl());
						startActivity(intent);
					}else if(news.getCtype()==TopNews.EnumCtype.VIDEO.getValue()){
						Intent intent = new Intent(getActivity(),
								VideoDetailActivity.class);
						intent.putExtra("id", news.getId());
						intent.putExtra("imgUrl", news.getImageUrl());
						startActivity(intent);
					}else if(news.getCtype()==TopNews.EnumCtype.SPECIALCOLUMN.getValue()){
					    Intent intent = new Intent(getActivity(),
								SpecialColumnNewsDetailActivity.class);
						intent.putExtra("id", news.getId());
						startActivity(intent);
					}else {
					    Intent intent = new Intent(getActivity(),
								ArticleDetailActivity.class);
						intent.putExtra("id", news.getId());
						startActivity(intent);
					}
				}
		    }
	     });	
	}
    
    /**
     * Starts over as a first load of page 1 for the current type: the no-network layout is hidden
     * and the progress layout is shown until handler receives a page.
     */
    @OnClick(R.id.layout_no_net)
	public void onReloadClick(View v) {
    	this.noNetLayout.setVisibility(View.GONE);
		if (processLayout!=null) {
			processLayout.setVisibility(View.VISIBLE);
		}
		this.firstLoad = true;
		this.pageNo =1;
		this.refreshing = true;
		this.noMoreData = false;
		this.needReload = false;
		loadData();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }

	

}
