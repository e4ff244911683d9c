/*
 * Shows a paged, pull-to-refresh list of MyHistoryBean entries fetched through MyHistoryApi, and
 * opens a detail screen chosen by each entry's columntype when it is tapped. onCreate registers
 * the activity with the shared RequestDispatcher, injects the views and runs initViews, whose
 * delayed autoRefresh sends the first page request. sendPageRequest tags each request with a
 * millisecond id kept in pendingRequestIds, and onResult moves to the UI thread and accepts only
 * results whose type and id match a pending entry. pageNo and firstLoad are shared between the
 * request and result paths, and onDestroy removes the listener added in onCreate.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.request.MyHistoryApi;
import app.ui.adapter.MyHistoryAdapter;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.MyHistoryBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter's click callback, so a tapped row arrives in onItemClick.
 */
public class MyHistoryListActivity extends
        BaseBDMDActivity implements MyHistoryAdapter.OnHistoryItemClickListener {

    @ViewInject(R.id.history_list)
    private RecyclerView historyList;
    private MyHistoryAdapter adapter;

    @ViewInject(R.id.no_history)
    private LinearLayout emptyLayout;

    @ViewInject(R.id.has_history)
    private FrameLayout contentLayout;

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    private DbUtils dbUtils;
    /**
     * Set in initViews from the first User row; its id is sent as "userid" with every page
     * request.
     */
    private User user = null;

    /**
     * Ids of requests sent but not yet answered. onResult ignores any MyHistoryApi result whose id
     * is not here, and removes the id once it has handled the result.
     */
    private List<Long> pendingRequestIds = new ArrayList<>();

    /**
     * True until the first accepted result, which therefore always goes through the empty/list
     * visibility switch rather than the adapter-only path.
     */
    private boolean firstLoad = true;
    /**
     * Number of the next page to send. The first refresh sends 1, and the next two load-mores send
     * 2 and 3. A pull-to-refresh sets it back to 1.
     */
    private int pageNo = 1;

    /**
     * Forwards to sendPageRequest. The refresh and load-more listeners below call it from inside
     * their anonymous classes.
     */
    public static void  requestData(MyHistoryListActivity activity){
        activity.sendPageRequest();
    }

    private void initViews() {
        // If the database read fails, user stays null and requests go out with an empty "userid"
        // parameter.
        try {
            dbUtils = DbUtils.create(daoConfig);
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        historyList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        adapter = new MyHistoryAdapter(this,new ArrayList<>());
        adapter.setListener(this);
        historyList.setAdapter(adapter);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout layout) {

                // Restarting at page 1 and re-enabling load more undoes a short page from an
                // earlier result, which switched load more off.
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);

                requestData(MyHistoryListActivity.this);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout layout) {
                requestData(MyHistoryListActivity.this);
            }
        });

        // Starts the refresh animation after 300 ms, which fires onRefresh and sends page 1. There
        // is no other initial load.
        refreshLayout.autoRefresh(300);
    }

    private void sendPageRequest() {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(MyHistoryApi.class);
        Map<String, String> params = new HashMap<>();

        params.put("userid", user!=null ? user.getUserid():"");
        // Post-increment: the request carries the current page, and pageNo already points at the
        // next one before the result arrives.
        params.put("pageNo", String.valueOf(pageNo++));
        requestConfig.setParams(params);

        // The timestamp identifies this request when its result comes back.
        final long currentTimeMillis = System.currentTimeMillis();
        requestConfig.setRequestId(currentTimeMillis);

        // Recorded before enqueueing, so the id is already pending when its result reaches
        // onResult.
        pendingRequestIds.add(currentTimeMillis);

        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * All view work is posted with runOnUiThread, so it runs on the main thread whatever thread
     * the dispatcher calls this from.
     */
    @Override
    public void onResult(final Class targetType, final long timestamp, final Object result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A null result only stops both indicators. The list, visibility and
                // pendingRequestIds stay as they were.
                if (null == result) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }

                if (targetType == MyHistoryApi.class) {
                    if (pendingRequestIds.contains(timestamp)) {
                        // timestamp is boxed to a Long here, so remove deletes that id rather than
                        // an index.
                        pendingRequestIds.remove(timestamp);
                        List<MyHistoryBean.DataBean> data = ((MyHistoryBean) result).getData();
                        // A null page or one with fewer than 15 items turns load more off until
                        // the next pull-to-refresh. For example, 15 items keep it on and 14 turn
                        // it off.
                        if(data == null || data.size()<15){
                            refreshLayout.setEnableLoadMore(false);
                        }

                        // After the first load, and when refreshLayout.isRefreshing() is false, the items are
                        // passed to the adapter with false. The visibility toggle below is
                        // skipped.
                        if (!firstLoad && !refreshLayout.isRefreshing()) {
                            adapter.updateData(data,false);
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            return;
                        }

                        // Reached on the first load or when refreshLayout.isRefreshing() is true. The empty
                        // layout and the list are swapped depending on whether any items arrived.
                        firstLoad = false;
                        // A non-empty page shows the list and hands the items to the adapter with
                        // true. A null or empty page shows the empty layout and leaves the adapter
                        // untouched.
                        if (data != null && data.size() != 0) {
                            emptyLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            if (adapter != null)
                                adapter.updateData(data,true);
                        } else {
                            if (data == null || data.size() == 0 ) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Reached for handled results and for results of other types or unknown ids, so
                // any non-null result stops both indicators.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_history_list_activity);
        // No result for this activity can arrive before initViews, since the first request is sent
        // from there.
        RequestDispatcher.getInstance().addListener(this);
        // Must run before initViews, which uses the injected views. It also binds back to the back
        // button.
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate, so the dispatcher stops calling back into a
        // destroyed activity.
        RequestDispatcher.getInstance().removeListener(this);
    }

    /**
     * Picks the target screen from columntype, and each branch passes columnid as the "id" extra.
     * Types 0 and 25 both open ArticleDetailActivity, and a type not tested below starts nothing.
     */
    @Override
    public void onItemClick(MyHistoryBean.DataBean data) {
        if (data.getColumntype() == 0) {
            Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
            intent.putExtra("id", data.getColumnid());
            startActivity(intent);
        } else if (data.getColumntype() == 14) {
            Intent intent = new Intent(getBaseContext(), SubjectDetailActivity.class);
            intent.putExtra("id", data.getColumnid());
            startActivity(intent);
        } else if (data.getColumntype() == 23) {
            // Only this branch adds a second extra, "columns" set to 1.
            Intent intent = new Intent(getBaseContext(), VideoListPlayerActivity.class);
            intent.putExtra("id", data.getColumnid());
            intent.putExtra("columns", 1);
            startActivity(intent);
        } else if (data.getColumntype() == 25) {
            Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
            intent.putExtra("id", data.getColumnid());
            startActivity(intent);
        }else if (data.getColumntype() == 28) {
            Intent intent = new Intent(getBaseContext(), MomentDetailActivity.class);
            intent.putExtra("id", data.getColumnid());
            startActivity(intent);
        }else if (data.getColumntype() == 92) {
            Intent intent = new Intent(getBaseContext(), PresentationDetailActivity.class);
            intent.putExtra("id", data.getColumnid());
            startActivity(intent);
        }else if (data.getColumntype() == 93) {
            Intent intent = new Intent(getBaseContext(), GoodsDetailActivity.class);
            intent.putExtra("id", data.getColumnid());
            startActivity(intent);
        }else if (data.getColumntype() == 94) {
            Intent intent = new Intent(getBaseContext(), PinPaiDetailActivity.class);
            intent.putExtra("id", data.getColumnid());
            startActivity(intent);
        }else if (data.getColumntype() == 95) {
            Intent intent = new Intent(getBaseContext(), MarketDetailActivity.class);
            intent.putExtra("id", data.getColumnid());
            startActivity(intent);
        }else if (data.getColumntype() == 96) {
            Intent intent = new Intent(getBaseContext(), ServiceDetailActivity.class);
            intent.putExtra("id", data.getColumnid());
            startActivity(intent);
        }
    }
}
