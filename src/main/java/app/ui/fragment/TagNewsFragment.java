/*
 * Shows a paged, pull-to-refresh article list for one type string. reload, pull-down and retry
 * reset paging, and requestArticles sends a GET with pageNo, pageSize and type.
 * ArticleListCallback parses the JSON on a background thread and posts to handler, which on
 * main-thread message 0 appends the articles (clearing first when clearOnLoad is set) and on
 * message 1 shows a toast. Reaching the last row requests the next page. The flags page,
 * clearOnLoad, lastPage, loading and hasMore are shared by these paths, and a page shorter than 15
 * items sets lastPage so the next request only shows a toast.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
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

import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.adapter.TagNewsAdapter;
import app.util.StringUtils;

import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.Techniques;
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
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import com.beldevo.client.entity.TagNews;
import com.beldevo.client.entity.TopNews;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built through a constructor with an argument, which also keeps the type in the arguments; a
 * recreated instance comes through the empty constructor and takes its type back from them.
 */
@SuppressLint("ValidFragment")
public class TagNewsFragment extends BaseFragment {
	private View rootView;

	@ViewInject(R.id.index_list)
	private PullToRefreshListView listView;

	private TagNewsAdapter adapter;
	@ViewInject(R.id.process_layout)
	private View processLayout;
	@ViewInject(R.id.layout_no_net)
	private View noNetLayout;

	/**
	 * Shared by reference with the adapter and changed only in handler, on the main thread,
	 * followed by notifyDataSetChanged.
	 */
	private List<TagNews> articles = new ArrayList<TagNews>();
	/**
	 * Set once a page returns fewer than 15 items; cleared by pull-down, retry and reload.
	 */
	private boolean lastPage = false;
	/**
	 * When true, the next successful result replaces the list instead of appending to it.
	 */
	private boolean clearOnLoad = true;
	/**
	 * True until the first result after a reset arrives; handler then hides the progress layout
	 * and clears it, so the layout is hidden only once per reset.
	 */
	private boolean hasMore = true;
	private int page = 1;
	private String type;
	/**
	 * True while a request is out; onLastItemVisible does nothing while it is set.
	 */
	private boolean loading = false;
	private HttpHandler<?> requestHandler;

	public TagNewsFragment() {
	}

	/**
	 * Stores the type both in the field and in the arguments, so a recreated instance can read it
	 * back in onCreateView.
	 */
	public TagNewsFragment(String type) {
		super();
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Type "3" gets a hot-read header and type "8" gets a status header; every type gets the
		// footer.
		if ("3".equals(type)) {
			View hotRead = inflater.inflate(R.layout.headview_hotread_title,
					null);
			listView.getRefreshableView()
					.addHeaderView(hotRead, null, true);
		}
		if ("8".equals(type)) {
			View hotRead = inflater.inflate(R.layout.headstatus, null);
			listView.getRefreshableView()
					.addHeaderView(hotRead, null, true);
		}
		View footView = inflater.inflate(R.layout.list_footview, null);
		listView.getRefreshableView()
				.addFooterView(footView, null, true);

		// The adapter holds the same articles list, so handler's changes show after
		// notifyDataSetChanged.
		adapter = new TagNewsAdapter(getActivity(), articles,
				R.layout.link_topnews_item_for_main, 0, type);
		listView.setAdapter(adapter);

		// Pull-down restarts from page 1 and replaces the list with the result.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				clearOnLoad = true;
				lastPage = false;
				requestArticles();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The page number is raised before the network check. When the cast MainActivity
				// reports netState -1, it is lowered again. Nothing happens while a page is loading.
				if (loading) {
					return;
				}
				// The page is raised before the request, for example from 2 to 3, so
				// requestArticles asks for the next page.
				page++;
				if (((MainActivity) getActivity()).application.netState != -1) {
					if (loading) {
						page = 1;
						clearOnLoad = true;
						lastPage = false;
					}
					requestArticles();
				} else {
					if (!loading) {
						page--;
					}
				}
			}
		});
		listView.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		// Starts the first request once the views exist; with an empty type reload returns and
		// nothing is loaded.
		reload(type);
	}

	private void requestArticles() {
		if (!hasMore) {
			onLoadEnd();
		}
		// An empty type sends nothing.
		if (StringUtils.isEmpty(type)) {
			return;
		}
		// Type "3" only ever loads its first page; later page numbers return without a request.
		if ("3".equals(type)) {
			if (page > 1) {
				return;
			}
		}
		// loading is cleared here and set true again only when the request below goes out.
		loading = false;
		// After a short page the user gets a toast instead of another request.
		if (lastPage) {
			showToast(R.string.last_page);
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNo", "" + page);
		// Type "3" asks for 10 items and the rest for 15. Since onSuccess marks lastPage below 15,
		// a type "3" page of 10 already counts as the last one.
		if ("3".equals(type)) {
			params.addQueryStringParameter("pageSize", "10");
		} else {
			params.addQueryStringParameter("pageSize", "15");
		}
		params.addQueryStringParameter("type", type);
		loading = true;
		// The handle of the request in flight is kept in requestHandler.
		requestHandler = httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://newapi.news-portal.example/api/Portal/ArticleList", params,
				new ArticleListCallback());
	}

	@OnItemClick(R.id.index_list)
	public void onArticleItemClick(final AdapterView<?> parent, View view,
								   final int position, long id) {
		// pulse the tapped row before opening the article
		YoYo.with(Techniques.Pulse).duration(300L).playOn(view);
		// Waits 300 ms, the length of the pulse, before opening the article.
		runDelayed(300, new Runnable() {
			@Override
			public void run() {
				TagNews article = (TagNews) parent.getItemAtPosition(position);
				if (article == null) {
					return;
				}
				// Same ctype dispatch as ChannelTabsFragment.onTopicItemClick: gallery, video and
				// special column have their own activities, and anything else opens
				// ArticleDetailActivity.
				if (article.getCtype() == TopNews.EnumCtype.GALLERY.getValue()) {
					Intent intent = new Intent(getActivity(),
							PictureDetailActivity.class);
					intent.putExtra("id", article.getId());
					intent.putExtra("title", article.getTitle());
					intent.putExtra("time", article.getPubTime());
					intent.putExtra("imgUrl", article.getImageUrl());
					startActivity(intent);
				}else if(article.getCtype() == TopNews.EnumCtype.VIDEO.getValue()) {
					Intent intent = new Intent(getActivity(),
							VideoDetailActivity.class);
					intent.putExtra("id", article.getId());
					intent.putExtra("imgUrl", article.getImageUrl());
					startActivity(intent);
				}else if (article.getCtype() == TopNews.EnumCtype.SPECIALCOLUMN.getValue()) {
					Intent intent = new Intent(getActivity(),
							SpecialColumnNewsDetailActivity.class);
					intent.putExtra("id", article.getId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							ArticleDetailActivity.class);
					intent.putExtra("id", article.getId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Network failure shows the no-network layout and ends the refresh. Tapping that layout calls onRetryClick,
	 * which resets paging and requests again.
	 */
	public class ArticleListCallback extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// Clearing loading lets a later scroll or retry send again; no toast is shown on
			// failure.
			loading = false;
			listView.onRefreshComplete();
			noNetLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(final ResponseInfo<String> responseInfo) {
			Log.i("info", responseInfo.result);
			noNetLayout.setVisibility(View.GONE);
			// Parsing runs off the main thread; every result reaches the list through handler,
			// which runs on the main thread.
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject responseObj = new JSONObject(responseInfo.result);
						String errorMsg = EntityJsonParser
								.getErrorMessage(responseObj);
						// An empty error message means success; any other text goes to handler as
						// message 1 and becomes a toast.
						if (!"".equals(errorMsg)) {
							handler.obtainMessage(1, errorMsg).sendToTarget();
						} else {
							List<TagNews> articleList = EntityJsonParser
									.parseTagNewsList(responseObj);
							handler.obtainMessage(0, articleList).sendToTarget();
							// Written from the background thread after the message is posted: a
							// page of 12 items sets lastPage, a full page of 15 does not.
							if (articleList.size() < 15) {
								lastPage = true;
							}
						}
					} catch (JSONException e) {
						// The resource string is read only while the fragment is attached;
						// otherwise the message is empty.
						handler.obtainMessage(
								1,
								isAdded() ? getResources().getString(
										R.string.parse_json_error) : "")
								.sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Created with no Looper, so it runs on the thread that constructs the fragment; messages 0
	 * and 1 come only from ArticleListCallback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading = false;
				if (clearOnLoad) {
					articles.clear();
					clearOnLoad = false;
				}
				articles.addAll((List<TagNews>) msg.obj);
				adapter.notifyDataSetChanged();
				// Only a first-page result completes the pull-to-refresh through onRefreshComplete()
				// and scrolls back to the top.
				if (page == 1) {
					listView.onRefreshComplete();
					listView.getRefreshableView().smoothScrollToPosition(0);
				}
				// hasMore is used here as a one-shot switch that hides the progress layout after
				// the first result of a reset.
				if (hasMore) {
					hasMore = false;
					processLayout.setVisibility(View.GONE);
				}
				break;
			case 1:
				loading = false;
				// Errors complete the refresh indicator whatever page was requested.
				listView.onRefreshComplete();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		};
	};

	/**
	 * Tapping the no-network layout hides it, shows progress and restarts from page 1 with the
	 * list replaced.
	 */
	@OnClick(R.id.layout_no_net)
	public void onRetryClick(View v) {
		noNetLayout.setVisibility(View.GONE);
		if (processLayout != null) {
			processLayout.setVisibility(View.VISIBLE);
		}

		hasMore = true;
		page = 1;
		clearOnLoad = true;
		lastPage = false;
		loading = false;
		requestArticles();
	}

	/**
	 * Resets every paging flag, adopts the given type and requests page 1. An empty type returns
	 * before anything changes; processLayout is null-checked because it is bound only in
	 * onCreateView.
	 */
	public void reload(String type) {
		if (StringUtils.isEmpty(type)) {
			return;
		}
		if (processLayout != null) {
			processLayout.setVisibility(View.VISIBLE);
		}

		hasMore = true;
		page = 1;
		clearOnLoad = true;
		lastPage = false;
		loading = false;
		this.type = type;
		requestArticles();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.a_tagnews_frag, null);
		ViewUtils.inject(this, rootView);
		if (type == null && getArguments() != null) {
			type = getArguments().getString("type");
		}
		initViews();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
