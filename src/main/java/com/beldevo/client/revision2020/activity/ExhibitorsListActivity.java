/*
 * Shows a paged list of exhibitors for the id given in the launching intent, with pull-to-refresh
 * and load-more driving the page requests. initView wires both refresh callbacks through
 * requestPage to requestExhibitors, which enqueues a request on the shared RequestDispatcher and
 * records its id. onResult is registered in onCreate and removed in onDestroy. It matches answers
 * against the recorded ids on the UI thread and then either replaces or extends the adapter's
 * items. pageNo, firstPage and pendingRequestIds carry the state between the request path and the
 * result path.
 */
package com.beldevo.client.revision2020.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.network.api.ActivityExhibitorsApi;
import app.ui.adapter.ExhibitorsAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.v2.ActivityExhibitorsListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitorsListActivity extends BaseBDMDActivity {

    /**
     * noHistoryView and hasHistoryView are switched so that only one of them shows, depending on
     * whether the first or refreshed page has any items.
     */
    @ViewInject(R.id.no_history)
    private LinearLayout noHistoryView;
    @ViewInject(R.id.has_history)
    private FrameLayout hasHistoryView;

    @ViewInject(R.id.history_list)
    private RecyclerView historyList;

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;


    /**
     * Ids of page requests that were sent and not yet answered. A non-null result whose id is
     * missing here changes no items.
     */
    private List<Long> pendingRequestIds = new ArrayList<>();
    private ExhibitorsAdapter adapter;


    /**
     * Taken from the "id" extra, with 0 if it is absent, and sent as the "id" parameter with every
     * page.
     */
    private int exhibitorId;

    private void initView(){
        exhibitorId = getIntent().getIntExtra("id", 0);

        historyList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // Starts empty and is filled only from onResult.
        adapter = new ExhibitorsAdapter(this, new ArrayList<ActivityExhibitorsListBean.DataBean>());
        historyList.setAdapter(adapter);
        //刷新样式
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));
        // A pull-to-refresh restarts at page 1. It also turns load-more back on, because an
        // earlier short page may have turned it off.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                requestPage(ExhibitorsListActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                requestPage(ExhibitorsListActivity.this);
            }
        });
        // Fires the refresh listener after a 300 ms delay, so the first page loads through the
        // same path as a manual refresh.
        refreshLayout.autoRefresh(300);
    }

    /**
     * Next page number to send. It moves forward when a request is built and moves back when a
     * page request fails.
     */
    private int pageNo = 1;
    private void requestExhibitors(){
        RequestConfig config = new RequestConfig();
        config.setTargetType(ActivityExhibitorsApi.class);

        Map<String, String> params = new HashMap<>();
        // The post-increment sends the current value: with pageNo at 1 this sends "1" and leaves
        // pageNo at 2.
        params.put("pageNo", String.valueOf(pageNo++));
        params.put("id", String.valueOf(exhibitorId));
        config.setParams(params);
        // The current time in milliseconds serves as the request id that onResult later looks up.
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        pendingRequestIds.add(requestId);

        RequestDispatcher.getInstance().enqueue(config);
    }

    public static void requestPage(ExhibitorsListActivity activity) {
        activity.requestExhibitors();
    }

    /**
     * Stays true until the first matching page arrives. That page, like any page that arrives
     * during a refresh, sets the empty or list view and replaces the items.
     */
    private boolean firstPage = true;
    @Override
    public void onResult(final Class requestClass, final long requestId, final Object result) {
        // All view changes happen inside runOnUiThread, whichever thread calls onResult.
        ExhibitorsListActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result stops the refresh and load animations; a failed page request is
                // dropped from pendingRequestIds and its page number is given back.
                if(result == null){
                    if (requestClass == ActivityExhibitorsApi.class && pendingRequestIds.remove(requestId)) {
                        pageNo--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (requestClass == ActivityExhibitorsApi.class && pendingRequestIds.contains(requestId)) {
                    // The requestId is boxed to Long here, so this removes the matching id rather
                    // than an index.
                    pendingRequestIds.remove(requestId);
                    List<ActivityExhibitorsListBean.DataBean> data = ((ActivityExhibitorsListBean) result).getData();
                    // 15 items count as a full page. A null or shorter page, for example 10 items,
                    // turns load-more off until the next refresh turns it back on.
                    if (data == null || data.size() < 15) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    if(firstPage || refreshLayout.isRefreshing()) {
                        firstPage = false;
                        if(data == null || data.size() == 0) {
                            noHistoryView.setVisibility(View.VISIBLE);
                            hasHistoryView.setVisibility(View.GONE);
                        } else {
                            noHistoryView.setVisibility(View.GONE);
                            hasHistoryView.setVisibility(View.VISIBLE);
                            if(adapter != null){
                                adapter.setItems(data, true);
                            }
                        }
                    } else {
                        // Later pages are passed with false and do not touch the empty or list
                        // views.
                        adapter.setItems(data, false);
                    }
                }
                // Results for other request types or unknown ids also reach this point, so any
                // non-null answer stops both indicators.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @OnClick(R.id.back)
    public void back(View v){
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitors_list_activity);

        // Registered before initView starts the first request, and paired with removeListener in
        // onDestroy.
        RequestDispatcher.getInstance().addListener(this);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
    }
}
