/*
 * Shows the signed-in user's VIP orders as a paged list, with four status tabs, pull-to-refresh
 * and load-more. Order pages go out through the RequestDispatcher singleton and come back in
 * onResult; order counts and cancellations go through VipApi and come back to the main-thread
 * handler. Each refresh resets pageNo to 1, clears pendingRequestIds and loads page 1. Each list
 * request is tagged with an id kept in pendingRequestIds, and onResult handles only replies whose
 * id is still there. Changing tabs and a successful cancel both start a refresh through
 * autoRefresh, so all reloads take the same path.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.VipOrderListApi;
import app.api.VipApi;
import app.news.adapter.OrderListAdapter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.vip.http.bean.VipCancelOrderBean;
import com.beldevo.client.vip.http.bean.VipOrderCountBean;
import com.beldevo.client.vip.http.bean.VipOrderListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表
 */
public class OrderManagerActivity extends BaseBDMDActivity implements OrderListAdapter.OrderListListener {
    @ViewInject(R.id.order_all)
    private TextView allOrderTab;
    @ViewInject(R.id.order_pay)
    private TextView payOrderTab;

    @ViewInject(R.id.order_shipping)
    private TextView shippingOrderTab;
    @ViewInject(R.id.order_shipped)
    private TextView shippedOrderTab;

    @ViewInject(R.id.order_all_num)
    private TextView allOrderCount;
    @ViewInject(R.id.order_pay_num)
    private TextView payOrderCount;
    @ViewInject(R.id.order_shipping_num)
    private TextView shippingOrderCount;
    @ViewInject(R.id.order_shipped_num)
    private TextView shippedOrderCount;

    @ViewInject(R.id.no_fav)
    private LinearLayout noOrderView;
    @ViewInject(R.id.fav_list)
    private RecyclerView orderList;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    /**
     * Ids of list requests whose replies are still expected. onResult handles a reply only while
     * its id is here, so clearing the list on refresh makes older replies be ignored.
     */
    private List<Long> pendingRequestIds = new ArrayList<>();
    private OrderListAdapter orderAdapter;

    private DbUtils dbUtils;
    private User user = null;

    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    /**
     * 1-based page of the latest list request. Load-more raises it before sending, refresh sets it
     * back to 1, and a failed load-more lowers it again.
     */
    private int pageNo = 1;
    /**
     * Sent to the server as the "type" parameter. The tab handlers compare against it so that
     * tapping the tab already shown does nothing.
     */
    private int orderType = 100; //全部订单100，未支付0，待发货1，已发货3

    @OnClick(R.id.img_back)
    public void back(View v){
        finish();
    }

    @Override
    public void onItemClick(VipOrderListBean.Data order) {
        // Opens the detail screen for the tapped order, passing its trade number under the extra
        // key "tradeNo".
        Intent intent = new Intent(getBaseContext(), OrderDetailActivity.class);
        intent.putExtra("tradeNo", order.getTradeno());
        startActivity(intent);
    }

    @Override
    public void onServiceClick() {
        // 跳转客服页
        Intent intent = new Intent(this, BeldevoVipKefuActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCancelClick(VipOrderListBean.Data order) {
        // The loading indicator shown here is dismissed by the handler when the cancel reply
        // arrives. On success the handler also refreshes the list.
        showLoading();
        VipApi.cancelOrder(user.getUserid(), order.getTradeno(), handler);
    }

    @OnClick({R.id.order_all, R.id.order_shipped, R.id.order_shipping, R.id.order_pay})
    public void onClick(View v){
        // Each tab changes state only when its type differs from orderType. For example, tapping
        // order_pay while orderType is 100 sets it to 0, selects tab index 1, and autoRefresh then
        // runs onRefresh for page 1.
        switch (v.getId()){
            case R.id.order_all:
                if(orderType != 100){
                    orderType = 100;
                    selectTab(0);
                    refreshLayout.autoRefresh();
                }
                break;
            case R.id.order_pay:
                if(orderType != 0){
                    orderType = 0;
                    selectTab(1);
                    refreshLayout.autoRefresh();
                }
                break;
            case R.id.order_shipping:
                if(orderType != 1){
                    orderType = 1;
                    selectTab(2);
                    refreshLayout.autoRefresh();
                }
                break;
            case R.id.order_shipped:
                if(orderType != 3){
                    orderType = 3;
                    selectTab(3);
                    refreshLayout.autoRefresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Index 0..3 maps to the all, pay, shipping and shipped tabs, and exactly one tab ends up
     * selected. Any other index leaves every tab as it was.
     */
    private void selectTab(int i){
        switch (i){
            case 0:
                allOrderTab.setSelected(true);
                payOrderTab.setSelected(false);
                shippingOrderTab.setSelected(false);
                shippedOrderTab.setSelected(false);
                break;
            case 1:
                allOrderTab.setSelected(false);
                payOrderTab.setSelected(true);
                shippingOrderTab.setSelected(false);
                shippedOrderTab.setSelected(false);
                break;
            case 2:
                allOrderTab.setSelected(false);
                payOrderTab.setSelected(false);
                shippingOrderTab.setSelected(true);
                shippedOrderTab.setSelected(false);
                break;
            case 3:
                allOrderTab.setSelected(false);
                payOrderTab.setSelected(false);
                shippingOrderTab.setSelected(false);
                shippedOrderTab.setSelected(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, so the annotated fields can be bound to
        // its views. initViews uses those fields, so it must come after injection.
        setContentView(R.layout.order_manager_activity);
        // Registering here, before initViews starts the first load, lets the dispatcher's replies
        // reach onResult.
        RequestDispatcher.getInstance().addListener(this);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from the singleton's listeners, so it stops receiving dispatcher
        // results once destroyed.
        RequestDispatcher.getInstance().removeListener(this);
    }

    private void initViews() {
        try {
            dbUtils = DbUtils.create(daoConfig);
            // The user is the first User row in the local database; its userid is sent with every
            // order, count and cancel request.
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Matches the starting orderType of 100, the all-orders tab.
        allOrderTab.setSelected(true);

        orderList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        orderAdapter = new OrderListAdapter(this, new ArrayList<VipOrderListBean.Data>());
        orderAdapter.setListener(this);
        orderList.setAdapter(orderAdapter);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                if (user != null) {
                    VipApi.getOrderCount(user.getUserid(), handler);
                }
                // Starting again from page 1: stale ids are dropped and load-more is turned back
                // on, since an earlier short page may have turned it off.
                pageNo = 1;
                pendingRequestIds.clear();
                refreshLayout.setEnableLoadMore(true);
                loadOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // The page is advanced before sending. If the reply is null, onResult steps it
                // back.
                pageNo++;
                loadOrders();
            }
        });
        // user stays null when the database lookup fails; the counts are then skipped here and in
        // onRefresh, while loadOrders sends an empty userid.
        if (user != null) {
            VipApi.getOrderCount(user.getUserid(), handler);
        }
        // Starts the first refresh after a 300 ms delay. That refresh runs onRefresh, which loads
        // page 1 for the current tab.
        refreshLayout.autoRefresh(300);
    }

    private void loadOrders() {
        // Builds a list request for the current tab and page. For example, orderType 0 and pageNo
        // 2 are sent as type "0" and pageno "2".
        RequestConfig config = new RequestConfig();
        config.setTargetType(VipOrderListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("userid", user != null ? user.getUserid() : "");
        params.put("type", ""+orderType);
        params.put("pageno", ""+pageNo);

        config.setParams(params);
        // 以当前时间戳作为请求标识
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);

        // The id is recorded before enqueueing, so a reply that arrives quickly is already
        // recognised in onResult.
        pendingRequestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(config);
    }

    @Override
    public void onResult(final Class type, final long id, final Object result) {
        // The reply is handled on the UI thread, because the views and pendingRequestIds are
        // touched here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result stops both spinners; a failed load-more steps pageNo back, so the
                // next pull asks for the same page again.
                if (result == null) {
                    if (type == VipOrderListApi.class && pendingRequestIds.remove(id) && pageNo > 1) {
                        pageNo--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (type == VipOrderListApi.class) {
                    // Replies whose id is no longer pending are skipped, but the spinners below
                    // are still stopped.
                    if(pendingRequestIds.contains(id)){
                        pendingRequestIds.remove(id);
                        List<VipOrderListBean.Data> data = ((VipOrderListBean) result).getData();
                        // Fewer than 10 items is taken as the last page. For example, a page of 7
                        // orders turns load-more off until the next refresh.
                        if(data == null || data.size() < 10){
                            refreshLayout.setEnableLoadMore(false);
                        }
                        // pageNo is read when the reply arrives, not when the request was sent; a
                        // refresh clears pendingRequestIds, so an older load-more reply still in
                        // flight is dropped rather than handled as page 1.
                        if(pageNo == 1){
                            // An empty first page swaps the list for the no-orders view.
                            if (data == null || data.size() == 0) {
                                noOrderView.setVisibility(View.VISIBLE);
                                orderList.setVisibility(View.GONE);
                            } else {
                                noOrderView.setVisibility(View.GONE);
                                orderList.setVisibility(View.VISIBLE);

                                if(orderAdapter != null){
                                    // The first page is passed with true and the list scrolls back
                                    // to the top. Later pages, below, are passed with false.
                                    orderAdapter.updateItems(data, true);
                                    orderList.smoothScrollToPosition(0);
                                }
                            }

                        }else{
                            //返回订单数据
                            if(orderAdapter != null){
                                orderAdapter.updateItems(data, false);
                            }

                        }
                    }

                }
                // Both spinners are stopped on every non-null reply, whether it was used, skipped
                // or of another type.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }


    /**
     * Bound to the main looper, so count and cancel replies are handled on the UI thread.
     * dismissLoading runs for every message, including count replies that had no loading shown.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            dismissLoading();
            // The branch is chosen by msg.what 200 together with the type of msg.obj. Messages
            // matching neither branch only dismiss the loading indicator.
            if(msg.what == 200 && msg.obj instanceof VipOrderCountBean){
                VipOrderCountBean result = (VipOrderCountBean) msg.obj;
                // For the count reply, code 0 means success. count2 feeds the pay tab badge and
                // count3 the shipping tab badge, and a zero count hides its badge.
                if(result.getCode() == 0){
                    if(result.getEntityObject().getCount2() == 0){
                        payOrderCount.setVisibility(View.GONE);
                    }else{
                        payOrderCount.setVisibility(View.VISIBLE);
                        payOrderCount.setText(""+result.getEntityObject().getCount2());
                    }
                    if(result.getEntityObject().getCount3() == 0){
                        shippingOrderCount.setVisibility(View.GONE);
                    }else{
                        shippingOrderCount.setVisibility(View.VISIBLE);
                        shippingOrderCount.setText(""+result.getEntityObject().getCount3());
                    }
                }

            }else if(msg.what == 200 && msg.obj instanceof VipCancelOrderBean){
                //取消订单接口返回
                VipCancelOrderBean result = (VipCancelOrderBean) msg.obj;
                // For the cancel reply, code 1 means success, unlike the count reply. The refresh
                // then reloads both the list and the counts. On failure the server's message is
                // shown.
                if(result.getCode() == 1){
                    showToast("取消成功");
                    refreshLayout.autoRefresh();
                }else{
                    showToast(result.getMsg());
                }
            }
        }
    };
}
