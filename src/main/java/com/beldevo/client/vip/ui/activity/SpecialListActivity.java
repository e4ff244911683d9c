/*
 * Shows a paged list from VipApi.fetchNewsListOfType1 in a RecyclerView with pull-to-refresh and
 * load-more, and opens ArticleDetailActivity with the tapped item's id. Each refresh or load-more
 * adjusts pageIndex and calls loadData. The main-thread handler receives the reply, ends both
 * indicators, builds rows with SpecialListAdapter.buildItems and passes them to updateItems. It
 * also disables load-more after a short page and undoes the page step on failure. A running scroll
 * total drives the title bar's fade-in.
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
import app.news.adapter.SpecialListAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import app.api.VipApi;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.beldevo.client.vip.http.bean.VipNewsListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

public class SpecialListActivity extends BaseBDMDActivity implements SpecialListAdapter.ActionListener {

    @ViewInject(R.id.title_bar)
    private View titleBarView;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    private SpecialListAdapter adapter;

    /**
     * Shared by the listeners and the handler. It names the page most recently requested, and the
     * handler reads it when it applies a reply.
     */
    private int pageIndex = 1;
    /**
     * The sum of vertical scroll deltas since the last refresh, used as the title bar's fade
     * input.
     */
    private int scrollOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_special_list);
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
        // The adapter starts empty; rows arrive only through the handler after each load.
        this.adapter = new SpecialListAdapter(this, new ArrayList<>());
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
                scrollOffset += dy;
                // For example, after 100 px of net downward scroll the bar is at alpha 0.5.
                titleBarView.setAlpha(scrollOffset/200f);
            }
        });

        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                scrollOffset = 0;
                titleBarView.setAlpha(0);
                pageIndex = 1;
                refreshLayout.setEnableLoadMore(true);
                loadData();
            }
        });

        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Incremented before the request so loadData asks for the next page. The handler
                // takes it back if that request fails.
                pageIndex+=1;
                loadData();
            }
        });
        this.refreshLayout.autoRefresh(300);
    }

    @Override
    public void onBannerClicked() {
        finish();
    }

    @Override
    public void onItemClicked(VipNewsListBean.Data data) {
        Intent intent = new Intent(this, ArticleDetailActivity.class);
        intent.putExtra("id", data.getId());
        startActivity(intent);
    }

    private void loadData() {
        // The reply is handled in handler's handleMessage, not here. The page requested is the
        // value of pageIndex at this call.
        VipApi.fetchNewsListOfType1(pageIndex, this.handler);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            // Only what == 200 with a VipNewsListBean payload changes the list. Any other what
            // value takes the rollback branch below.
            if (msg.what == 200) {
                if (msg.obj instanceof VipNewsListBean) {
                    VipNewsListBean data = (VipNewsListBean) msg.obj;
                    if (data.getData().size() < 10) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    if (adapter != null) {
                        // The first-page flag is true for every refresh reply, because refresh
                        // sets pageIndex to 1 before loading. It goes both to buildItems and to
                        // updateItems.
                        adapter.updateItems(SpecialListAdapter.buildItems(data, (pageIndex == 1)), (pageIndex == 1));
                    }
                }
            } else if (pageIndex > 1) {
                // Keeps the page number in step with the rows shown: if page 2 fails, pageIndex
                // drops back to 1 and the next load-more requests page 2 again.
                pageIndex -= 1;
            }
        }
    };

}
