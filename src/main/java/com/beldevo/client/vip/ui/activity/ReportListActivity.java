/*
 * Shows a paged list of presentation e-books with pull-to-refresh and load-more, and fades the
 * title bar in as the list scrolls. The page field drives each request. Refresh resets it to 1 and
 * re-enables load-more, and load-more increments it. The handler stops both indicators and turns
 * load-more off when a page has fewer than 10 items. It passes whether this is the first page to
 * both building and setting the items. On a failed later page it rolls page back, so the next
 * load-more asks for the same page again. Tapping an item opens its detail by ID, and the banner
 * callback closes the screen.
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
import app.news.adapter.ReportListAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.revision2020.activity.PresentationDetailActivity;
import com.beldevo.client.vip.http.bean.VIPPresentationEbookListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class ReportListActivity extends BaseBDMDActivity implements ReportListAdapter.ReportListener {

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.content_list)
    private RecyclerView contentList;

    @ViewInject(R.id.title_bar)
    private View titleBarView;

    private ReportListAdapter adapter;

    private int page = 1;

    /**
     * Total vertical scroll in pixels since the last refresh. The title bar's alpha is this
     * divided by 200, so 100 pixels gives 0.5 and 200 pixels gives full opacity.
     */
    private int scrollOffset = 0;

    private void setupViews() {

        // The title bar starts fully transparent and is made visible only by scrolling.
        titleBarView.setAlpha(0f);

        // setEnableRefresh and setEnableLoadMore are the refresh and load-more toggles:
        // setEnableLoadMore(true) is called again on refresh after setEnableLoadMore(false) once the
        // last page has been reached.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        contentList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReportListAdapter(this, new ArrayList<>());
        adapter.setListener(this);
        contentList.setAdapter(adapter);


        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset = scrollOffset + dy;
                titleBarView.setAlpha(scrollOffset / 200f);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh resets the scroll offset and alpha together with the page, so the fade
                // starts again from zero.
                scrollOffset = 0;
                titleBarView.setAlpha(0f);
                page = 1;
                // Load-more is turned back on here because a short page turns it off.
                ReportListActivity.this.refreshLayout.setEnableLoadMore(true);
                requestPresentationList();

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is incremented before the request. The handler decrements it if the
                // reply fails.
                page++;
                requestPresentationList();

            }
        });

        // The first page is loaded through this delayed automatic refresh, which runs the
        // onRefresh listener above.
        refreshLayout.autoRefresh(300);
    }

    private void requestPresentationList() {
        // 请求列表数据
        VipApi.getPresentationEbookListType1(page, handler);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Both indicators are stopped on every reply, whether it succeeded or failed.
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
            if (msg.what == 200 && msg.obj instanceof VIPPresentationEbookListBean) {
                VIPPresentationEbookListBean listBean = (VIPPresentationEbookListBean) msg.obj;
                int lineNumber = ((VIPPresentationEbookListBean) msg.obj).getData().size();
                // A page with fewer than 10 items, for example 7, is taken as the last page.
                // Load-more stays off until the next refresh.
                if (lineNumber < 10) {
                    refreshLayout.setEnableLoadMore(false);
                }
                if (adapter != null) {
                    // On page 1 the flag is true, and the same flag goes to both buildItems and
                    // setItems.
                    adapter.setItems(ReportListAdapter.buildItems(listBean, page == 1), page == 1);
                }
            } else if (page > 1) {
                // A failure on page 1 leaves page at 1.
                page--;
            }

        }
    };

    @OnClick(R.id.title_bar)
    public void titleBar(View view) {

    }

    @OnClick(R.id.vip_back_product_detail)
    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_report_list);
        ViewUtils.inject(this);
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    @Override
    public void onItemClick(VIPPresentationEbookListBean.Data data) {
        // Passes the clicked item's ID as the "id" extra to the detail screen.
        Intent intent = new Intent(this, PresentationDetailActivity.class);
        intent.putExtra("id", data.getId());
        startActivity(intent);
    }

    @Override
    public void onBannerClick() {
        finish();
    }
}
