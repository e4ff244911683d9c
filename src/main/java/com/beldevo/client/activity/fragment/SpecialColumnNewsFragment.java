/*
 * Lists the posts of one column in a pull-to-refresh list, loading 15 per page from the HTTP blog
 * list endpoint. Each response is parsed on a background thread and handed to the Handler as
 * message 0, which appends to the shared newsList, or as message 1, which shows a toast. Nothing
 * loads until columnId is non-blank and a load is triggered: onActivityCreated only builds the
 * list, and setColumnAndReload, the refresh, scroll-to-end and retry handlers reset the paging
 * fields before they call loadFromNetwork. An HTTP failure shows noNetLayout, and its reload
 * button restarts the list from page 1.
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
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import app.adapter.NewsListAdapter;
import com.beldevo.client.entity.SpecialColumnNews;
import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**  专栏新闻 */
public class SpecialColumnNewsFragment extends BaseFragment {
	public SpecialColumnNewsFragment() {
	}

	/**
	 * Stores the column id that loadFromNetwork requires to be non-blank.
	 */
	public static SpecialColumnNewsFragment newInstance(String columnId) {
		SpecialColumnNewsFragment f = new SpecialColumnNewsFragment();
		f.columnId = columnId;
		return f;
	}


	/** 专栏新闻列表 */
	@ViewInject(R.id.index_list)
	private PullToRefreshListView listView;
	/** 专栏新闻列表适配器 */
	private NewsListAdapter adapter;

	/** 加载数据 */
	@ViewInject(R.id.process_layout)
	private View processLayout;
	/** 无网本地化页 */
	@ViewInject(R.id.layout_no_net)
	private View noNetLayout;

	/** 专栏新闻列表数据 */
	private List<SpecialColumnNews> newsList = new ArrayList<SpecialColumnNews>();
	/** 专栏编号 */
	private String columnId;
	/** 是否已经到最后一页 */
	private boolean lastPage = false;
	/** 取数据后是否要清理列表 */
	private boolean clearOnLoad = true;
	/** 首次加载 */
	private boolean firstLoad = true;
	/** 当前加载页 */
	private int pageNo = 1;
	/** 加载方式-是否是缓存 */
	private boolean offlineMode = false;
	/** 异步http请求句柄 */
	private HttpHandler<?> httpHandler;
	private View rootView;
	/** 异步消息处理 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries a page of SpecialColumnNews and what 1 carries an error text; unlike
			// a picture-list error, an error here only shows a toast.
			switch (msg.what) {
				// 加载新闻数据成功
				case 0: {
					if (clearOnLoad) {
						newsList.clear();
						clearOnLoad = false;
					}
					newsList.addAll((List<SpecialColumnNews>) msg.obj);
					adapter.notifyDataSetChanged();
					// Only a first-page batch ends the pull-to-refresh indicator and scrolls to
					// the top.
					if (pageNo == 1) {
						listView.onRefreshComplete();
						listView.getRefreshableView().smoothScrollToPosition(0);
					}
					if (firstLoad) {
						firstLoad = false;
						processLayout.setVisibility(View.GONE);
					}
					break;
				}
				// 加载数据失败
				case 1:
					// Skips the toast when the fragment is no longer attached, because no context
					// would be available.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.a_searchppage_frag, null);
		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化
		initList();
	}

	/**
	 * 初始化列表
	 */
	private void initList() {
		View footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footview, null);
		// The footer is added to the inner ListView before setAdapter, which older ListView
		// versions require.
		listView.getRefreshableView().addFooterView(footView, null, true);
		adapter = new NewsListAdapter(getActivity(), newsList, R.layout.link_topnews_item, 0);
		listView.setAdapter(adapter);
		//设置下拉刷新监听器
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				// Restarts paging so the refreshed first page replaces the list.
				pageNo = 1;
				clearOnLoad = true;
				lastPage = false;
				loadFromNetwork();
			}
		});
		//拉到底部时，加载下一页
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Moves to the next page, but drops back to page 1 when the connection state no
				// longer matches the mode of the loaded list.
				pageNo++;
				if (((MainActivity)getActivity()).application.netState != -1) {
					if (offlineMode) {
						pageNo = 1;
						clearOnLoad = true;
						lastPage = false;
					}
					loadFromNetwork();
					//网络未连接，只重置加载参数
				} else {
					if (!offlineMode) {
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
	 * 设置专栏并重新从网络加载新闻列表数据
	 *
	 * @param columnId
	 */
	public void setColumnAndReload(String columnId) {
		// 有效专栏编号
		if (!StringUtils.isBlank(columnId)) {
			// May still be null if this runs before onCreateView has injected the views.
			if (processLayout != null) {
				processLayout.setVisibility(View.VISIBLE);
			}
			// 重新加载参数初始化
			firstLoad = true;
			pageNo = 1;
			clearOnLoad = true;
			lastPage = false;
			offlineMode = false;
			// 分类
			this.columnId = columnId;
			loadFromNetwork();
		}
	}

	/**
	 * 从网络加载新闻数据
	 */
	private void loadFromNetwork() {
		//非首次加载，刷新状态
		if (!firstLoad) {
			onLoadStart();
		}
		// A blank column id makes this a no-op, so no request and no toast.
		if (!StringUtils.isBlank(columnId)) {
			offlineMode = false;
			if (lastPage) {
				showToast(R.string.last_page);
			} else {
				HttpUtils http = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("pageNo", "" + pageNo);
				// The page size of 15 matches the fewer-than-15 last-page test in
				// NewsListCallback.
				params.addQueryStringParameter("pageSize", "15");
				httpHandler = http.send(HttpRequest.HttpMethod.GET, "http://api.retailnews.example/api/portal/BlogList", params, new NewsListCallback());
			}
		}
	}

	/**
	 * 新闻列表数据回调
	 *
	 */
	class NewsListCallback extends RequestCallBack<String> {
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			Log.i("info", info.result);
			// Any HTTP success hides the no-network page, even if the body later fails to parse.
			noNetLayout.setVisibility(View.GONE);
			// 异步解析新闻相关数据
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						final JSONObject json = new JSONObject(info.result);
						// 检查返回状态
						String msg = EntityJsonParser.getErrorMessage(json);
						// 解析新闻
						if ("".equals(msg)) {
							// 获取新闻
							List<SpecialColumnNews> newsList = EntityJsonParser.parseSpecialColumnNews(json);
							// 新闻发送Handler处理
							handler.obtainMessage(0, newsList).sendToTarget();
							// 列表最后一项
							if (newsList.size() < 15) {
								lastPage = true;
							}
						} else {
							handler.obtainMessage(1, msg).sendToTarget();
						}
						// 解析json错误
					} catch (JSONException jsone) {
						// If the fragment is detached, an empty text is sent instead of calling
						// getResources.
						handler.obtainMessage(1, isAdded() ? getResources().getString(R.string.parse_json_error) : "").sendToTarget();
					}
				}
			});
		}

		// http请求错误
		@Override
		public void onFailure(HttpException exception, String strMsg) {
			// Only reveals the no-network page; its reload button calls onRetryClick.
			noNetLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 新闻列表项单击
	 *
	 */
	@OnItemClick(R.id.index_list)
	public void onNewsItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		YoYo.with(Techniques.Pulse).duration(300).playOn(view);
		// Ignores rapid repeat taps; the detail page opens after 300 ms, once the pulse has
		// played.
		if (ClickUtils.isFastClick()) return;
		YoYo.with(Techniques.Pulse).duration(300).playOn(view);
		runDelayed(300, new Runnable() {
			@Override
			public void run() {
				SpecialColumnNews news = (SpecialColumnNews) parent.getItemAtPosition(position);
				if (news != null) {
					//启动新闻详情页
					Intent i = new Intent(getActivity(), SpecialColumnNewsDetailActivity.class);
					// The detail page receives the post's log id under the "id" key.
					i.putExtra("id", news.getLogid());
					startActivity(i);
				}
			}
		});
	}

	/**
	 * 重新加载列表
	 *
	 */
	@OnClick(R.id.fresh_bt_reload)
	public void onRetryClick(View view) {
		// Shows the progress layout again and restarts from page 1 as a first load, so the handler
		// hides the progress when data arrives.
		noNetLayout.setVisibility(View.GONE);
		if (processLayout != null) {
			processLayout.setVisibility(View.VISIBLE);
		}
		// 重新加载参数初始化
		firstLoad = true;
		pageNo = 1;
		clearOnLoad = true;
		lastPage = false;
		offlineMode = false;
		loadFromNetwork();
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
