/*
 * Shows a paged list from VipApi.fetchNewsListOfType0 in a RecyclerView with pull-to-refresh and
 * load-more. Tapping an item opens ArticleDetailActivity, and tapping the banner closes the
 * screen. The listeners move pageIndex and call loadData. The main-thread handler stops the
 * indicators, feeds a successful page through TranslateListAdapter.buildItems into updateItems,
 * disables load-more on a short page and reverts pageIndex on a failed later page. The title bar
 * starts transparent and fades in as the list scrolls.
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
import app.news.adapter.TranslateListAdapter;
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

public class TranslateListActivity extends BaseBDMDActivity implements TranslateListAdapter.ActionListener {

    @ViewInject(R.id.title_bar)
    private View titleBarView;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    private TranslateListAdapter adapter;

    private int pageIndex = 1;
    private int scrollOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_translate_list);
        // Binds the @ViewInject fields and @OnClick methods. It must follow setContentView and
        // come before initPage, which dereferences those fields.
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
        // Hidden at first; the scroll listener below raises its alpha.
        this.titleBarView.setAlpha(0);
        this.refreshLayout.setEnableRefresh(true);
        this.refreshLayout.setEnableLoadMore(true);
        this.refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        this.refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        this.contentList.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new TranslateListAdapter(this, new ArrayList<>());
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
                // Alpha is scrollOffset divided by 200. For example, 40 px gives 0.2, and 200 px
                // or more gives 1 or higher.
                titleBarView.setAlpha(scrollOffset/200f);
            }
        });

        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A refresh clears the fade and starts again from page 1. It also re-enables
                // load-more, which a short page may have turned off.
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
                pageIndex+=1;
                loadData();
            }
        });
        // The initial load: after 300 ms this triggers the refresh listener, which requests page
        // 1.
        this.refreshLayout.autoRefresh(300);
    }

    @Override
    public void onBannerClicked() {
        finish();
    }

    @Override
    public void onItemClicked(VipNewsListBean.Data data) {
        Intent intent = new Intent(this, ArticleDetailActivity.class);
        // The detail screen receives the item's id under the "id" extra.
        intent.putExtra("id", data.getId());
        startActivity(intent);
    }

    private void loadData() {
        VipApi.fetchNewsListOfType0(pageIndex, this.handler);
    }

    /**
     * The field initializer runs when the activity is constructed, so handler already exists when
     * initPage triggers the first load. Bound to the main looper, it runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (refreshLayout != null) {
                // Called for every reply, success or not, so neither indicator keeps spinning.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            if (msg.what == 200) {
                if (msg.obj instanceof VipNewsListBean) {
                    VipNewsListBean data = (VipNewsListBean) msg.obj;
                    // A page with fewer than 10 rows is treated as the last one. For example, 4
                    // rows turns load-more off until the next refresh re-enables it.
                    if (data.getData().size() < 10) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    if (adapter != null) {
                        adapter.updateItems(TranslateListAdapter.buildItems(data, (pageIndex == 1)), (pageIndex == 1));
                    }
                }
            } else if (pageIndex > 1) {
                // Failure on a later page reverts the earlier increment. If page 3 fails,
                // pageIndex goes back to 2, so the next load-more retries page 3.
                pageIndex -= 1;
            }
        }
    };

}
