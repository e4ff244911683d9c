/*
 * Shows one channel's videos in a two-column grid, fetched page by page through the shared
 * RequestDispatcher with pull-to-refresh and load-more. A refresh resets the page counter and asks
 * for page 1; each load-more asks for the next page. Every request gets an id stored in
 * requestIds, and onResult, which the dispatcher may call for any request, handles only results
 * whose id is in that list and applies them on the UI thread. On the first load of the channel
 * with id -1, the channel list that comes back is posted on the EventBus.
 */
package app.brand.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.base.BaseFragment;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.network.api.VideoListApi;
import app.ui.adapter.VideoListV2Adapter;
import app.event.IdNamePair;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldevo.client.R;
import com.beldevo.client.manager.ChannelManager.Channel;
import com.beldevo.client.network.domain.bean.v2.VideoListBeanV2;
import com.beldevo.client.revision2020.activity.ShareActivity;
import com.beldevo.client.revision2020.activity.VideoListPlayerActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives item and share clicks from the adapter and request results from the dispatcher, which
 * it joins in onCreateView and leaves in onDestroyView.
 */
public class VideoListFragment extends BaseFragment implements VideoListV2Adapter.OnVideoClickListener {


    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.no_content)
    private LinearLayout noContentView;

    private RecyclerView.Adapter adapter;

    /**
     * Next page number to send, starting at 1; it is always one ahead of the request in flight.
     */
    private int page = 1;
    private Channel channel;
    /**
     * Ids of this fragment's pending requests; a result whose id is not here came from another
     * listener's request and is not applied.
     */
    private List<Long> requestIds = new ArrayList<Long>();
    /**
     * Stays true until the first successful result, which takes the replace path and may post the
     * channel list.
     */
    private boolean firstLoad = true;
    private String keyword = "";

    public static VideoListFragment newInstance(Channel channel) {
        VideoListFragment fragment = new VideoListFragment();
        fragment.channel = channel;
        // Kept in the arguments too, from which a fragment the system recreates takes it back.
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates is built without newInstance, so channel is null until
        // it is read back from the arguments.
        if (channel == null && getArguments() != null) {
            channel = (Channel) getArguments().getSerializable("channel");
        }
    }

    private void initView() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh starts over at page 1 and turns load-more back on, since a short page
                // may have turned it off.
                page = 1;
                refreshLayout.setEnableLoadMore(true);
                requestVideoList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                requestVideoList();
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each item sets its own width in the two-span grid, so an item returning 2 fills
                // a row.
                return ((VideoListV2Adapter) adapter).getItem(position).getSpanSize();
            }
        });
        contentList.setLayoutManager(layoutManager);
        adapter = new VideoListV2Adapter(getActivity(), new ArrayList());
        ((VideoListV2Adapter)adapter).setListener(this);
        contentList.setAdapter(adapter);
        // The delayed auto refresh fires onRefresh, so the first request goes through the same
        // path as a pull-to-refresh.
        refreshLayout.autoRefresh(300);

    }

    private void requestVideoList() {
        RequestConfig config = new RequestConfig();
        config.setTargetType(VideoListApi.class);

        Map<String, String> params = new HashMap<>();
        // The page is post-incremented, so it is sent and advanced before the answer; a failed
        // request steps it back in onResult.
        params.put("pageNo", String.valueOf(page++));
        // Matches the size check in onResult: a page with fewer than 20 items is taken as the last
        // one.
        params.put("pageSize", "20");
        // An empty keyword is still sent as the key parameter.
        params.put("key", keyword);

        // Id -1 marks the unfiltered channel, for which no columns filter is sent.
        if (channel.getId() != -1) {
            params.put("columns", String.valueOf(channel.getId()));
        }

        config.setParams(params);
        // 用时间戳标识本次请求
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);

        // The id is recorded before enqueueing, so an answer that comes back at once is still
        // recognised.
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(config);
    }

    @Override
    public void onResult(final Class type, final long requestId, final Object result) {
        // A result that arrives after the fragment is detached is dropped, since there is no
        // activity to run it on.
        if (getActivity() == null)
            return;

        // Results may come from a worker thread, and the views below must be touched on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    // This fragment's failed page is asked for again by the next load.
                    if (requestIds.remove(requestId)) {
                        // Example: page 3 is sent and page becomes 4; if it fails, page goes back
                        // to 3, so the next load-more asks for page 3 again.
                        page--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }

                // Removing the id means a duplicate delivery of the same result is ignored.
                if (type == VideoListApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);
                    VideoListBeanV2 res = (VideoListBeanV2) result;
                    // Example: a page of 13 items, or no data, turns load-more off; only a refresh
                    // turns it back on.
                    if (res.getData() == null || res.getData().size() < 20) {
                        refreshLayout.setEnableLoadMore(false);
                    }

                    if (adapter != null && adapter instanceof VideoListV2Adapter) {
                        // isRefreshing is still true here because finishRefresh is called only
                        // after this block, so refresh results take the else branch while
                        // load-more results take this one with the flag false.
                        if (!firstLoad && !refreshLayout.isRefreshing()) {
                            ((VideoListV2Adapter)adapter).setItems(VideoListV2Adapter.fromVideoList(res), false);
                        } else {
                            // The channel list is sent only once, from the unfiltered channel, and
                            // only when it is not empty.
                            if (res.getData1() != null && res.getData1().size() > 0 && firstLoad && channel.getId() == -1) {
                                EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.VIDEO_CHANNELS_LOADED, new Gson().toJson(res.getData1())));
                            }

                            firstLoad = false;
                            // An empty first page or refresh swaps the grid for the empty view; an
                            // empty load-more page never reaches here.
                            if (res.getData() == null || res.getData().size() == 0) {
                                refreshLayout.finishLoadMore();
                                // 显示无数据界面
                                noContentView.setVisibility(View.VISIBLE);
                                contentList.setVisibility(View.GONE);
                            } else {
                                contentList.setVisibility(View.VISIBLE);
                                noContentView.setVisibility(View.GONE);

                                ((VideoListV2Adapter)adapter).setItems(VideoListV2Adapter.fromVideoList(res), true);
                            }
                        }
                    }
                }

                // 停止刷新
                refreshLayout.finishRefresh();
                // Both indicators are stopped on every path, including results for other requests,
                // so a spinner is not left running.
                refreshLayout.finishLoadMore();
            }
        });

    }

    @Override
    public void onShareClick(VideoListBeanV2.DataBean bean) {
        // The video title is sent as both the share title and the description.
        Intent intent = new Intent(getContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.videoportal.example/share/Video.aspx?id="+bean.getId());
        intent.putExtra("share_title", bean.getTitle());
        intent.putExtra("share_des", bean.getTitle());
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied.
        View rootView = inflater.inflate(R.layout.link_video_child, null);
        ViewUtils.inject(this, rootView);

        // Registered once for each created view and removed in onDestroyView, so a recreated view
        // does not add a second listener.
        RequestDispatcher.getInstance().addListener(this);
        initView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        RequestDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onItemClick(VideoListBeanV2.DataBean data) {
        Intent intent = new Intent(getContext(), VideoListPlayerActivity.class);
        intent.putExtra("id", data.getId());
        // The column id is passed to the player only from a concrete channel, not from the
        // unfiltered one.
        if (channel.getId() != -1)
            intent.putExtra("columns", data.getColumns());

        startActivity(intent);
    }
}
