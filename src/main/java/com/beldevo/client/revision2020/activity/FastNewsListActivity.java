/*
 * Shows a paged news list with pull-to-refresh and load-more, and opens article and share screens
 * when an item is clicked. initView loads the first stored User and wires both refresh callbacks
 * through requestNextPage to requestNews. requestNews enqueues a page request on the shared
 * RequestDispatcher and records its id. onResult is registered in onCreate. It matches answers by
 * id on the UI thread and builds adapter items, passing the adapter's latest date when it appends.
 * If the launching intent carries an id, the article screen for that id is started straight away,
 * while the list is still loading.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.FastNewsListApi;
import app.ui.adapter.FastNewsAdapter;
import app.util.HtmlTextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.FastNewsListBean;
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

public class FastNewsListActivity extends BaseBDMDActivity implements FastNewsAdapter.OnNewsClickListener {

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.list)
    private RecyclerView newsList;

    /**
     * Ids of page requests that were sent and not yet answered. A non-null result whose id is
     * missing here changes no items.
     */
    private List<Long> pendingRequestIds = new ArrayList<>();
    private FastNewsAdapter adapter;
    /**
     * Stays null until the lookup in initView finds a row. A DbException also leaves it null and
     * is only printed.
     */
    private User currentUser = null;
    private DbUtils dbUtils;

    private void initView(){
        try {
            // daoConfig is not declared in this class and is used as given to open the database.
            this.dbUtils = DbUtils.create(daoConfig);
            this.currentUser = this.dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // The title is built by HtmlTextUtils.makeColored with the color #009799.
        titleView.setText(HtmlTextUtils.makeColored("示例快讯", "#009799", 2, 4));

        newsList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // Starts empty and is filled only from onResult.
        adapter = new FastNewsAdapter(this, new ArrayList<>());
        adapter.setListener(this);
        newsList.setAdapter(adapter);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));
        // A pull-to-refresh restarts at page 1. It also turns load-more back on, because a short
        // page may have turned it off.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                requestNextPage(FastNewsListActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                requestNextPage(FastNewsListActivity.this);
            }
        });
        // Fires the refresh listener after a 300 ms delay, so the first page goes through the same
        // path as a manual refresh.
        refreshLayout.autoRefresh(300);
        // The article screen is started while the first list request is still pending.
        openArticleFromIntent();
    }

    /**
     * Next page number to send. It moves forward as each request is built and moves back only when
     * the latest request fails.
     */
    private int pageNo = 1;
    private void requestNews(){
        RequestConfig config = new RequestConfig();
        config.setTargetType(FastNewsListApi.class);
        Map<String, String> params = new HashMap<>();
        // With pageNo at 1 this sends "1" and leaves pageNo at 2.
        params.put("pageNo", String.valueOf(pageNo++));
        config.setParams(params);
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        // The same timestamp is set as the request id and kept in pendingRequestIds, and onResult
        // matches results against it.
        pendingRequestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(config);
    }

    private boolean firstPage = true;
    @Override
    public void onResult(final Class requestClass, final long requestId, final Object result) {
        FastNewsListActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result ends the refresh and load indicators. If it answers the latest
                // request, its id is removed and its page number is sent again next time.
                if (result == null) {
                    // Only the most recent request counts here. If ids A and B are pending and A
                    // comes back null, B is last, so A stays listed and pageNo keeps its value.
                    if (requestClass == FastNewsListApi.class && !pendingRequestIds.isEmpty()
                            && pendingRequestIds.get(pendingRequestIds.size() - 1) == requestId) {
                        pendingRequestIds.remove(requestId);
                        pageNo--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (requestClass == FastNewsListApi.class && pendingRequestIds.contains(requestId)) {
                    pendingRequestIds.remove(requestId);
                    FastNewsListBean bean = (FastNewsListBean) result;
                    // Fewer than 15 items, for example 8, marks the last page and turns load-more
                    // off until a refresh.
                    if (bean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    // The first page and any page that arrives during a refresh replace the items,
                    // and are built with a null date.
                    if(firstPage || refreshLayout.isRefreshing()) {
                        firstPage = false;
                        if(adapter != null){
                            adapter.updateItems(FastNewsAdapter.buildNewsItems(bean, null), true);
                        }
                    } else {
                        // Appended pages are built relative to the adapter's current latest date.
                        adapter.updateItems(FastNewsAdapter.buildNewsItems(bean, adapter.getLatestDate()), false);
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

    public static void requestNextPage(FastNewsListActivity fastNewsListActivity) {
        fastNewsListActivity.requestNews();
    }

    private void openArticleFromIntent(){
        // -1 means the intent asked for no article. Any other value opens ArticleDetailActivity
        // with that id.
        int id = getIntent().getIntExtra("id", -1);
        if(id != -1) {
            Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    @Override
    public void onNewsItemClick(FastNewsListBean.DataBean data) {
        Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
        intent.putExtra("id", data.getId());
        startActivity(intent);
    }

    @Override
    public void onNewsShareClick(FastNewsListBean.DataBean data) {
        // The share screen gets the item's time, title and content, plus a share link that ends
        // with the item's id.
        Intent intent = new Intent(getBaseContext(), ShareImageActivity.class);
        intent.putExtra("time", data.getAddtime());
        intent.putExtra("title", data.getTitle());
        intent.putExtra("content", data.getContent());
        intent.putExtra("share_url", "http://m.newsportal.example/article/news/"+data.getId());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_fastnews_list_activity);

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
