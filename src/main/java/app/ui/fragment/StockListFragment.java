/*
 * Shows a paged, pull-to-refresh list of stocks fetched with GET, where type chooses the query: 0
 * to 3 by market type, 4 by the codes in AppGlobals.pendingIds, and 5 by name using param.
 * fetchList sends pageNo with a page size of 15. ResponseCallback parses the JSON and posts the
 * rows to handler, which appends them to stocks and clears the list first when clearOnLoad is set.
 * Pulling down restarts at page 1, and reaching the last item moves to the next page. StockAdapter
 * posts messages 5 and 6 to the same handler.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import app.base.AppGlobals;
import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.adapter.StockAdapter;
import app.util.StringUtils;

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
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.Tblstock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockListFragment extends BaseFragment {
	private View rootView;
	private int type;
	/**
	 * Sent to the server only for type 5.
	 */
	private String param;
	@ViewInject(R.id.index_list)
	private PullToRefreshListView listView;
	private HttpHandler<?> httpHandler;
	private StockAdapter adapter;
	@ViewInject(R.id.process_layout)
	private View processLayout;
	private List<Tblstock> stocks = new ArrayList<Tblstock>();
	/**
	 * Set once a page returns fewer than 15 rows; fetchList then shows a toast instead of sending
	 * a request.
	 */
	private boolean lastPage = false;
	/**
	 * When true, the next page delivered replaces the list instead of being appended; it resets
	 * after that page.
	 */
	private boolean clearOnLoad = true;
	/**
	 * While true the progress layout is visible; it is hidden on the first page that arrives or
	 * when page 1 fails.
	 */
	private boolean showProgress = true;
	private int pageNo = 1;
	private boolean pendingReload = false;

	// 0: loaded page, 1: error text, 5: stock code sent by the adapter, 6: adapter change
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// For example, after reloadWith, the first 15 rows replace the old list, and page
				// 2 is then appended after them.
				if (clearOnLoad) {
					stocks.clear();
					clearOnLoad = false;
				}
				stocks.addAll((List<Tblstock>) msg.obj);
				adapter.notifyDataSetChanged();
				// Only page 1 ends the pull-down animation and scrolls back to the top.
				if (pageNo == 1) {
					listView.onRefreshComplete();
					listView.getRefreshableView().smoothScrollToPosition(0);
				}
				if (showProgress) {
					showProgress = false;
					processLayout.setVisibility(View.GONE);
				}
				break;
			case 1:
				if (getActivity() != null)
					Toast.makeText(getActivity(), msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				break;
			case 6:
				// The type 4 list is built from pendingIds, so a change there refetches it; other
				// types only redraw.
				if (type != 4) {
					adapter.notifyDataSetChanged();
				} else {
					reloadWith(4, StringUtils.join(AppGlobals.pendingIds));
				}
				break;
			case 5:
				// On the code list, the first row whose code matches is removed locally without a
				// refetch; other types only redraw.
				if (type == 4) {
					String code = msg.obj.toString();
					int position = -1;
					for (int i = 0; i < stocks.size(); i++) {
						if (code.equals(stocks.get(i).getCode())) {
							position = i;
							break;
						}
					}
					if (position != -1) {
						stocks.remove(position);
						adapter.notifyDataSetChanged();
					}
				} else {
					adapter.notifyDataSetChanged();
				}
			default:
				break;
			}
		}
	};

	private void initList() {
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_footview, null);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.getRefreshableView().addFooterView(footView, null, true);
		adapter = new StockAdapter(getActivity(), stocks,
				R.layout.link_toplisted_item, 0, handler);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> listview) {
				// Pull-down restarts at page 1 and replaces the list; a netState of -1 only stops
				// the refresh animation.
				pageNo = 1;
				clearOnLoad = true;
				lastPage = false;
				if (((MainActivity) getActivity()).application.netState != -1)
					fetchList();
				else
					listView.onRefreshComplete();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// pageNo moves ahead before the request; onFailure moves it back, so a retry asks
				// for the same page.
				pageNo++;
				if (((MainActivity) getActivity()).application.netState != -1) {
					if (pendingReload) {
						pageNo = 1;
						clearOnLoad = true;
						lastPage = false;
					}
					fetchList();
				} else {
					if (!pendingReload) {
						pageNo = 0;
						clearOnLoad = true;
						lastPage = false;
					}
				}
			}
		});
		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public static StockListFragment newInstance(int type, String param) {
		StockListFragment fragment = new StockListFragment();
		fragment.type = type;
		fragment.param = param;

		return fragment;
	}

	private void fetchList() {
		if (!showProgress)
			onLoadEnd();
		if (type < 0 && type > 5)
			return;
		pendingReload = false;
		if (lastPage) {
			showToast(R.string.last_page);
			return;
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The page size of 15 must match the short-page check in onSuccess.
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageSize", 15 + "");
		switch (type) {
		case 0:
			params.addQueryStringParameter("by", "type");
			params.addQueryStringParameter("param", "all");
			break;
		case 1:
			params.addQueryStringParameter("by", "type");
			params.addQueryStringParameter("param", "shsz");
			break;
		case 2:
			params.addQueryStringParameter("by", "type");
			params.addQueryStringParameter("param", "hk");
			break;
		case 3:
			params.addQueryStringParameter("by", "type");
			params.addQueryStringParameter("param", "usa");
			break;
		case 4:
			params.addQueryStringParameter("by", "code");
			params.addQueryStringParameter("param",
					StringUtils.join(AppGlobals.pendingIds));
			break;
		case 5:
			params.addQueryStringParameter("by", "name");
			params.addQueryStringParameter("param", param);
			break;
		}
		// A new page-1 request cancels the one still running, so an older first page cannot arrive
		// after the new one. Later pages do not cancel anything.
		if (pageNo == 1 && httpHandler != null)
			httpHandler.cancel();
		httpHandler = http.send(HttpRequest.HttpMethod.GET,
				"http://api.market.example/api/Market/TblstockList", params,
				new ResponseCallback());
	}

	public class ResponseCallback extends RequestCallBack<String> {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// A failed later page only winds pageNo back. A failed page 1 stops the refresh
			// animation and hides the progress layout. Both cases show arg1 through message 1.
			if (pageNo > 1) {
				pageNo--;
			} else {
				listView.onRefreshComplete();
				if (showProgress) {
					showProgress = false;
					processLayout.setVisibility(View.GONE);
				}
			}
			handler.obtainMessage(1, arg1)
					.sendToTarget();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			Log.i("info", response.result);

			// Parsing runs inside runInBackground, and rows reach stocks and the adapter only
			// through handler messages.
			runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObj = new JSONObject(
								(String) response.result);
						String errorMessage = EntityJsonParser
								.getErrorMessage(jsonObj);
						// An empty error message means success; any other text is shown as a
						// toast.
						if ("".equals(errorMessage)) {
							List<Tblstock> loadedStocks = EntityJsonParser
									.parseTblstockList(jsonObj);
							handler
									.obtainMessage(0, loadedStocks)
									.sendToTarget();
							// For example, 9 rows on page 3 mark the last page, so the next scroll
							// to the end shows a toast instead of fetching.
							if (loadedStocks.size() < 15)
								lastPage = true;
						} else {
							handler
									.obtainMessage(1, errorMessage)
									.sendToTarget();
						}
					} catch (JSONException e) {
						// getResources needs an attached fragment, so a detached fragment sends an
						// empty message instead.
						handler
								.obtainMessage(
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
	 * Resets paging and progress, stores the new query and fetches page 1 at once. processLayout
	 * must already be injected.
	 */
	public void reloadWith(int type, String param) {
		if (type < 0 && type > 5)
			return;
		processLayout.setVisibility(View.VISIBLE);
		showProgress = true;
		pageNo = 1;
		clearOnLoad = true;
		lastPage = false;
		pendingReload = false;
		this.type = type;
		this.param = param;
		fetchList();
	}

	public void refresh() {
		// Same choice as message 6 in handler: page 4 refetches from pendingIds and other types
		// only redraw.
		if (type != 4) {
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else {
			reloadWith(4, StringUtils.join(AppGlobals.pendingIds));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so listView and processLayout are already injected.
		initList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.a_searchppage_frag, null);
		ViewUtils.inject(this, rootView);
		// The first page is requested as soon as the views are injected, provided netState is not
		// -1.
		if (((MainActivity) getActivity()).application.netState != -1)
			fetchList();
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}
