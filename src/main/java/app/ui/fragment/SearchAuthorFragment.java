/*
 * Searches authors by keyword and shows them page by page in a pull-to-refresh list. requestPage
 * sends a GET request with the page number, a page size of 15 and the keyword.
 * AuthorSearchCallback parses the response on a background thread and posts either the parsed list
 * or an error text to handler, which updates friendList, the adapter and the progress and empty
 * views. The listeners, callback and handler share the paging flags page, refreshing, lastPage,
 * processVisible and resetPending. Search, retry and pull-to-refresh reset these to page 1 before
 * requesting, while reaching the end of the list moves on to the next page.
 */
package app.ui.fragment;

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

import com.daimajia.androidanimations.library.YoYo;
import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.adapter.FriendAdapter;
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
import com.beldevo.client.activity.AuthorDetailActivity;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.entity.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAuthorFragment extends BaseFragment {
	private String keyword;
	private HttpHandler<?> httpHandler;
	private View rootView;
	@ViewInject(R.id.index_list)
	private PullToRefreshListView listView;
	private FriendAdapter adapter;
	@ViewInject(R.id.process_layout)
	private View processLayout;
	@ViewInject(R.id.layout_no_author)
	private View noAuthorLayout;
	@ViewInject(R.id.layout_no_net)
	private View noNetLayout;
	private List<Friend> friendList = new ArrayList<Friend>();
	/**
	 * Set once a response holds fewer than 15 items; while true, requestPage shows a toast instead
	 * of sending anything.
	 */
	private boolean lastPage = false;//是否是最后一页
	/**
	 * True means the next successful page replaces friendList instead of being appended to it.
	 */
	private boolean refreshing = true;
	/**
	 * True while the full-screen progress layout is shown; the first successful result clears it
	 * and hides the layout.
	 */
	private boolean processVisible = true;
	private int page = 1;//页数
	/**
	 * Set when the list end is reached while offline, so the next end-reached event while online
	 * restarts from page 1; requestPage clears it before sending.
	 */
	private boolean resetPending = false;
	public class AuthorSearchCallback extends RequestCallBack<String> {

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}
		
		@Override
		public void onSuccess(final ResponseInfo<String> response) {
			Log.i("info", response.result);
			// Returns without touching any view while the layouts have not been injected.
			if (noNetLayout == null)
				return;
			noNetLayout.setVisibility(View.GONE);
			//@formatter:off
    		runInBackground(new Runnable() {
				
    			@Override
    			public void run() {
    				// Parsing runs off the main thread, and results reach the views only through
    				// handler: what 0 carries the list and what 1 carries a text to toast.
    				try{
	    				JSONObject jsonObject = new JSONObject(response.result);
	    				String message = EntityJsonParser.getErrorMessage(jsonObject);
	    				// An empty error message from the parser counts as success.
	    				if("".equals(message)){
	    					List<Friend> list = EntityJsonParser.parseFriendList(jsonObject);
	    					handler.obtainMessage(0, list).sendToTarget();
	    					// 15 is the requested page size, so a short page means there are no
	    					// more results; for example, 7 items on page 2 stops further loading.
	    					if(list.size() < 15){
	    						lastPage = true;
	    					}
	    				}else{
	    					handler.obtainMessage(1, message).sendToTarget();
	    				}
    				}catch(JSONException e){
    					// When the fragment is not added, its resources cannot be read, so an
    					// empty text is toasted instead.
    					handler.obtainMessage(1,  SearchAuthorFragment.this.isAdded() ? SearchAuthorFragment.this.getResources().getString(R.string.parse_json_error):"")
    					.sendToTarget();
    				}
    				
    			}
    		});
    		//@formatter:on
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (noNetLayout == null)
				return;
			noNetLayout.setVisibility(View.VISIBLE);
			listView.onRefreshComplete();
		}

	}

	private void initList(){
		adapter = new FriendAdapter(this.getActivity(), friendList, R.layout.link_attention_item, R.drawable.default_avatar);
		listView.setAdapter(adapter);
		// Pull-to-refresh restarts from page 1; offline, nothing is requested and only the spinner
		// is ended, posted so that it runs after this callback returns.
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				refreshing = true;
				lastPage = false;
				if(((SearchActivity)getActivity()).application.netState != -1){
					requestPage();
				}else{
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
				}
			}

		});
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Trace: going offline at the list end sets page to 1 and resetPending; each
				// further offline event only increments page; back online, resetPending forces
				// page 1 and refreshing, so the list is rebuilt from the start.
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
	/**
	 * The keyword is stored directly on the new instance and read by the first requestPage from
	 * onCreateView.
	 */
	public static SearchAuthorFragment newInstance(String keyword) {
		SearchAuthorFragment authorFragment = new SearchAuthorFragment();
		authorFragment.keyword = keyword;
		return authorFragment;
	}
	private void requestPage(){
		// When the progress layout is already hidden, onLoadEnd runs first, even if the request is
		// then skipped.
		if(!processVisible){
			onLoadEnd();
		}
		// With no keyword, nothing is sent and resetPending stays as it was.
		if(StringUtils.isEmpty(keyword)){
			return;
		}
		resetPending = false;
		if(lastPage){
			showToast(R.string.last_page);
			return;
		}
		// A refresh cancels the request still running so that an older page cannot arrive after
		// the list is reset; appending requests are not cancelled.
		if(refreshing && httpHandler != null){
			httpHandler.cancel();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// For example, page 3 sends pageNo=3, pageSize=15 and Key set to the keyword.
		params.addQueryStringParameter("pageNo", page+"");
		params.addQueryStringParameter("pageSize", "15");
		params.addQueryStringParameter("Key", keyword);
		httpHandler = httpUtils.send(HttpMethod.GET, "http://search.example/api/Client/SearchAuthor", params, new AuthorSearchCallback());
	}
	/**
	 * Runs on the thread that creates the fragment, so the list and views are changed only there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					// The first page after any reset clears the old results before adding the new
					// ones.
					if (refreshing) {
						friendList.clear();
						refreshing = false;
					}
					friendList.addAll((List)msg.obj);
					adapter.notifyDataSetChanged();
					if (friendList.size() == 0) {
						noAuthorLayout.setVisibility(View.VISIBLE);
					} else {
						noAuthorLayout.setVisibility(View.GONE);
					}
					// Only a page-1 result ends the pull spinner and scrolls back to the top.
					if (page == 1) {
						listView.onRefreshComplete();
						listView.getRefreshableView().smoothScrollToPosition(0);
					}
					if(processVisible){
						processVisible = false;
						processLayout.setVisibility(View.GONE);
					}
					break;
				}
				case 1: {
					// The error is shown only while an activity is attached.
					if (SearchAuthorFragment.this.getActivity() != null) {
						Toast.makeText(SearchAuthorFragment.this.getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}

	};

	@OnClick(R.id.ll_retry)
	public void onRetryClick(View view){
		// Retry hides the no-network layout, shows progress again and reloads from page 1 with
		// every flag reset.
		noNetLayout.setVisibility(View.GONE);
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
		// A fast repeat click is ignored; otherwise the row pulses for 300 ms and the author
		// detail opens after the same delay, with the author's uid passed as "id".
		if(ClickUtils.isFastClick()){
			return;
		}
		YoYo.with(Techniques.Pulse).duration(300).playOn(view);
		runDelayed(300, new Runnable() {
			
			@Override
			public void run() {
				Friend friend = (Friend) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), AuthorDetailActivity.class);
				intent.putExtra("id", friend.getUid());
				startActivity(intent);
			}
		});
	}

	/**
	 * An empty keyword leaves the current results and flags untouched.
	 */
	public void search(String keyword) {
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
		// When netState is -1 nothing is requested here; loading waits for a refresh, a retry or a
		// search.
		if(((SearchActivity)getActivity()).application.netState != -1){
			requestPage();
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets up the adapter and listeners after onCreateView has injected the views.
		initList();
	}

}
