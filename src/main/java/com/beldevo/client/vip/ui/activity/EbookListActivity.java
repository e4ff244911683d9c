/*
 * Shows a paged ebook list in a SmartRefreshLayout, with pull-to-refresh loading page 1 and
 * load-more asking for the next page. Both actions call VipApi with the current pageIndex, and the
 * result comes back through dataHandler, which updates the adapter and rolls the page back on
 * failure. The title bar starts transparent and fades in as the list scrolls. Tapping a row opens
 * EbookDetailActivity with that row's id.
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

import app.api.VipApi;
import app.news.adapter.PresentationEbookAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.vip.http.bean.VIPPresentationEbookListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class EbookListActivity extends BaseBDMDActivity implements PresentationEbookAdapter.PresentationListener {
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.title_bar)
    private View titleBar;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    private PresentationEbookAdapter adapter;
    /**
     * Running sum of vertical scroll deltas since the last refresh; it sets the title bar's alpha.
     */
    private int scrollOffset = 0;
    /**
     * 1-based page requested most recently; dataHandler reads it to tell a first page from a later
     * one.
     */
    private int pageIndex = 1;
    /**
     * Every message ends both refresh and load-more indicators, whatever the outcome. On what 200
     * with a list bean, a page of fewer than 10 items turns off load-more; for example, 7 items
     * means there are no further pages. Page 1 is passed with true, so it replaces the list. Any
     * other what undoes the increment from onLoadMore.
     */
    private Handler dataHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(refreshLayout!=null){
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            if(msg.what == 200){
                if(msg.obj instanceof VIPPresentationEbookListBean){
                    VIPPresentationEbookListBean listBean = (VIPPresentationEbookListBean)msg.obj;
                    int size = listBean.getData().size();
                    if(size<10){
                        refreshLayout.setEnableLoadMore(false);
                    }
                    if(adapter!=null){
                        adapter.updateItems(PresentationEbookAdapter.fromPresentation(listBean, pageIndex==1), pageIndex==1);
                    }
                }
            } else if(pageIndex > 1){
                pageIndex--;
            }
        }
    };

    /**
     * The refresh header and footer, list adapter, scroll fade and both listeners are set up
     * before autoRefresh, so the first load finds them ready.
     */
    private void initView() {
        titleBar.setAlpha(0f);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        contentList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PresentationEbookAdapter(this, new ArrayList());
        adapter.setListener(this);
        contentList.setAdapter(adapter);
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // fade the title bar in over the first 200px of scrolling
                scrollOffset += dy;
                titleBar.setAlpha(scrollOffset / 200f);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // A refresh resets the scroll fade and the page, and turns load-more back on, because a
        // short page may have turned it off.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                scrollOffset = 0;
                titleBar.setAlpha(0f);
                pageIndex = 1;
                refreshLayout.setEnableLoadMore(true);
                refreshList();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is incremented before the request, and a failed load rolls it back.
                pageIndex++;
                refreshList();
            }
        });

        // Starts a refresh after a 300 ms delay; that calls onRefresh, which loads page 1.
        refreshLayout.autoRefresh(300);
    }

    /**
     * Every load goes through here with the current pageIndex; the result is delivered to
     * dataHandler.
     */
    private void refreshList(){
        VipApi.getPresentationEbookListType2(pageIndex, dataHandler);
    }

    @OnClick(R.id.title_bar)
    public void titleBar(View view) {}

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    /**
     * A banner tap closes the list screen.
     */
    @Override
    public void onBannerClick() {
        finish();
    }

    @Override
    public void onItemClick(VIPPresentationEbookListBean.Data item) {
        Intent intent = new Intent(this, EbookDetailActivity.class);
        intent.putExtra("id", item.getId());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_ebook_list);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this activity's reference to the handler once the screen is destroyed.
        dataHandler = null;
    }
}
