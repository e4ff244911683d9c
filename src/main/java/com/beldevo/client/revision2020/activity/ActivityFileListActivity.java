/*
 * Shows a paged, pull-to-refresh list of files for one activity and lets the user download them.
 * initViews reads the activity id, wires the adapter and refresh layout, then auto-refreshes. Each
 * refresh or load-more calls loadNextPage, which queues a page request and records its id.
 * onResult, registered with the shared RequestDispatcher, matches results against those ids on the
 * UI thread and updates the list or the empty view. Downloads go through DownloadManager, which
 * reports completion to onDownloadResult; both registrations are made in onCreate and removed in
 * onDestroy.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadManager;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.network.api.ActivityFileListApi;
import app.ui.adapter.ActivityFileAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.v2.ActivityFileListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityFileListActivity extends BaseBDMDActivity implements ActivityFileAdapter.OnFileDownloadListener, DownloadManager.DownloadCallback {

    @ViewInject(R.id.history_list)
    private RecyclerView historyList;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.no_history)
    private LinearLayout noHistoryView;
    @ViewInject(R.id.has_history)
    private FrameLayout hasHistoryView;
    /**
     * Ids of page requests still awaiting a result. A result is handled only if its id is here,
     * and the id is removed once handled.
     */
    private List<Long> requestIds = new ArrayList<>();
    private ActivityFileAdapter adapter;
    /**
     * Number of the next page to request. loadNextPage sends the current value and then increments
     * it, so after page 1 is queued this holds 2. Refresh resets it to 1, and a null result for a
     * tracked request steps it back.
     */
    private int pageNo = 1;
    private int activityId;

    @Override
    public void onResult(Class TargetClass, final long requestId, final Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result ends the refresh and load-more animations, leaving the list as it
                // was; a failed page request is dropped from requestIds and its page number is
                // given back.
                if (result == null) {
                    if (TargetClass == ActivityFileListApi.class && requestIds.remove(requestId)) {
                        pageNo--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (TargetClass == ActivityFileListApi.class) {
                    // Results for requests this screen did not record, or has already handled, are
                    // skipped. The animations still finish below.
                    if (requestIds.contains(requestId)) {
                        requestIds.remove(requestId);
                        List<ActivityFileListBean.DataBean> activityList = ((ActivityFileListBean) result).getData();
                        // A page shorter than 15 items is taken as the last. For example, 9 items
                        // disable load-more. Exactly 15 keep it on, and the next page, if empty,
                        // turns it off.
                        if (activityList == null || activityList.size() < 15) {
                            refreshLayout.setEnableLoadMore(false);
                        }
                        // Load-more pages go to updateData with false. The first load, and any
                        // result arriving while refreshing, take the other branch: it clears
                        // firstLoad, switches between the empty view and the list, and passes
                        // true. An empty result there shows the empty view without touching the
                        // adapter.
                        if ((!firstLoad) && (!refreshLayout.isRefreshing())) {
                            adapter.updateData(activityList, false);
                        } else {
                            firstLoad = false;
                            if (activityList == null || activityList.size() == 0) {
                                noHistoryView.setVisibility(View.VISIBLE);
                                hasHistoryView.setVisibility(View.GONE);
                            } else {
                                noHistoryView.setVisibility(View.GONE);
                                hasHistoryView.setVisibility(View.VISIBLE);
                                if (adapter != null) {
                                    adapter.updateData(activityList, true);
                                }
                            }
                        }
                    }
                }
                // Reached on every non-null result, so both animations stop even when the result
                // was not for this screen.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Stays true until the first page result is handled. It sends that first result through the
     * show-or-hide branch even if the layout is no longer refreshing.
     */
    private boolean firstLoad = true;

    private void initViews() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, which is still sent as the id parameter.
        activityId = intent.getIntExtra("id", 0);
        historyList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        adapter = new ActivityFileAdapter(ActivityFileListActivity.this, new ArrayList());
        adapter.setListener(this);
        historyList.setAdapter(adapter);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 and re-enables load-more, which a short page may have
                // switched off.
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                loadNextPage();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadNextPage();
            }
        });
        // Starts the refresh after a 300 ms delay. This runs onRefresh and so loads page 1;
        // nothing is requested before it.
        refreshLayout.autoRefresh(300);
    }

    private void loadNextPage() {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(ActivityFileListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo++));
        params.put("id", activityId + "");
        requestConfig.setParams(params);
        // The current time in milliseconds serves as the request id that onResult later matches
        // against requestIds.
        long requestId = System.currentTimeMillis();
        requestConfig.setRequestId(requestId);
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list_activity);
        RequestDispatcher.getInstance().addListener(this);
        DownloadManager.getInstance().addCallback(this);
        // Injection must follow setContentView so the annotated views exist, and must precede
        // initViews, which uses them.
        ViewUtils.inject(this);
        initViews();
    }

    @OnClick(R.id.back)
    public void back(View v) {
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
        DownloadManager.getInstance().removeCallback(this);
    }

    @Override
    public void onDownload(ActivityFileListBean.DataBean dataBean) {
        String path = dataBean.getUrl();
        // A null URL, or the fixed placeholder address, is refused with an error toast.
        if (path == null ||
                "http://www.shop-portal.example/".equals(path)) {
            showToast("路径异常");
            return;
        }
        // The file name is the URL's last segment: …/files/report.pdf gives report.pdf. split
        // drops trailing empty strings, so a URL ending in "/" yields the segment before the
        // slash.
        String[] temp = path.split("/");
        String fileName = temp[temp.length - 1];
        File file = new File(getExternalFilesDir("activity").getPath() + File.separator + fileName);
        // A file of that name already in the app's external "activity" directory counts as
        // downloaded. Its path is shown and no download starts.
        if (file.exists()) {
            showLongToast("已下載：" + getExternalFilesDir("activity").getPath() + File.separator + fileName);
            return;
        }
        showToast("开始下载");
        DownloadManager.getInstance().downloadActivityFile(path);
    }

    @Override
    public void onDownloadResult(boolean result, String target) {
        // The target's last path segment is joined to the external "activity" directory, only to
        // build the success message.
        String[] temp = target.split("/");
        String fileName = temp[temp.length - 1];
        if (result) {
            showLongToast("下载结束：" + getExternalFilesDir("activity").getPath() + File.separator + fileName);
        } else {
            showToast("下载失败");
        }
    }
}
