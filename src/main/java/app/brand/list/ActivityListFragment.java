/*
 * Shows one channel's activity list in a pull-to-refresh RecyclerView, loading pages through the
 * shared RequestDispatcher and receiving the replies in onResult. Each request id is kept in
 * pendingIds, so only this fragment's own replies are applied. pageNo advances with every request
 * and goes back to 1 on a pull-down refresh. A refresh or the first accepted reply replaces the
 * adapter's rows with a null header slot followed by the page, while load-more appends. Vertical
 * scroll distance is summed in scrollOffset and pushed to the parent MainTabFragment as the tab
 * bar's alpha, so this fragment must be hosted as that fragment's child.
 */
package app.brand.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldevo.client.R;
import com.beldevo.client.manager.ChannelManager;
import com.beldevo.client.network.domain.bean.v2.ActivityInfoListBeanV2;
import com.beldevo.client.revision2020.activity.ActivityDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseFragment;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.network.api.ActivityListApi;
import app.ui.adapter.ActivityAdapter;

public class ActivityListFragment extends BaseFragment implements ActivityAdapter.ActivityClickListener {
	/**
	 * Next page to request; reloadData sends the current value and then increments it.
	 */
	private int pageNo = 1;
	/**
	 * Ids of requests sent but not yet answered; onResult ignores any result whose id is not in
	 * this list.
	 */
	private List<Long> pendingIds = new ArrayList<>();
	@ViewInject(R.id.refresh)
	private SmartRefreshLayout refreshLayout;
	@ViewInject(R.id.content_list)
	private RecyclerView contentList;
	@ViewInject(R.id.no_content)
	private LinearLayout emptyView;
	/**
	 * Held as the base type, but the only assignment, in initViews, creates an ActivityAdapter.
	 */
	private RecyclerView.Adapter adapter;
	/**
	 * True until the first accepted result, which is then handled like a refresh and gets the
	 * header slot.
	 */
	private boolean firstLoad = true;
	/**
	 * Set only by newInstance; an id of -1 means no atype filter is sent with requests.
	 */
	private ChannelManager.Channel channel;
	/**
	 * Summed vertical scroll in pixels, kept at 0 or above and reset to 0 on refresh.
	 */
	private int scrollOffset = 0;

	/**
	 * Factory used by the parent's pager adapter; the channel it stores decides the atype filter
	 * in reloadData.
	 */
	public static ActivityListFragment newInstance(ChannelManager.Channel channel) {
		ActivityListFragment fragment = new ActivityListFragment();
		fragment.channel = channel;
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View _layout = inflater.inflate(R.layout.link_activity_child, null);
		ViewUtils.inject(this, _layout);
		// Registered here and removed in onDestroyView, so replies are delivered while the view
		// exists; onResult still checks getActivity for late calls.
		RequestDispatcher.getInstance().addListener(this);
		// initViews uses the injected views, so it must run after ViewUtils.inject.
		initViews();
		return _layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		RequestDispatcher.getInstance().removeListener(this);
	}

	private void initViews() {
		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
		refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {

			@Override
			public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
				// A pull-down resets the list position, the summed offset and the parent's tab bar
				// alpha together. It then restarts paging from page 1 and re-enables load-more,
				// which a short page may have turned off.
				contentList.smoothScrollToPosition(0);
				scrollOffset = 0;
				((MainTabFragment) getParentFragment()).setIndicatorAlpha(0);
				pageNo = 1;
				refreshLayout.setEnableLoadMore(true);
				reloadData();

			}
		});
		refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {

			@Override
			public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
				// Load-more requests whatever page pageNo now holds, without resetting anything.
				reloadData();
			}
		});
		contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// dy is positive when scrolling down, and the sum is clamped at 0 when scrolling
				// back past the top. The alpha is offset / 150, so 75 px down gives 0.5 and 150 px
				// gives 1.
				scrollOffset += dy;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				((MainTabFragment) getParentFragment()).setIndicatorAlpha(scrollOffset / 150f);
			}
		});
		contentList.setLayoutManager(new LinearLayoutManager(getContext()));
		// The adapter starts empty; rows come only from onResult.
		adapter = new ActivityAdapter(getActivity(), new ArrayList<>(), channel);
		((ActivityAdapter) adapter).setClickListener(this);
		contentList.setAdapter(adapter);
		// Starts the first load by triggering the refresh listener above after a 300 ms delay.
		refreshLayout.autoRefresh(300);
	}

	private void reloadData() {
		RequestConfig config = new RequestConfig();
		config.setTargetType(ActivityListApi.class);
		Map<String, String> params = new HashMap<>();
		// Post-increment: after a refresh sets pageNo to 1, this request sends 1 and the next
		// load-more sends 2.
		params.put("pageNo", String.valueOf(pageNo++));
		// The -1 channel adds no atype, so its requests carry no type filter.
		if (channel.getId() != -1) {
			params.put("atype", channel.getId() + "");
		}

		config.setParams(params);
		// the timestamp identifies this request when its result arrives
		long requestId = System.nanoTime();
		config.setRequestId(requestId);
		// The id is recorded before enqueue, so a reply that arrives immediately is still
		// recognised.
		pendingIds.add(requestId);
		RequestDispatcher.getInstance().enqueue(config);
	}

	@Override
	public void onIndexClick(int index) {
		((MainTabFragment) getParentFragment()).selectTab(index);
	}

	@Override
	public void onResult(Class type, long id, Object data) {
		// Replies can arrive after the fragment is detached; without an activity there is no UI
		// thread to post to.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null result only stops the refresh and load-more indicators, leaving the rows
				// and pendingIds as they are.
				if (data == null) {
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();
					return;
				}
				if (type == ActivityListApi.class && pendingIds.contains(id)) {
					pendingIds.remove(id);
					ActivityInfoListBeanV2 result = (ActivityInfoListBeanV2) data;
					// Fewer than 15 rows is taken as the last page, so load-more stays off until
					// the next pull-down re-enables it.
					if (result.getData().size() < 15) {
						refreshLayout.setEnableLoadMore(false);
					}
					if (adapter != null&&adapter instanceof ActivityAdapter) {
						// The null first entry is the header slot at index 0. A refresh replaces
						// all rows, while any other reply appends its page.
						if(firstLoad || refreshLayout.isRefreshing()) {
							firstLoad = false;
							List<ActivityInfoListBeanV2.DataBean> indexItem = new ArrayList<>();
							indexItem.add(null);
							indexItem.addAll(result.getData());
							((ActivityAdapter) adapter).updateItems(indexItem, true);
						} else {
							((ActivityAdapter) adapter).updateItems(result.getData(), false);
						}
					}
				}
				// Both indicators are finished whichever branch ran, including for replies of
				// other types or unknown ids.
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
			}
		});
	}

	/**
	 * The static accessors below read and write private state by instance; the setters and
	 * addScrollOffset return the new value.
	 */
	public static int setScrollOffset(ActivityListFragment f, int scrollOffset) {
		return f.scrollOffset = scrollOffset;
	}

	public static int addScrollOffset(ActivityListFragment f, int scrollOffset) {
		return f.scrollOffset += scrollOffset;
	}
	public static int getScrollOffset(ActivityListFragment f) {
		return f.scrollOffset;
	}

	public static int setPageNo(ActivityListFragment f, int pageNo) {
		return f.pageNo = pageNo;
	}

	public static void reloadData(ActivityListFragment f) {
		f.reloadData();
	}

	public static SmartRefreshLayout getRefreshLayout(ActivityListFragment f) {
		return f.refreshLayout;
	}

	public static List getPendingIds(ActivityListFragment f) {
		return f.pendingIds;
	}

	public static RecyclerView.Adapter getAdapter(ActivityListFragment f) {
		return f.adapter;
	}

	public static boolean setFirstLoad(ActivityListFragment f, boolean firstLoad) {
		return f.firstLoad = firstLoad;
	}

	public static boolean isFirstLoad(ActivityListFragment f) {
		return f.firstLoad;
	}

	public static RecyclerView getContentList(ActivityListFragment f) {
		return f.contentList;
	}

	@Override
	public void onActivityClick(ActivityInfoListBeanV2.DataBean dataBean) {
		Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
		// The detail screen takes an int id; Integer.parseInt throws NumberFormatException if acid
		// is not a decimal integer.
		intent.putExtra("id", Integer.parseInt(dataBean.getAcid()));
		startActivity(intent);
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// refreshLayout is null until onCreateView injects it, so an earlier hint is ignored.
		// After that, each time the page becomes visible its list is refreshed after 300 ms.
		if(isVisibleToUser && refreshLayout!=null) {
			refreshLayout.autoRefresh(300);
		}
	}

}
