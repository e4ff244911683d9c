/*
 * Shows one channel's top news as a pull-to-refresh list that loads 15 items per page. requestNews
 * sends a GET with pageNo, pageSize and the publish time of the last loaded item. NewsListCallback
 * parses the reply in the background and posts the result to messageHandler. The handler appends
 * it to newsList and refreshes NewsAdapter. Pull-down, retry and channel switches all reset the
 * paging fields (pageNo, firstLoad, lastPubTime, lastPageReached) before requesting, so the next
 * result replaces the list instead of extending it. Tapping an item opens a detail screen chosen
 * by the item's content type.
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
import app.base.AppConfig;
import app.base.BaseFragment;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import app.adapter.NewsAdapter;
import com.beldevo.client.bean.ChannelItem;
import com.beldevo.client.bean.ChannelManage;
import app.json.EntityJsonParser;
import com.beldevo.client.entity.TopNews;
import app.util.ClickUtils;
import app.util.StringUtils;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻列表Fragment
 */

public class NewsFragment extends BaseFragment{

	private View rootView;
	/**
	 * These are the message codes messageHandler understands. NEWS_FLAG carries a parsed List of
	 * TopNews, MESSAGE_TOAST carries a String and REMOVE_ITEM carries an Integer position.
	 * NEWS_FLAG is also passed to NewsAdapter.
	 */
	private static final int NEWS_FLAG=0;
	private static final int MESSAGE_TOAST=1;
	private static final int REMOVE_ITEM=15;
	
	@ViewInject(R.id.index_list)
	private PullToRefreshListView pullToRefreshList;
	private NewsAdapter newsAdapter;
	
	@ViewInject(R.id.process_layout)
	private View processLayout;
	@ViewInject(R.id.layout_no_net)
	private View noNetLayout;
	

	/**
	 * Backing list shared with NewsAdapter; the shown code changes it only inside messageHandler
	 * and calls notifyDataSetChanged afterwards.
	 */
	private List<TopNews> newsList=new ArrayList<TopNews>();
	/**
	 * Set once a page comes back with fewer than 15 items; while it is true, requestNews shows a
	 * toast instead of sending.
	 */
	private boolean lastPageReached=false;
	/**
	 * When true, the next NEWS_FLAG result clears newsList before appending, so a reset replaces
	 * the content rather than adding to it.
	 */
	private boolean firstLoad=true;
	/**
	 * Tracks whether processLayout is showing; it starts true to match the initial layout, and
	 * each completion path hides the layout only once.
	 */
	private boolean processVisible=true;
	
	/**
	 * 1-based page index sent as pageNo; a value of 1 also makes messageHandler end the
	 * pull-refresh and scroll to the top.
	 */
	private int pageNo=1;
	
	private String channel;
	private boolean offline=false;
	
	private HttpHandler<?> requestHandler;
	
	//频道数据
	String channelIds;
	
	//分页参数
	private String lastPubTime="";
	
	/**
	 * Stores the channel directly on the field rather than in the arguments bundle; requestNews
	 * sends nothing while it is empty.
	 */
	public static NewsFragment newInstance(String channel){
		NewsFragment newsFragment=new NewsFragment();
		newsFragment.channel=channel;
        return newsFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//内容视图
		rootView= inflater.inflate(R.layout.a_searchppage_frag, null);
		ViewUtils.inject(this, rootView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//设置列表
		setupListView();
	}
	
	/**
	 * Joins the ids of the user's channels with "|", so ids 3, 7 and 9 give "3|7|9"; a null or
	 * empty channel list leaves channelIds as an empty string.
	 */
	private void buildChannelIds(){
		
		  ChannelManage channelManage = ChannelManage.getManage(LinkApplication.getApp().getSQLHelper());
		  
		  ArrayList<ChannelItem> userChannel = (ArrayList<ChannelItem>)channelManage.getUserChannel();
		
		  StringBuffer ids=new StringBuffer();
		  boolean isFirst=true;
		  if(userChannel!=null&&userChannel.size()>0){
			  for (ChannelItem cItem : userChannel){
				  if(isFirst){
					  ids.append(cItem.getId());
					  isFirst=false;
				  }else{
					  ids.append("|").append(cItem.getId());
				  }
			  }
		  }
		  
		  channelIds=ids.toString();
		  
	}
	
	
	/**
	 * Adds a footer with null data, binds NewsAdapter to newsList and hands it messageHandler so
	 * the adapter can post back, then wires pull-down refresh and scroll-to-end paging.
	 */
	private void setupListView(){
		View footView=LayoutInflater.from(getActivity()).inflate(R.layout.list_footview,null);
		ListView listView=pullToRefreshList.getRefreshableView();
		listView.addFooterView(footView,null,true);
		
		newsAdapter=new NewsAdapter(getActivity(), newsList, R.layout.link_topnews_item, NEWS_FLAG, messageHandler);
		
		pullToRefreshList.setAdapter(newsAdapter);
		
		// Pull-down resets all paging state and fetches page 1 again, so the result replaces the
		// list.
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				//重置
				pageNo=1;
				firstLoad=true;		
				lastPubTime="";
				
				lastPageReached=false;
				requestNews();
			}
		});
		
		pullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The page is advanced before the network check. While netState is not -1, a set
				// offline flag restarts from page 1 before requesting. When netState is -1,
				// nothing is sent, and unless offline is set the paging state is reset to page 1.
				pageNo++;
				if(((MainActivity)getActivity()).application.netState!=-1){
					if(offline){
						pageNo=1;
						firstLoad=true;
						lastPubTime="";
						lastPageReached=false;
					}
					requestNews();
				}else{
					if(!offline){
						pageNo=1;
						firstLoad=true;
						lastPubTime="";
						lastPageReached=false;
					}
				}
			}
		});
		
		pullToRefreshList.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}	
	
	/**
	 * A null or empty channel is ignored. Otherwise the overlay is shown and paging is reset, so
	 * the new channel's first page replaces the old list.
	 */
	public void changeChannel(String channel){
		if(!StringUtils.isEmpty(channel)){
			if(processLayout!=null)processLayout.setVisibility(View.VISIBLE);
			processVisible=true;
			//重置
			pageNo=1;
			firstLoad=true;
			lastPubTime="";
			lastPageReached=false;
			offline=false;
			
			this.channel=channel;
			requestNews();
		}
	}

	private void requestNews(){
		
		Log.e("首页1", "调用");
		// onLoadStart is called only when the overlay is not already showing.
		if(!processVisible)onLoadStart();
		
		if(!StringUtils.isEmpty(channel)){
			offline=false;
			
			// For example, if page 3 returned 9 items, lastPageReached is true, and scrolling to
			// the end only shows the last-page toast until something resets it.
			if(lastPageReached){
				showToast(R.string.last_page);
			}else{
				HttpUtils httpUtils =new HttpUtils();
				 RequestParams params=new RequestParams();
				 params.addQueryStringParameter("pageNo",""+pageNo);
				 // The 15 here must match the size check in NewsListCallback, which uses it to
				 // detect the last page.
				 params.addQueryStringParameter("pageSize","15");
				 
				 // lasttime is sent only after a page has loaded; it holds the publish time of the
				 // last item in newsList.
				 if(!StringUtils.isEmpty(lastPubTime))params.addQueryStringParameter("lasttime",""+lastPubTime);
				
				 Log.e("首页2", "正式调用"+ AppConfig.APP_SET);
				 
				requestHandler=httpUtils.send(HttpRequest.HttpMethod.GET,"http://newapi.retailnews.example/api/RetailNews/TopNewAds?appset="+AppConfig.APP_SET,params,new NewsListCallback());
			}
		}
		
	}
	
	/**
	 * Parsing runs through runInBackground, and results reach the list only via messageHandler, so
	 * newsList and the views are changed only by the handler.
	 */
	class NewsListCallback extends RequestCallBack<String>{
		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			 Log.i("info", arg0.result);
			 noNetLayout.setVisibility(View.GONE);
			 runInBackground(new Runnable(){
				@Override
				public void run() {
					try {
						
						Log.e("首页3", "返回");
						JSONObject json=new JSONObject(arg0.result);
						String errorMsg=EntityJsonParser.checkError(json);
						// checkError returns an empty string when the reply carries no error; any
						// other text is shown as a toast.
						if("".equals(errorMsg)){
							List<TopNews> list=EntityJsonParser.parseTopNews(json);
							messageHandler.obtainMessage(NEWS_FLAG,list).sendToTarget();
							// Fewer than 15 items marks the last page; this flag is set after the
							// list has already been posted.
							if(list.size()<15){
								lastPageReached=true;
							}
							Log.e("首页4", "结束返回");
						}else{
							messageHandler.obtainMessage(MESSAGE_TOAST,errorMsg).sendToTarget();
						}
						
				    }catch (JSONException e) {
				    	// isAdded guards getResources, which throws once the fragment is detached;
				    	// in that case the toast text is empty.
				    	messageHandler.obtainMessage(MESSAGE_TOAST, isAdded()?getResources().getString(R.string.parse_json_error):"").sendToTarget();
					}
				}
				 
			 });
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// Shows the retry layout, stops the pull spinner and hides the overlay if it is still
			// visible; paging state is left as it is, and tapping retry resets it.
			noNetLayout.setVisibility(View.VISIBLE);
			pullToRefreshList.onRefreshComplete();
			if(processVisible){
				processVisible=false;
				if(processLayout!=null)processLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}
	}

	@OnItemClick(R.id.index_list)
	public void onNewsItemClick(final AdapterView<?> parent, final View view, final int position, long id){
		// isFastClick drops rapid repeat taps; the 300 ms delay matches the pulse duration, so the
		// animation finishes before the new screen opens.
		if(!ClickUtils.isFastClick()){
			YoYo.with(Techniques.Pulse).duration(300L).playOn(view);
			runDelayed(300, new Runnable(){
				@Override
				public void run() {
					// The footer was added with null data, so tapping it yields null and opens
					// nothing.
					TopNews newsItem=(TopNews)parent.getItemAtPosition(position);
					if(newsItem!=null){
						// Dispatches by content type: gallery, video, special column and ad items
						// each get their own screen, and every other type opens
						// ArticleDetailActivity.
						if(newsItem.getCtype()==TopNews.EnumCtype.GALLERY.getValue()){
					 		//图集
							Intent intent=new Intent(getActivity(), PictureDetailActivity.class);
							intent.putExtra("id", newsItem.getId());
							intent.putExtra("title", newsItem.getTitle());
							intent.putExtra("time", newsItem.getPubTime());
							intent.putExtra("imgUrl", newsItem.getImageUrl());
							startActivity(intent);
					 	}else if(newsItem.getCtype()==TopNews.EnumCtype.VIDEO.getValue()){
					 		//视频
					 		Intent intent=new Intent(getActivity(),VideoDetailActivity.class);
					 		intent.putExtra("id", newsItem.getId());
					 		intent.putExtra("imgUrl", newsItem.getImageUrl());
							startActivity(intent);
					 	}else if(newsItem.getCtype()==TopNews.EnumCtype.SPECIALCOLUMN.getValue()){
					 		//跳转到专栏
					 		Intent intent=new Intent(getActivity(),SpecialColumnNewsDetailActivity.class);
					 		intent.putExtra("id", newsItem.getId());
					 		startActivity(intent);
					 	}else if(newsItem.getCtype()==TopNews.EnumCtype.ADV.getValue()){
					 		//直接跳转到广告链接
					 		Intent intent=new Intent(getActivity(),BrowserActivity.class);
					 		//如果是专题
					 		if("专题".equals(newsItem.getAdMemo())){
					 			// Ads whose memo marks them as a topic also get sharing enabled,
					 			// with the item title as the share title.
					 			intent.putExtra("show_share", true);
					 			intent.putExtra("share_title", newsItem.getTitle());
					 		}
							intent.putExtra("url",newsItem.getAdUrl() );
							startActivity(intent);
					 	}else{
					 		Intent intent=new Intent(getActivity(),ArticleDetailActivity.class);
							intent.putExtra("id", newsItem.getId());
							startActivity(intent);
					 	}
						
					}
				}
			});
		}
	}
	
	//点击重试
	@OnClick(R.id.layout_no_net)
	public void onRetryClick(View view){
		//重试
		noNetLayout.setVisibility(View.GONE);
		// Retry resets the same paging state as a channel switch and fetches page 1 with the
		// overlay shown.
		if(processLayout!=null)processLayout.setVisibility(View.VISIBLE);
		processVisible=true;
		
		//重置
		pageNo=1;
		firstLoad=true;
		lastPubTime="";
		lastPageReached=false;
		offline=false;
		
		requestNews();
	}
	
	/**
	 * Created as a field with the no-argument constructor, so it binds to the looper of the thread
	 * that constructs the fragment.
	 */
	private Handler messageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE_TOAST:
				// The toast needs an attached activity, but the refresh spinner and the overlay
				// are cleared either way.
				if(getActivity()!=null)Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				pullToRefreshList.onRefreshComplete();
				if(processVisible){
					processVisible=false;
					if(processLayout!=null)processLayout.setVisibility(View.GONE);
				}
				break;
			case NEWS_FLAG:
				// For example, after a pull-down firstLoad is true, so the old items are cleared
				// before page 1 is added; later pages are simply appended.
				if(firstLoad){
					newsList.clear();
					firstLoad=false;
				}
				newsList.addAll((List<TopNews>)msg.obj);
				if(newsList!=null&&newsList.size()>0){
					// Remembers the last item's publish time for the next lasttime parameter; if
					// the list is empty, the previous value stays.
					lastPubTime=newsList.get(newsList.size()-1).getPubTime();
				}
				newsAdapter.notifyDataSetChanged();
				// Only page 1 ends the pull-refresh and scrolls to the top; appended pages keep
				// the current scroll position.
				if(pageNo==1){
					pullToRefreshList.onRefreshComplete();
					pullToRefreshList.getRefreshableView().smoothScrollToPosition(0);
				}
				if(processVisible){
					processVisible=false;
					processLayout.setVisibility(View.GONE);
				}
				break;		
			case REMOVE_ITEM:
				int position=(Integer)msg.obj;
				// Out-of-range positions are ignored, but the adapter is still notified.
				if(position<newsList.size()){
					newsList.remove(position);
				}
				newsAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
}
