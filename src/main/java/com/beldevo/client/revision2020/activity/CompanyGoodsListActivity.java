/*
 * Shows a company's goods in a two-column grid with pull-to-refresh and load-more paging. initView
 * validates the id, configures the refresh layout and an initially empty GoodsAdapter, then calls
 * autoRefresh. That triggers onRefresh, which requests page 1 through loadGoods. Each response
 * either replaces the adapter contents, for the first load or a pull refresh, or appends a
 * load-more page. A page with fewer than 15 items turns off load-more. Tapping a goods item opens
 * its detail screen through onGoodsClick.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.json.EntityJsonParser;
import app.ui.adapter.GoodsAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.GoodsListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

import org.json.JSONObject;

public class CompanyGoodsListActivity extends BaseBDMDActivity implements GoodsAdapter.OnGoodsClickListener {

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.content_list)
    private RecyclerView contentList;

    private GoodsAdapter adapter;

    /**
     * Taken from the "id" extra and sent as the CompanyID query parameter.
     */
    private int companyId;

    /**
     * 1-based page index. A refresh resets it to 1, and each load-more raises it before the
     * request, so the first load-more asks for page 2.
     */
    private int pageNo = 1;
    /**
     * True only until the first successful page is handled. This forces that page to replace the
     * adapter contents even if the layout no longer reports refreshing.
     */
    private boolean refreshing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_goods_list_activity);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            companyId = intent.getIntExtra("id", -1);
        }
        if (companyId == -1) {
            finish();
            return;
        }

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                // Load-more is re-enabled because a previous short page may have disabled it.
                CompanyGoodsListActivity.this.refreshLayout.setEnableLoadMore(true);
                loadGoods();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNo++;
                loadGoods();
            }
        });

        // Two columns, so items fill the grid in rows of two.
        contentList.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        // The adapter starts empty and reports item taps back to this activity through
        // onGoodsClick.
        adapter = new GoodsAdapter(this, new ArrayList<>());
        adapter.setListener(this);

        contentList.setAdapter(adapter);
        // autoRefresh runs the refresh listener above, which makes the first request; there is no
        // separate initial load.
        refreshLayout.autoRefresh();
    }

    @OnClick(R.id.back)
    public void back(View v){
        finish();
    }

    @OnClick(R.id.share)
    public void share(View v){

    }

    /**
     * Sends a no-cache, cookie-less GET with the current pageNo, a fixed page size of 15, and the
     * company id.
     */
    private void loadGoods() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", "" + pageNo);
        params.addQueryStringParameter("pageSize", "" + 15);
        params.addQueryStringParameter("CompanyID", "" + companyId);
        http.send(HttpRequest.HttpMethod.GET, "http://newapi.retailhub.example/api/retailhub/L_CnmaComPro", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Both indicators are stopped whichever gesture started the request; the list
                // keeps its current items.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    Log.i("info2", "getRequestUrl()=" + getRequestUrl());
                    if (EntityJsonParser.getResultCode(new JSONObject(arg0.result)) == 0) {
                        GoodsListBean bean = new Gson().fromJson(arg0.result, GoodsListBean.class);
                        if (bean == null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            return;
                        }
                        // A short page is treated as the last one. For example, 15 items on page 1
                        // keep load-more on, while 7 items on page 2 turn it off.
                        if (bean.getData().size() < 15) {
                            refreshLayout.setEnableLoadMore(false);
                        }

                        if (adapter != null) {
                            // Passes true for the first load or a pull refresh, and false for a
                            // load-more page, whose items are added after the existing ones.
                            if (refreshing || refreshLayout.isRefreshing()) {
                                refreshing = false;
                                adapter.updateItems(GoodsAdapter.buildGoodsItems(bean.getData()), true);
                            } else {
                                adapter.updateItems(GoodsAdapter.buildGoodsItems(bean.getData()), false);
                            }
                        }

                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including a non-zero result code or a parse exception,
                    // so the refresh and load-more indicators never stay spinning.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onGoodsClick(GoodsListBean.DataBean goodsItem) {
        // The tapped item's id is sent as the "id" extra to GoodsDetailActivity.
        Intent intent = new Intent(getBaseContext(), GoodsDetailActivity.class);
        intent.putExtra("id", goodsItem.getId());
        startActivity(intent);
    }
}
