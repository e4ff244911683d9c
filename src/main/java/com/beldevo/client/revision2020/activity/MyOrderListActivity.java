/*
 * Shows the stored user's orders in a paged list with pull-to-refresh and load-more, and handles
 * the adapter's per-order actions. Page requests go through the shared RequestDispatcher, each
 * tagged with a timestamp id kept in mRequestIds. The reply arrives in onResult, which matches the
 * id, switches between the empty and list layouts and hands rows to the adapter. pageNo is shared
 * between both refresh paths: a refresh resets it to 1, and each request sends it and then
 * advances it. Cancelling an order posts directly over HTTP and, on success, starts a fresh
 * refresh.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.json.EntityJsonParser;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.MyOrderListApi;
import app.ui.adapter.MyOrderAdapter;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.MyOrderBean;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends BaseBDMDActivity implements MyOrderAdapter.OnOrderActionListener {

    @ViewInject(R.id.order_list)
    private RecyclerView orderList;
    @ViewInject(R.id.no_order)
    private LinearLayout noOrderLayout;
    @ViewInject(R.id.has_order)
    private FrameLayout hasOrderLayout;

    private MyOrderAdapter adapter;

    private DbUtils dbUtils;
    /**
     * Ids of page requests still waiting for a reply. onResult ignores dispatcher results whose id
     * is not in this list.
     */
    private List<Long> mRequestIds = new ArrayList<>();
    /**
     * Stays null if the database read fails or finds no user, and requests then send an empty
     * userid.
     */
    private User user = null;

    private int pageNo = 1;
    /**
     * Makes the first matching reply take the replace branch in onResult, whatever the refresh
     * state is.
     */
    private boolean isFirstLoad = true;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    /**
     * 初始化view
     */
    private void initViews() {
        // Runs after ViewUtils.inject in onCreate, because the rest of this method uses injected
        // views. daoConfig comes from the base activity.
        try {
            dbUtils = DbUtils.create(daoConfig);
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        orderList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        adapter = new MyOrderAdapter(this, new ArrayList<MyOrderBean.DataBean>());
        adapter.setListener(this);
        orderList.setAdapter(adapter);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A refresh restarts from page 1 and turns load-more back on, because onResult
                // turns it off after a short page.
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                requestOrderList();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                requestOrderList();
            }
        });

        // Starts a refresh after 300 ms. That runs onRefresh, which sends the request for page 1.
        refreshLayout.autoRefresh(300);
    }

    private void requestOrderList() {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(MyOrderListApi.class);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userid", user != null ? user.getUserid() : "");
        // The post-increment sends the current page and then advances it: after a refresh sends 1,
        // the next load-more sends 2.
        paramsMap.put("pageNo", String.valueOf(pageNo++));
        requestConfig.setParams(paramsMap);
        // the timestamp also identifies this request when the reply arrives in onResult
        long id = System.currentTimeMillis();
        requestConfig.setRequestId(id);
        // The id is recorded before enqueueing so that onResult can recognise the reply.
        mRequestIds.add(id);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    @Override
    public void onItemClick(MyOrderBean.DataBean item) {
        Intent intent = new Intent(getBaseContext(), PresentationDetailActivity.class);
        intent.putExtra("id", item.getId());
        startActivity(intent);
    }

    @Override
    public void onCancelOrder(MyOrderBean.DataBean item) {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("trade_no", item.getTrade_no());
        utils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailer.example/api/retailer/ssP_UserDelBuyList", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                showToast("删除失败");
            }

            @Override
            public void onSuccess(final ResponseInfo<String> arg) {
                Log.i("info2",arg.result);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // An empty error message from the parser counts as success. Any other
                            // message, or JSON that cannot be parsed, shows the failure toast.
                            String errorMessage = EntityJsonParser.getErrorMessage(new JSONObject(arg.result));
                            if ("".equals(errorMessage)) {
                               showToast("删除成功");
                                // Reloads from page 1 so the list is fetched again after the
                                // deletion.
                                refreshLayout.autoRefresh(300);
                            } else {
                                showToast("删除失败");
                            }
                        } catch (JSONException e) {
                            showToast("删除失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPayOrder(MyOrderBean.DataBean item) {
        Intent intent = new Intent(getBaseContext(), PresentationDetailActivity.class);
        intent.putExtra("id", item.getId());
        intent.putExtra("from","my_order");
        startActivity(intent);
        // Closes the list once the detail screen has been opened with the extra from=my_order.
        finish();
    }

    @Override
    public void onResult(final Class targetType, final long requestId, final Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result still stops both indicators, but its id stays in mRequestIds.
                if (result == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (targetType == MyOrderListApi.class && mRequestIds.contains(requestId)) {
                    // requestId is a long, so it is boxed and removed by value, not by index.
                    mRequestIds.remove(requestId);

                    MyOrderBean myOrderBean = (MyOrderBean) result;
                    List<MyOrderBean.DataBean> data = myOrderBean.getData();
                    // A page with fewer than 15 rows, or none, turns off load-more. For example, a
                    // page of 12 rows means no further page is requested.
                    if (data == null || data.size() < 15) {
                        refreshLayout.setEnableLoadMore(false);
                    }

                    // On the first load or a pull refresh, this branch passes true to updateData
                    // and chooses between the empty and list layouts. A load-more passes false.
                    if (isFirstLoad || refreshLayout.isRefreshing()) {
                        isFirstLoad = false;

                        if (data == null || data.size() == 0) {
                            noOrderLayout.setVisibility(View.VISIBLE);
                            hasOrderLayout.setVisibility(View.GONE);
                        } else {
                            noOrderLayout.setVisibility(View.GONE);
                            hasOrderLayout.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                adapter.updateData(data, true);
                            }
                        }
                    } else {
                        adapter.updateData(data, false);
                    }
                }
                // Runs for every non-null result, whether or not it matched a pending id.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onRequestInvoice(MyOrderBean.DataBean item) {
        startActivity(new Intent(getBaseContext(), BeldevoKefuActivity.class));
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_list_activity);
        // Registered before initViews, whose delayed auto-refresh sends the first request.
        // onDestroy removes it.
        RequestDispatcher.getInstance().addListener(this);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
    }
}
