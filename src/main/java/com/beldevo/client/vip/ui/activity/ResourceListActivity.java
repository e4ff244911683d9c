/*
 * Shows a paged list from VipApi.getPresentationEbookListType0 in a RecyclerView wrapped by a
 * SmartRefreshLayout, and opens PresentationDetailActivity for a tapped item. Refresh and
 * load-more set pageIndex and call loadData, which passes the main-thread handler to VipApi. The
 * handler then stops both indicators, hands a successful page to ResourceListAdapter, turns
 * load-more off on a short page and rolls pageIndex back when a later page fails. Scrolling fades
 * the title bar in, and a refresh resets that fade.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import app.news.adapter.ResourceListAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import app.api.VipApi;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.revision2020.activity.PresentationDetailActivity;
import com.beldevo.client.vip.http.bean.VIPPresentationEbookListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

public class ResourceListActivity extends BaseBDMDActivity implements ResourceListAdapter.ResourceListener {

    @ViewInject(R.id.title_bar)
    private View titleBarView;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    private ResourceListAdapter adapter;

    /**
     * The page number of the latest request, starting at 1. Refresh resets it, load-more raises it
     * before requesting, and a failed later page lowers it again.
     */
    private int pageIndex = 1;
    private int scrollOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_resource_list);
        // Must come after setContentView so the annotated views can be found, and before initPage,
        // which uses them at once.
        ViewUtils.inject(this);
        this.initPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.handler = null;
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.title_bar)
    public void titleBar(View view) {

    }

    private void initPage() {
        this.titleBarView.setAlpha(0);
        this.refreshLayout.setEnableRefresh(true);
        this.refreshLayout.setEnableLoadMore(true);
        this.refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        this.refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        this.contentList.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new ResourceListAdapter(this, new ArrayList<>());
        this.adapter.setListener(this);
        this.contentList.setAdapter(this.adapter);

        this.contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Alpha follows the total downward scroll: an offset of 50 gives 0.25, and 200
                // gives 1.
                scrollOffset += dy;
                titleBarView.setAlpha(scrollOffset/200f);
            }
        });

        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                scrollOffset = 0;
                titleBarView.setAlpha(0);
                // Returns to the first page and turns load-more back on, because a short earlier
                // page may have switched it off.
                pageIndex = 1;
                refreshLayout.setEnableLoadMore(true);
                loadData();
            }
        });

        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                pageIndex+=1;
                loadData();
            }
        });
        // Starts a refresh after a 300 ms delay. That runs the refresh listener, so the first page
        // loads through the same path as a pull.
        this.refreshLayout.autoRefresh(300);
    }

    @Override
    public void onBannerClick() {
        finish();
    }

    @Override
    public void onItemClick(VIPPresentationEbookListBean.Data data) {
        Intent intent = new Intent(this, PresentationDetailActivity.class);
        intent.putExtra("id", data.getId());
        startActivity(intent);
    }

    private void loadData() {
        VipApi.getPresentationEbookListType0(pageIndex, this.handler);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and can touch the views and
     * the adapter.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Both indicators stop before the result is checked, so they also end on a failure or
            // an unexpected payload.
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            if (msg.what == 200) {
                if (msg.obj instanceof VIPPresentationEbookListBean) {
                    VIPPresentationEbookListBean data = (VIPPresentationEbookListBean) msg.obj;
                    // Fewer than 10 rows marks the last page. For example, 7 rows turns load-more
                    // off until the next refresh, while exactly 10 leaves it on.
                    if (data.getData().size() < 10) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    if (adapter != null) {
                        adapter.setItems(ResourceListAdapter.buildItems(data, (pageIndex == 1)), (pageIndex == 1));
                    }
                }
            } else if (pageIndex > 1) {
                // Rolls a failed page back so the next load-more retries it. If page 3 fails,
                // pageIndex returns to 2 and the next load-more asks for 3 again; a failed page 1
                // stays at 1.
                pageIndex -= 1;
            }
        }
    };

}
