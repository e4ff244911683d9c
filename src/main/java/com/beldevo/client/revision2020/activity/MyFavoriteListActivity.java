/*
 * Shows the user's favorites in a paged, pull-to-refresh list and opens a detail screen for the
 * tapped item. Pull-to-refresh and load-more both call requestFavoriteList, which sends the
 * current pageNo tagged with its send time. onResult accepts only a MyFavoriteListApi result whose
 * id is still in requestIds. A matched page advances pageNo and either replaces the list on a
 * first load or refresh, or is appended on load-more. A page shorter than 15 rows turns load-more
 * off until the next refresh.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.MyFavoriteListApi;
import app.ui.adapter.FavoriteAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.MyFavoriteListBean;
import com.beldevo.client.vip.ui.activity.EbookDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the adapter's listener, so a row tap arrives in onFavoriteClick.
 */
public class MyFavoriteListActivity extends BaseBDMDActivity implements FavoriteAdapter.OnFavoriteClickListener {
    @ViewInject(R.id.no_fav)
    private LinearLayout noFavLayout;
    @ViewInject(R.id.has_fav)
    private FrameLayout hasFavLayout;
    @ViewInject(R.id.fav_list)
    private RecyclerView favList;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    private DbUtils dbUtils;
    /**
     * Send times of list requests awaiting a result; a result is used only if its id is listed
     * here, and the id is removed once handled.
     */
    private List<Long> requestIds = new ArrayList<>();
    private User user = null;
    private FavoriteAdapter adapter;
    /**
     * This is the number of the next page to request. It is increased only when a requested page
     * arrives, so a failed request is sent again with the same page number.
     */
    private int pageNo = 1;
    /**
     * True until the first matched page arrives, so that page always takes the replace branch in
     * onResult and sets the empty or list layout.
     */
    private boolean firstLoad = true;

    private void requestFavoriteList() {
        RequestConfig config = new RequestConfig();
        config.setTargetType(MyFavoriteListApi.class);

        Map<String, String> params = new HashMap<>();
        params.put("userid", user != null ? user.getUserid() : "");
        // The page number is read here and incremented when the page arrives. A refresh sends
        // pageNo=1 and leaves 2 as the next page once it succeeds.
        params.put("pageNo", String.valueOf(pageNo));
        config.setParams(params);

        long timestamp = System.currentTimeMillis();
        config.setRequestId(timestamp);
        requestIds.add(timestamp);

        RequestDispatcher.getInstance().enqueue(config);
    }

    private void initViews() {
        try {
            dbUtils = DbUtils.create(daoConfig);
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        favList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        adapter = new FavoriteAdapter(this, new ArrayList<>());
        adapter.setListener(this);
        favList.setAdapter(adapter);

        refreshLayout.setEnableRefresh(true);
        // Load-more starts on and stays on until a short page arrives.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A refresh restarts at page 1 and re-enables load-more, which a short last page
                // may have turned off.
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                requestFavoriteList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Load-more sends the current pageNo, already advanced by the previous page, e.g.
                // 2 after the first page.
                requestFavoriteList();
            }
        });

        // The first page is fetched through the refresh listener after 300 ms, so it starts at
        // pageNo 1.
        refreshLayout.autoRefresh(300);
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_favorite_list_activity);
        // Registers before initViews sends the first request; ViewUtils.inject must also run
        // before initViews, which uses the injected views.
        RequestDispatcher.getInstance().addListener(this);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared dispatcher so results that arrive after the screen closes no
        // longer reach it.
        RequestDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onFavoriteClick(MyFavoriteListBean.DataBean dataBean) {
        // Each ctype value maps to one detail screen and passes the item's id as the "id" extra; a
        // ctype not listed here leaves the tap with no effect.
        if (dataBean.getCtype() == 0) { //文章
            Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
            intent.putExtra("id", dataBean.getDataID());
            startActivity(intent);
        } else if (dataBean.getCtype() == 14) { //专题
            Intent intent = new Intent(getBaseContext(), SubjectDetailActivity.class);
            intent.putExtra("id", dataBean.getDataID());
            startActivity(intent);
        } else if (dataBean.getCtype() == 23) { //视频
            Intent intent = new Intent(getBaseContext(), VideoListPlayerActivity.class);
            intent.putExtra("id", dataBean.getDataID());
            // Only the video screen also gets a "columns" extra, set to 1.
            intent.putExtra("columns", 1);
            startActivity(intent);
        } else if (dataBean.getCtype() == 25) {
            // Ctype 25 opens the same article screen as ctype 0.
            Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
            intent.putExtra("id", dataBean.getDataID());
            startActivity(intent);
        } else if (dataBean.getCtype() == 28) {
            Intent intent = new Intent(getBaseContext(), MomentDetailActivity.class);
            intent.putExtra("id", dataBean.getDataID());
            startActivity(intent);
        } else if (dataBean.getCtype() == 92) { //展览
            Intent intent = new Intent(getBaseContext(), PresentationDetailActivity.class);
            intent.putExtra("id", dataBean.getDataID());
            startActivity(intent);
        } else if (dataBean.getCtype() == 93) {  //商品
            Intent intent = new Intent(getBaseContext(), GoodsDetailActivity.class);
            intent.putExtra("id", dataBean.getDataID());
            startActivity(intent);
        } else if (dataBean.getCtype() == 94) {  //文脉品牌
            Intent intent = new Intent(getBaseContext(), PinPaiDetailActivity.class);
            intent.putExtra("id", dataBean.getDataID());
            startActivity(intent);
        } else if (dataBean.getCtype() == 95) {  //文脉市场
            Intent intent = new Intent(getBaseContext(), MarketDetailActivity.class);
            intent.putExtra("id", dataBean.getDataID());
            startActivity(intent);
        } else if (dataBean.getCtype() == 96) {  //文脉机构
            Intent intent = new Intent(getBaseContext(), ServiceDetailActivity.class);
            intent.putExtra("id", dataBean.getDataID());
            startActivity(intent);
        } else if (dataBean.getCtype() == 99) { //电子画册
            Intent intent = new Intent(getBaseContext(), EbookDetailActivity.class);
            intent.putExtra("id", dataBean.getDataID());
            startActivity(intent);
        }
    }

    @Override
    public void onResult(final Class type, final long timestamp, final Object result) {
        // The body changes views, so it is posted to the UI thread; results of other request types
        // also arrive here and are skipped by the type check.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result only stops both spinners; its id stays in requestIds and nothing
                // else changes.
                if (result == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (type == MyFavoriteListApi.class && requestIds.contains(timestamp)) {
                    // Boxed to Long, so the id is removed by value, not used as an index.
                    requestIds.remove(timestamp);
                    // pageNo advances before the data is checked, so even an empty page moves it
                    // on.
                    pageNo++;
                    MyFavoriteListBean bean = (MyFavoriteListBean) result;
                    List<MyFavoriteListBean.DataBean> datas = bean.getData();
                    // Fewer than 15 rows is taken as the last page: e.g. 15 rows on page 1 keep
                    // load-more on with pageNo 2, then 7 rows on page 2 turn it off with pageNo 3.
                    if (datas == null || datas.size() < 15) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    // A page that arrives after the first load while no refresh is running came
                    // from load-more and is appended; the first page and any refresh replace the
                    // list instead.
                    if (!firstLoad && !refreshLayout.isRefreshing()) {
                        adapter.updateFavorites(datas, false);
                    } else {
                        firstLoad = false;
                        // Only the replace path switches between the empty and list layouts; an
                        // appended page never changes them.
                        if (datas == null || datas.size() == 0) {
                            noFavLayout.setVisibility(View.VISIBLE);
                            hasFavLayout.setVisibility(View.GONE);
                        } else {
                            noFavLayout.setVisibility(View.GONE);
                            hasFavLayout.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                adapter.updateFavorites(datas, true);
                            }
                        }
                    }
                }
                // Both finish calls run because this one handler serves both the refresh and the
                // load-more gestures.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
