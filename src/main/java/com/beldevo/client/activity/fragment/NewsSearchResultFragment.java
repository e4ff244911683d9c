/*
 * Shows paged news search results for a keyword in a pull-to-refresh list and opens a detail
 * screen for a tapped item. loadNews sends a GET with pageNo, a page size of 15 and the keyword;
 * SearchCallBack parses the reply on a background thread and posts it to messageHandler, which
 * changes newsItems on the main thread. The paging flags are shared by the refresh, scroll-to-end,
 * search and retry entry points and by the handler, so each entry point sets them before it calls
 * loadNews. Reply code 0 brings matches, code 1 brings recommended items under a notice header,
 * and any other code brings a toast.
 */
package com.beldevo.client.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import app.adapter.NewsSearchAdapter;
import app.json.EntityJsonParser;
import com.beldevo.client.entity.SearchNews;
import app.util.ClickUtils;
import app.util.StringUtils;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds the keyword, the paging flags and the shared item list behind the search
 * result screen.
 */
public class NewsSearchResultFragment extends BaseFragment{
    
    /**
     * Set by newInstance or search; while it is empty, loadNews sends no request.
     */
    private String keyword;
    
    private View rootView;
    
    /**
     * Handle of the latest request, so that refresh, search and retry can cancel it before they
     * start a new one.
     */
    private HttpHandler<?> httpHandler;
    
    @ViewInject(R.id.index_list)
	private PullToRefreshListView listView;
    
    private NewsSearchAdapter adapter;
    
    @ViewInject(R.id.process_layout)
	private View processLayout;
    
    @ViewInject(R.id.layout_no_search)
	private View noResultLayout;
 	
 	@ViewInject(R.id.layout_no_net)
	private View noNetLayout;
    
    /**
     * The adapter is built over this same list, so messageHandler changes it in place and then
     * notifies the adapter.
     */
    private List<SearchNews> newsItems = new ArrayList<>();
    
    /**
     * Set when a page comes back with fewer than 15 items; loadNews then shows the last-page toast
     * instead of sending a request.
     */
    private boolean noMorePages = false;
    
    /**
     * When true, the next delivered page clears the list before adding; the handler then clears
     * the flag, so later pages are appended.
     */
    private boolean replaceOnLoad = true;
    
    /**
     * While true, the progress layout stays visible until the first page is delivered, and
     * loadNews does not call onLoadStart.
     */
    private boolean firstLoad = true;
    
    private int pageNo = 1;

    /**
     * Set when the end of the list is reached while netState is -1; the next end-of-list with a
     * connection starts over from page 1 and replaces the list.
     */
    private boolean resetOnNextLoad = false;
    
    /**
     * Header shown above recommendation results; a code 0 first page removes it again.
     */
    TextView emptyHeaderView = null;
    
    /**
     * The keyword is stored straight on the instance, and onCreateView uses it for the first load.
     */
    public static NewsSearchResultFragment newInstance(String keyword){
        NewsSearchResultFragment fragment = new NewsSearchResultFragment();
        fragment.keyword = keyword;
        return fragment;
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a_searchppage_frag, null);
        
        // Fills the @ViewInject fields and binds the @OnClick and @OnItemClick methods; every use
        // of listView and the layouts depends on this step.
        ViewUtils.inject(this,rootView);
    
        TextView emptyView = new TextView(getContext());
        emptyView.setLayoutParams(new  AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        emptyView.setText("\u6ca1\u6709\u641c\u7d22\u5230\u76f8\u5173\u65b0\u95fb\uff0c\u4e3a\u60a8\u63a8\u8350\uff1a");
        
        
        // When the application reports netState -1, no request is sent, and the list stays empty
        // until a refresh, a search or a retry.
        if(((SearchActivity)getActivity()).application.netState != -1)
            loadNews();
        
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the injected listView exists by the time the adapter and
        // listeners are attached here.
        initList();
    }
    
    private void initList(){
		adapter = new NewsSearchAdapter(getActivity() ,newsItems, R.layout.link_topnews_item,0);
		listView.setAdapter(adapter);
	    
	    // Pull-down refresh resets paging to page 1 in replace mode and cancels the pending
	    // request before it loads again.
	    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	        @Override
	        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	            pageNo =1;//总是从第一页开始加载
	            replaceOnLoad = true;
	            noMorePages = false;
                if(httpHandler != null)
                    httpHandler.cancel();
                if(((SearchActivity)getActivity()).application.netState != -1)
                    loadNews();
	        }
	    });
	    
	    listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
	        @Override
	        public void onLastItemVisible() {
	            // pageNo goes up before the network check. Example: on page 2 with netState -1,
	            // pageNo becomes 3, is reset to 1 and resetOnNextLoad is set; at the next
	            // end-of-list with a connection, pageNo becomes 2, is reset to 1, and page 1
	            // replaces the list.
	            pageNo = pageNo + 1;
	             
	            if(((SearchActivity)getActivity()).application.netState != -1){
    	             if(resetOnNextLoad){
    	                 pageNo =1;//总是从第一页开始加载
    	                 replaceOnLoad = true;
    	                 noMorePages = false;
    	             }
    	             
	                 loadNews();
	            }else{
	                 // Only the first end-of-list without a connection resets the state; repeated
	                 // ones leave it as it is.
	                 if(!resetOnNextLoad){
	                     pageNo =1;//总是从第一页开始加载
	                     replaceOnLoad = true;
	                     noMorePages = false;
	                     resetOnNextLoad = true;
	                 }
	            }
	        }
	    });    
	    listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
    
    /**
     * An empty keyword is ignored; otherwise the pending request is cancelled, the progress layout
     * is shown and all paging state is reset before the new load.
     */
    public void search(String keyword){
        if(!StringUtils.isEmpty(keyword)){
            if(httpHandler != null)
                httpHandler.cancel();
            if(processLayout!=null)
                processLayout.setVisibility(View.VISIBLE);
                
            firstLoad = true;
            pageNo =1;
            replaceOnLoad = true;
            noMorePages = false;
            resetOnNextLoad = false;
            this.keyword=keyword;
            loadNews();
        }
    }
    
    /**
     * pageNo has already been advanced by the caller, so when noMorePages is set the page number
     * still grows but no request is made. Example: page 1 returns 10 items, the end of the list is
     * reached, pageNo becomes 2, and only the toast appears.
     */
    private void loadNews(){
        if(!firstLoad){
            onLoadStart();
        }  
        
        if(!StringUtils.isEmpty(keyword)){
            // A real load attempt clears the pending reset, so a later end-of-list goes on paging
            // normally.
            resetOnNextLoad = false;
            
            if(noMorePages){
                showToast(R.string.last_page);
                return;
            }

            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("pageNo", ""+pageNo);
            // The short-page checks in SearchCallBack compare against this same value, 15.
            params.addQueryStringParameter("pageSize", "15");
            params.addQueryStringParameter("Key", keyword);
            
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.newsapp.example/Search/list", params, new SearchCallBack());                
        }
    }
    
    class SearchCallBack extends RequestCallBack<String>{

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
	       Log.i("info", response.result);				
		    // The reply is handled only while noNetLayout is still injected; a successful reply
		    // also hides the retry layout.
		    if(noNetLayout!=null){
				noNetLayout.setVisibility(View.GONE);
                // JSON is parsed off the main thread, and results come back to messageHandler as
                // message 0 for matches, -1 for recommendations and 1 for toast text.
                runInBackground(new Runnable(){
                    @Override
                    public void run() {
                        if (StringUtils.isEmpty(response.result)) {
						    messageHandler.obtainMessage(1, "\u641c\u7d22\u4e0d\u5230\u4efb\u4f55\u6570\u636e").sendToTarget();
						} else {
						    try {
						        JSONObject obj = new JSONObject(response.result);
						        int code = EntityJsonParser.getCode(obj);
						        
						        if(code==0){
						            List<SearchNews> pageItems = EntityJsonParser.parseSearchNews(obj);
						            
						            messageHandler.obtainMessage(0, pageItems).sendToTarget();
						            
						            // A full page of 15 may have more after it; 14 or fewer marks
						            // the end.
						            if(pageItems.size()<15){
						                noMorePages = true;
						            }
						        }else if(code==1){
						            List<SearchNews> pageItems = EntityJsonParser.parseSearchNews(obj);
						            
						            messageHandler.obtainMessage(-1, pageItems).sendToTarget();
						            
						            if(pageItems.size()<15){
						                noMorePages = true;
						            }
						        }else{
						            messageHandler.obtainMessage(1, "\u641c\u7d22\u4e0d\u5230\u4efb\u4f55\u6570\u636e").sendToTarget();
						        }
				                
						    } catch (JSONException e) {
						        // getResources is called only while the fragment is added;
						        // otherwise an empty toast text is sent.
						        messageHandler.obtainMessage(1, isAdded() ? getResources().getString(R.string.parse_json_error) : "").sendToTarget();
				            }
						}
                    }
                });
	        	return;
	        }	
		}

		@Override
		public void onFailure(HttpException error, String msg) {
				// Any request failure shows the retry layout, whose click calls onRetryClick.
				noNetLayout.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Runs on the thread that created the fragment, so list and view changes happen there, not on
     * the parsing thread.
     */
    private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:                 
			    if(replaceOnLoad){
			        newsItems.clear();
			        replaceOnLoad=false;
			    }
			    newsItems.addAll((List<SearchNews>)msg.obj);
			    adapter.notifyDataSetChanged();
			    if(newsItems.size()==0)
			        noResultLayout.setVisibility(View.VISIBLE);
			    else
			        noResultLayout.setVisibility(View.GONE);
			    
			    // pageNo 1 means a fresh load, so the refresh spinner stops and the list scrolls
			    // to the top; a header count above one is taken to mean the recommendation header
			    // is attached.
			    if(pageNo==1){
			        listView.onRefreshComplete();
			        listView.getRefreshableView().smoothScrollToPosition(0);
			        if(listView.getRefreshableView().getHeaderViewsCount()>1){
			            listView.getRefreshableView().removeHeaderView(emptyHeaderView);
			        }
			    }
			    
                // Only the first delivered page hides the progress layout that search and retry
                // show.
                if(firstLoad){
                    firstLoad = false;     
                    processLayout.setVisibility(View.GONE);
                }
			    break;
			// Same list handling as case 0, but the page holds recommendations instead of matches.
			case -1:
                // 无匹配结果，返回的是推荐内容，第一页时加上提示头
                if(replaceOnLoad){
                    newsItems.clear();
                    replaceOnLoad=false;
                }
                newsItems.addAll((List<SearchNews>)msg.obj);
                adapter.notifyDataSetChanged();
                if(newsItems.size()==0)
                    noResultLayout.setVisibility(View.VISIBLE);
                else
                    noResultLayout.setVisibility(View.GONE);
                
                if(pageNo==1){
                    listView.onRefreshComplete();
                    listView.getRefreshableView().smoothScrollToPosition(0);
                    // Adds the notice header only when it is not already present, so repeated
                    // first-page loads do not stack headers.
                    if(listView.getRefreshableView().getHeaderViewsCount()<=1){
                        emptyHeaderView = new TextView(getContext());
                        AbsListView.LayoutParams lp = new  AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                        
                        emptyHeaderView.setLayoutParams(lp);
                        // Padding is in pixels, 50 above and below; the text size of 16 is in
                        // scaled pixels.
                        emptyHeaderView.setPadding(0, 50, 0, 50);
                        emptyHeaderView.setTextColor(ContextCompat.getColor(getContext() , R.color.md_grey_600));
                        emptyHeaderView.setTextSize(16);
                        emptyHeaderView.setGravity(Gravity.CENTER);
                        emptyHeaderView.setText("\u62b1\u6b49\uff0c\u672a\u80fd\u627e\u5230\u60a8\u641c\u7d22\u7684\u65b0\u95fb\uff0c\u4e3a\u60a8\u63a8\u8350");
                        listView.getRefreshableView().addHeaderView(emptyHeaderView);
                    }
                }
                
                if(firstLoad){
                    firstLoad = false;     
                    processLayout.setVisibility(View.GONE);
                }
                break;
			// Failure text from parsing; it is skipped when the fragment is no longer attached to
			// an activity.
			case 1:					
				if (getActivity() != null)
					Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		}
    };
    
   
    @OnItemClick(R.id.index_list)
    public void openNewsDetail(final AdapterView<?> parent, final View view, final int position, long id) {
        // Fast repeated taps are ignored; the 300 ms delay lets the 300 ms pulse animation finish
        // before the next screen opens.
        if (!ClickUtils.isFastClick()) {
            YoYo.with(Techniques.Pulse).duration(300L).playOn(view);
            runDelayed(300,new Runnable(){
                @Override
                public void run() {
                    // Reading the item through the parent adapter takes the list header views into
                    // account, so position maps to the right item.
                    SearchNews sn = (SearchNews) parent.getItemAtPosition(position);
                    
                    
                    if (sn != null) {
                        
                        // The item type picks the detail screen; gallery and video also pass the
                        // image URL, and any unmatched type opens the article screen.
                        if(sn.getType()==SearchNews.EnumCtype.GALLERY.getValue()){
                            Intent intent = new Intent(getActivity(),PictureDetailActivity.class);
                            intent.putExtra("id", sn.getId());
                            intent.putExtra("title", sn.getTitle());
                            intent.putExtra("time", sn.getTime());
                            intent.putExtra("imgUrl", sn.getImageUrl());
                            startActivity(intent);
                        }else if(sn.getType()==SearchNews.EnumCtype.VIDEO.getValue()){
                            Intent intent = new Intent(getActivity(),VideoDetailActivity.class);
                            intent.putExtra("id", sn.getId());
                            intent.putExtra("imgUrl", sn.getImageUrl());
                            startActivity(intent);
                        }else if(sn.getType()==SearchNews.EnumCtype.SPECIALCOLUMN.getValue()){
                            Intent intent = new Intent(getActivity(),SpecialColumnNewsDetailActivity.class);
                            intent.putExtra("id", sn.getId());
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getActivity(),ArticleDetailActivity.class);
                            intent.putExtra("id", sn.getId());
                            startActivity(intent);                        
                        }
                                                
                    }
                }
            });
        }
    }
    
    /*
     * 重新加载搜索结果
     */
    @OnClick(R.id.layout_no_net)
	public void onRetryClick(View v) {
		// Resets the same state as search but keeps the current keyword, and it loads without
		// checking netState.
		noNetLayout.setVisibility(View.GONE);

		if(processLayout!=null)
            processLayout.setVisibility(View.VISIBLE);
            
        firstLoad = true;
        pageNo =1;
        replaceOnLoad = true;
        noMorePages = false;
        resetOnNextLoad = false;
        if(httpHandler != null)
            httpHandler.cancel();
        loadNews();		
	}


}
