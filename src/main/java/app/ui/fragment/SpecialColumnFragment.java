/*
 * Shows a paged list of column posts for a keyword, fetched from the network 15 per page. Paging
 * state in pageNo, lastPage and clearOnLoad is shared by pull-to-refresh, scroll-to-end, retry and
 * keyword reloads, and a handler applies results: what 0 replaces or extends the list, what 1 ends
 * loading and shows a toast. A failed request sets loadFailed and shows the no-network layout,
 * whose retry button restarts from page 1. No fetch starts when the view is created, and fetches
 * are skipped while the keyword is empty.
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

import app.adapter.NewsListAdapter2;
import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.util.ClickUtils;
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
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.entity.SpecialColumnNews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialColumnFragment extends BaseFragment {

	@ViewInject(R.id.index_list)
	private PullToRefreshListView listView;

	@ViewInject(R.id.process_layout)
	private View processLayout;

	@ViewInject(R.id.layout_no_net)
	private View noNetLayout;

	private List<SpecialColumnNews> columnList = new ArrayList<SpecialColumnNews>();

	private NewsListAdapter2 adapter;

	private View rootView;

	private boolean lastPage = false;

	private boolean clearOnLoad = true;

	// 进度条是否显示
	private boolean progressVisible = true;

	private int pageNo = 1;

	private String keyword;

	/**
	 * Set by a failed request and cleared when a fetch starts; scroll-to-end uses it to restart
	 * from page 1 after a failure.
	 */
	private boolean loadFailed = false;

	private HttpHandler<?> httpHandler;

	/**
	 * Stores the keyword on the new instance; an empty one leaves the list unloaded until
	 * reloadWithKeyword supplies one.
	 */
	public static SpecialColumnFragment newInstance(String keyword) {
		SpecialColumnFragment fragment = new SpecialColumnFragment();
		fragment.keyword = keyword;
		return fragment;
	}

	private void initListView() {
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_footview, null);
		// The footer is added with null data, so clicking it gives a null item in
		// onColumnItemClick and opens nothing.
		listView.getRefreshableView().addFooterView(footView, null, true);
		adapter = new NewsListAdapter2(getActivity(), columnList,
				R.layout.link_topnews_item, 0);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				clearOnLoad = true;
				lastPage = false;
				fetchColumnNews();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The page advances before the checks; after a failed load the block resets to
				// page 1. Example: page 1 failed, scrolling makes pageNo 2, it is reset to 1 and
				// fetched again, replacing the list.
				pageNo++;
				if (((MainActivity) getActivity()).application.netState != -1) {
					if (loadFailed) {
						pageNo = 1;
						clearOnLoad = true;
						lastPage = false;
					}
					fetchColumnNews();
				} else {
					if (!loadFailed) {
						pageNo = 1;
						clearOnLoad = true;
						lastPage = false;
					}
				}
			}
		});
		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * An empty keyword returns before loadFailed is cleared, and lastPage stops the request after
	 * a toast; otherwise page pageNo of 15 items is requested.
	 */
	private void fetchColumnNews() {
		if (!progressVisible)
			onLoadEnd();
		if (StringUtils.isEmpty(keyword))
			return;
		loadFailed = false;
		if (lastPage) {
			showToast(R.string.last_page);
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("pageNo", pageNo + "");
		requestParams.addQueryStringParameter("pageSize", 15 + "");
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://newapi.newsportal.example/api/portal/BlogList", requestParams,
				new ColumnRequestCallback());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (clearOnLoad) {
					columnList.clear();
					clearOnLoad = false;
				}
				columnList.addAll((List<SpecialColumnNews>) msg.obj);
				adapter.notifyDataSetChanged();
				// Only a first page ends the refresh animation and scrolls to the top.
				if (pageNo == 1) {
					listView.onRefreshComplete();
					listView.getRefreshableView().smoothScrollToPosition(0);
				}
				if (progressVisible) {
					progressVisible = false;
					processLayout.setVisibility(View.GONE);
				}
				break;
			// Errors here are shown as a toast and end the loading state; the screen stays open and the list is kept.
			case 1:
				listView.onRefreshComplete();
				if (progressVisible) {
					progressVisible = false;
					processLayout.setVisibility(View.GONE);
				}
				Toast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * onFailure changes views directly, while onSuccess parses off the UI thread and reports
	 * through the handler.
	 */
	public class ColumnRequestCallback extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException error, String msg) {
			loadFailed = true;
			listView.onRefreshComplete();
			progressVisible = false;
			processLayout.setVisibility(View.GONE);
			// The no-network layout stays until a later success or the retry button hides it.
			noNetLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(final ResponseInfo<String> responseInfo) {
			Log.i("info", responseInfo.result);
			noNetLayout.setVisibility(View.GONE);
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject root = new JSONObject(responseInfo.result);
						String errorMsg = EntityJsonParser.getErrorMessage(root);
						if (!"".equals(errorMsg)) {
							handler.obtainMessage(1, errorMsg).sendToTarget();
						} else {
							List<SpecialColumnNews> newsList = EntityJsonParser
									.parseSpecialColumnNewsList(root);
							handler.obtainMessage(0, newsList).sendToTarget();
							// Fewer than 15 items marks the last page, for example 9 items on page
							// 3.
							if (newsList.size() < 15)
								lastPage = true;
						}
					} catch (JSONException e) {
						handler.obtainMessage(
								1,
								isAdded() ? getResources().getString(
										R.string.parse_json_error) : "")
								.sendToTarget();
					}
				}
			});

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}
	}

	@OnItemClick(R.id.index_list)
	public void onColumnItemClick(final AdapterView<?> parent, final View root,
			final int position, long id) {
		// A pulse plays before the fast-click check; an accepted click opens the detail screen 300
		// ms later with the item's log id.
		Techniques techniques = Techniques.Pulse;
		YoYo.with(techniques).duration(300L).playOn(root);
		if (ClickUtils.isFastClick())
			return;
		YoYo.with(techniques).duration(300L).playOn(root);
		runDelayed(300, new Runnable() {
			@Override
			public void run() {
				SpecialColumnNews news = (SpecialColumnNews) parent
						.getItemAtPosition(position);
				if (news == null)
					return;
				Intent intent = new Intent(getActivity(),
						SpecialColumnNewsDetailActivity.class);
				intent.putExtra("id", news.getLogid());
				startActivity(intent);
			}
		});
	}

	/**
	 * Resets paging and shows the progress layout again, so the handler hides it when the first
	 * page arrives.
	 */
	@OnClick(R.id.no_net_retry)
	public void onNoNetRetryClick(View button) {
		noNetLayout.setVisibility(View.GONE);
		if (processLayout != null)
			processLayout.setVisibility(View.VISIBLE);
		progressVisible = true;
		pageNo = 1;
		clearOnLoad = true;
		lastPage = false;
		loadFailed = false;
		fetchColumnNews();
	}

	/**
	 * An empty keyword is ignored and the current list kept; otherwise paging restarts for the new
	 * keyword and page 1 replaces the list. processLayout is null-checked since views exist only
	 * after onCreateView.
	 */
	public void reloadWithKeyword(String keyword) {
		if (StringUtils.isEmpty(keyword))
			return;
		if (processLayout != null)
			processLayout.setVisibility(View.VISIBLE);
		progressVisible = true;
		pageNo = 1;
		clearOnLoad = true;
		lastPage = false;
		loadFailed = false;
		this.keyword = keyword;
		fetchColumnNews();
	}

	/**
	 * Only sets up the list; loading waits for a keyword reload, retry, refresh or scroll.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.a_searchppage_frag, null);
		ViewUtils.inject(this, rootView);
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
