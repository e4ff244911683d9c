/*
 * Searches news by keyword, shows the results page by page in a pull-to-refresh list, and opens a
 * detail screen chosen by each item's type. requestPage sends a GET request with the page, a page
 * size of 15 and the keyword. NewsSearchCallback parses the response off the main thread and posts
 * one of three messages to handler. It sends what 0 for normal results, what -1 for results the
 * server marks with code 1, which also get a "not found" header notice, and what 1 for a text to
 * toast. The same paging flags as the author search decide whether a page replaces or extends
 * newsList. onDestroyView cancels the running request and drops pending messages so that no late
 * result touches the destroyed views.
 */
package app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.YoYo;
import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.adapter.NewsSearchAdapter;
import app.util.ClickUtils;
import app.util.StringUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.beldevo.client.R;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import com.beldevo.client.entity.SearchNews;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchNewsFragment extends BaseFragment {
	private String keyword;
	private View rootView;
	@ViewInject(R.id.index_list)
	private PullToRefreshListView listView;
	private NewsSearchAdapter adapter;
	@ViewInject(R.id.process_layout)
	private View processLayout;
	@ViewInject(R.id.layout_no_search)
	private View noSearchLayout;
	@ViewInject(R.id.layout_no_net)
	private View lay;
	private List<SearchNews> newsList = new ArrayList<SearchNews>();
	/**
	 * Set once a response holds fewer than 15 items; requestPage then toasts instead of sending.
	 */
	private boolean lastPage = false;//是否是最后一页
	/**
	 * True means the next successful page replaces newsList instead of being appended to it.
	 */
	private boolean refreshing = true;
	/**
	 * True while the full-screen progress layout is shown; the first successful result of either
	 * kind hides it.
	 */
	private boolean processVisible = true;
	private int page = 1;//页数
	/**
	 * Set when the list end is reached offline, so that the next online end-reached event restarts
	 * from page 1.
	 */
	private boolean resetPending = false;
	private HttpHandler<?> httpHandler;
	public class NewsSearchCallback extends RequestCallBack<String> {

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			Log.i("info", response.result);
			// Returns without touching views while the layouts have not been injected.
			if (lay == null)
				return;
			lay.setVisibility(View.GONE);
			//@formatter:off
    		runInBackground(new Runnable() {
				
    			@Override
    			public void run() {
    				// An empty body is treated as no results and is toasted without parsing.
    				if(StringUtils.isEmpty(response.result)){
    					handler.obtainMessage(1, "搜索不到任何数据").sendToTarget();
    				}else{
    					try{
    						JSONObject jsonObject = new JSONObject(response.result);
		    				// Code 0 and code 1 both carry a list and both check for a short page,
		    				// but code 1 posts what -1 so that the header notice is added; any
		    				// other code toasts the fixed no-results text.
		    				int code = EntityJsonParser.getCode(jsonObject);
		    				if(code == 0){
		    					List<SearchNews> list = EntityJsonParser.parseSearchNewsList(jsonObject);
		    					handler.obtainMessage(0, list).sendToTarget();
		    					if(list.size() < 15){
		    						lastPage = true;
		    					}
		    				}else if(code == 1){
		    					List<SearchNews> list = EntityJsonParser.parseSearchNewsList(jsonObject);
		    					handler.obtainMessage(-1, list).sendToTarget();
		    					if(list.size() < 15){
		    						lastPage = true;
		    					}
		    				}else{
		    					handler.obtainMessage(1, "搜索不到任何数据").sendToTarget();
		    				}
    					}catch(JSONException e){
    						// When the fragment is not added, resources cannot be read, so an
    						// empty text is toasted.
    						handler.obtainMessage(1, SearchNewsFragment.this.isAdded() ? SearchNewsFragment.this.getResources().getString(R.string.parse_json_error):"")
    						.sendToTarget();
    					}
    				}
    				
    			}
    		});
    		//@formatter:on
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (lay == null)
				return;
			lay.setVisibility(View.VISIBLE);
			// Failure shows the no-network layout and ends any pull spinner.
			listView.onRefreshComplete();
		}

	}

	private void initList(){
		adapter = new NewsSearchAdapter(this.getActivity(), newsList, R.layout.link_topnews_item, 0);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				refreshing = true;
				lastPage = false;
				// requestPage sends nothing offline or with an empty keyword, so the spinner is
				// ended directly in exactly those cases.
				if(((SearchActivity)getActivity()).application.netState != -1){
					requestPage();
				}
				if(((SearchActivity)getActivity()).application.netState == -1 || StringUtils.isEmpty(keyword)){
					listView.onRefreshComplete();
				}
			}

		});
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The page is advanced first and then overridden: online with resetPending set,
				// the list restarts at page 1; the first offline event resets to page 1, and later
				// offline events keep incrementing until the network returns.
				page++;
				if(((SearchActivity)getActivity()).application.netState != -1){
					if(resetPending){
						page = 1;
						refreshing = true;
						lastPage = false;
					}
					requestPage();
				}else{
					if(!resetPending){
						page = 1;
						refreshing = true;
						lastPage = false;
						resetPending = true;
					}
				}
			}

		});
		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	public static SearchNewsFragment newInstance(String keyword) {
		SearchNewsFragment newsFragment = new SearchNewsFragment();
		newsFragment.keyword = keyword;
		return newsFragment;
	}
	private void requestPage(){
		// When the progress layout is already hidden, onLoadEnd runs before any check.
		if(!processVisible){
			onLoadEnd();
		}
		if(StringUtils.isEmpty(keyword)){
			return;
		}
		resetPending = false;
		if(lastPage){
			showToast(R.string.last_page);
			return;
		}
		// A refresh cancels the running request so that an older page cannot land after the reset;
		// appending requests are not cancelled.
		if(refreshing && httpHandler != null){
			httpHandler.cancel();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// For example, page 2 sends pageNo=2, pageSize=15 and Key set to the keyword.
		params.addQueryStringParameter("pageNo", page+"");
		params.addQueryStringParameter("pageSize", "15");
		params.addQueryStringParameter("Key", keyword);
		httpHandler = httpUtils.send(HttpMethod.GET, "http://search.example/Search/list", params, new NewsSearchCallback());
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					// The first page after a reset clears the old results.
					if (refreshing) {
						newsList.clear();
						refreshing = false;
					}
					newsList.addAll((List)msg.obj);
					adapter.notifyDataSetChanged();
					if (newsList.size() == 0) {
						noSearchLayout.setVisibility(View.VISIBLE);
					} else {
						noSearchLayout.setVisibility(View.GONE);
					}
						if (page == 1) {
						listView.onRefreshComplete();
						listView.getRefreshableView().smoothScrollToPosition(0);
						// The header count is compared against 1, so one other header is taken as
						// always present; any extra header is the notice added by case -1, which
						// is removed once normal results arrive.
						if(listView.getRefreshableView().getHeaderViewsCount() > 1){
							listView.getRefreshableView().removeHeaderView(emptyView);
						}
					}
					if(processVisible){
						processVisible = false;
						processLayout.setVisibility(View.GONE);
					}
					break;
				}
				case -1: {
					// 列表头显示未找到提示
					if (refreshing) {
						newsList.clear();
						refreshing = false;
					}
					newsList.addAll((List)msg.obj);
					adapter.notifyDataSetChanged();
					if (newsList.size() == 0) {
						noSearchLayout.setVisibility(View.VISIBLE);
					} else {
						noSearchLayout.setVisibility(View.GONE);
					}
						if (page == 1) {
						listView.onRefreshComplete();
						listView.getRefreshableView().smoothScrollToPosition(0);
						// Adds the notice only when no extra header exists, so repeated code-1
						// pages never stack notices; it spans the full width, has 50 px vertical
						// padding and 16 sp centered grey text.
						if(listView.getRefreshableView().getHeaderViewsCount() <= 1){
							emptyView  = new TextView(getContext());
							AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
							emptyView.setLayoutParams(lp);
							emptyView.setPadding(0,50,0,50);
							emptyView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_grey_600));
							emptyView.setTextSize(16);
							emptyView.setGravity(Gravity.CENTER);
							emptyView.setText("抱歉，未能找到您搜索的新闻");
							listView.getRefreshableView().addHeaderView(emptyView);
						}
					}
					if(processVisible){
						processVisible = false;
						processLayout.setVisibility(View.GONE);
					}
					break;
				}
				case 1: {
					if (SearchNewsFragment.this.getActivity() != null) {
						Toast.makeText(SearchNewsFragment.this.getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}

	};
	/**
	 * Holds the notice header so that case 0 can remove the same view it added.
	 */
	public TextView emptyView =null ;


	@OnClick(R.id.ll_retry)
	public void onRetryClick(View view){
		// Retry hides the no-network layout, shows progress and reloads page 1 with all flags
		// reset.
		lay.setVisibility(View.GONE);
		if(processLayout != null){
			processLayout.setVisibility(View.VISIBLE);
		}
		processVisible = true;
		page = 1;
		refreshing = true;
		lastPage = false;
		resetPending = false;
		requestPage();
	}

	@OnItemClick(R.id.index_list)
	public void onItemClick(AdapterView<?> parent, final View view,
							final int position, long id) {
		// Fast repeat clicks are ignored; otherwise the row pulses for 300 ms and the detail opens
		// after the same delay.
		if(ClickUtils.isFastClick()){
			return;
		}
		YoYo.with(Techniques.Pulse).duration(300).playOn(view);
		runDelayed(300, new Runnable() {
			
			@Override
			public void run() {
				SearchNews news = (SearchNews) parent.getItemAtPosition(position);
				// A header row such as the notice has no item data, so clicking it opens nothing.
				if(news == null)
					return;
				// Gallery items pass id, title, time and image URL; video items pass id and image
				// URL; special-column items pass only id; any other type opens the article screen
				// with its id.
				if (news.getType() == SearchNews.EnumCtype.GALLERY.getValue()) {
                    Intent intent = new Intent(getActivity(), PictureDetailActivity.class);
                    intent.putExtra("id", news.getId());
                    intent.putExtra("title", news.getTitle());
                    intent.putExtra("time", news.getTime());
                    intent.putExtra("imgUrl", news.getImageUrl());
                    startActivity(intent);
                } else if (news.getType()== SearchNews.EnumCtype.VIDEO.getValue()) {
                    Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra("id", news.getId());
                    intent.putExtra("imgUrl", news.getImageUrl());
                    startActivity(intent);
                } else if (news.getType() == SearchNews.EnumCtype.SPECIALCOLUMN.getValue()) {
                    Intent intent = new Intent(getActivity(), SpecialColumnNewsDetailActivity.class);
                    intent.putExtra("id", news.getId());
                    startActivity(intent);
                } else {
					Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    intent.putExtra("id", news.getId());
                    startActivity(intent);
				}
			}
		});
	}
	public void search(String keyword) {
		// An empty keyword leaves the current results and flags unchanged.
		if(StringUtils.isEmpty(keyword)){
			return;
		}
		if(processLayout != null){
			processLayout.setVisibility(View.VISIBLE);
		}
		processVisible = true;
		page = 1;
		refreshing = true;
		lastPage = false;
		resetPending = false;
		this.keyword = keyword;
		requestPage();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.a_searchppage_frag, null);
		ViewUtils.inject(this, rootView);
		TextView textview= new TextView(getContext());
		textview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		textview.setText("没有搜索到相关新闻：");
		// Offline, no initial request is made; loading waits for a refresh, a retry or a search.
		if(((SearchActivity)getActivity()).application.netState != -1){
			requestPage();
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter and listeners need the views that onCreateView injected.
		initList();
	}

	@Override
	public void onDestroyView() {
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		// Passing null removes every pending message, so a result parsed after the view is gone
		// never reaches handleMessage.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}


}
