/*
 * Shows the user's VIP orders in a paged, pull-to-refresh list so that several can be picked for
 * an invoice. Refresh and load-more both call requestOrders, which queues a VipOrderListApi
 * request on the shared RequestDispatcher and records the request's id. onResult is registered
 * from onCreate until onDestroy. It applies a result only while that result's id is still
 * recorded, replacing the adapter's items for page one and appending them for later pages. The
 * adapter reports selection changes back through onSelectionChanged, which updates the count and
 * total text and the select-all box. The invoice button passes the chosen order ids to
 * InvoiceOptActivity.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.VipOrderListApi;
import app.util.ClickUtils;
import app.news.adapter.OrderInvoiceAdapter;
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
import com.beldevo.client.vip.http.bean.VipOrderListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's listener, receiving selection changes and customer-service taps, and as
 * the dispatcher's result listener.
 */
public class InvoiceManagerActivity extends BaseBDMDActivity implements OrderInvoiceAdapter.OrderListener {
    @ViewInject(R.id.fav_list)
    private RecyclerView favList;
    @ViewInject(R.id.no_fav)
    private LinearLayout noFavLayout;
    @ViewInject(R.id.has_fav)
    private FrameLayout hasFavLayout;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    private OrderInvoiceAdapter adapter;
    // ids of the requests still waiting for their result
    private List<Long> requestIds = new ArrayList<>();
    private DbUtils dbUtils;

    @ViewInject(R.id.cart_detail)
    private TextView cartDetail;

    @ViewInject(R.id.gou)
    private ImageView checkImage;

    @ViewInject(R.id.bottom)
    private View bottomBar;

    private User user = null;
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * The page to request next. It is reset to 1 on refresh, raised before each load-more, and
     * lowered again when a later page fails.
     */
    private int pageNo = 1;
    // number of loaded orders, compared with the selection to drive the select-all box
    private int lastPageSize = 0;

    /**
     * Stays null until the adapter first reports a selection; after that it holds the set the
     * adapter passed in.
     */
    private HashSet<VipOrderListBean.Data> selectedOrders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_manager_activity);
        // The listener is added before the first request is queued, so no result can arrive before
        // there is a listener, and it is removed again in onDestroy.
        RequestDispatcher.getInstance().addListener(this);
        ViewUtils.inject(this);
        initViews();
    }

    private void initViews() {
        try {
            dbUtils = DbUtils.create(daoConfig);
            // If this fails, user stays null and requestOrders then sends an empty userid.
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        cartDetail.setText("已选0件,合计:0元");

        favList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // The adapter starts empty and is filled only by onResult.
        adapter = new OrderInvoiceAdapter(this, new ArrayList<>());
        adapter.setListener(this);
        favList.setAdapter(adapter);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                // Dropping the pending ids makes results of loads started before this refresh be
                // ignored when they arrive.
                requestIds.clear();
                // Load-more is switched on again because a short page may have switched it off.
                InvoiceManagerActivity.this.refreshLayout.setEnableLoadMore(true);
                requestOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number is raised before the request goes out. A failed result rolls it
                // back in onResult.
                pageNo++;
                requestOrders();
            }
        });
        // After a 300 ms delay this fires onRefresh, so the first page loads through the same path
        // as a manual pull.
        refreshLayout.autoRefresh(300);
    }

    private void requestOrders() {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(VipOrderListApi.class);
        Map<String, String> map = new HashMap<>();
        map.put("userid", user != null ? user.getUserid() : "");
        map.put("type", "1000");
        map.put("pageno", "" + pageNo);
        requestConfig.setParams(map);
        // The current time in milliseconds is passed as the request's id value and is also
        // kept as its id.
        long requestId = System.currentTimeMillis();
        requestConfig.setRequestId(requestId);
        // The id is recorded before enqueueing, so even an immediate result finds it.
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    @Override
    public void onResult(final Class apiClass, final long requestId, final Object result) {
        // Everything is done on the UI thread, because this touches views as well as requestIds
        // and pageNo.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    // The long boxes to Long, so remove(Object) is chosen and removes by value,
                    // not by index. If a still-pending load-more fails, pageNo drops back: a
                    // failed request for page 3 returns it to 2, so the next load-more asks for
                    // page 3 again.
                    if (apiClass == VipOrderListApi.class && requestIds.remove(requestId) && pageNo > 1) {
                        pageNo--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (apiClass == VipOrderListApi.class) {
                    // Results whose ids were cleared by a refresh, or that were already handled,
                    // change nothing except that the spinners are stopped.
                    if (requestIds.contains(requestId)) {
                        requestIds.remove(requestId);
                        VipOrderListBean bean = (VipOrderListBean) result;
                        List<VipOrderListBean.Data> dataList = bean.getData();
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                        }
                        // A page of fewer than 10 entries is taken as the last one. For example,
                        // 23 orders arrive as pages of 10, 10 and 3, and the third page switches
                        // load-more off until the next refresh.
                        if (dataList.size() < 10) {
                            refreshLayout.setEnableLoadMore(false);
                        }
                        if (pageNo == 1) {
                            // On page one the loaded count restarts at the page size; later pages
                            // add to it, so it counts every order loaded.
                            lastPageSize = dataList.size();
                            if (dataList == null || dataList.size() == 0) {
                                // An empty first page shows the empty-state layout and hides the
                                // list and the bottom bar with its invoice button.
                                noFavLayout.setVisibility(View.VISIBLE);
                                hasFavLayout.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.GONE);
                            } else {
                                noFavLayout.setVisibility(View.GONE);
                                hasFavLayout.setVisibility(View.VISIBLE);
                                bottomBar.setVisibility(View.VISIBLE);
                                if (adapter != null) {
                                    adapter.updateItems(dataList, true);
                                }
                            }
                        } else {
                            lastPageSize = lastPageSize + dataList.size();
                            if (adapter != null) {
                                adapter.updateItems(dataList, false);
                            }
                        }

                    }
                }
                // The spinners are stopped on every non-null path as well, matching the failure
                // branch above.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @OnClick(R.id.back)
    public void back(View view) {
        this.finish();
    }

    @OnClick(R.id.go_invoice)
    public void openInvoiceForSelected(View view) {
        // With no selection, or before the adapter has reported one, the tap does nothing.
        if (selectedOrders == null || selectedOrders.size() == 0) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), InvoiceOptActivity.class);
        // Ids are joined with a trailing comma that is cut off afterwards: ids 12 and 15 give
        // "12,15," and then "12,15". The order follows the set's iteration, not the list order.
        String ids = "";
        for (VipOrderListBean.Data data : selectedOrders) {
            ids += data.getId() + ",";
        }
        intent.putExtra("orderids", ids.substring(0, ids.length() - 1));
        this.startActivity(intent);
        // This screen closes, so going back from the invoice form does not return to it.
        this.finish();
    }

    @OnClick(R.id.gou)
    public void gou(View view) {
        // The tag records the select-all state: null means unchecked and any value means checked.
        // onSelectionChanged writes the same tag on checkImage, which is bound to the same view
        // id.
        if (view.getTag() == null) {
            view.setTag(0);
            checkImage.setImageResource(R.drawable.gou_checked);
            adapter.selectAll(true);
        } else {
            view.setTag(null);
            checkImage.setImageResource(R.drawable.gou_unchecked);
            adapter.selectAll(false);
        }
    }

    @Override
    public void onServiceClick() {
        // Opens the customer-service screen when the adapter reports a tap on its service control.
        Intent intent = new Intent(this, BeldevoVipKefuActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSelectionChanged(HashSet<VipOrderListBean.Data> selectedOrders) {
        // Every change is applied, so the stored selection and the total follow the latest change.
        this.selectedOrders = selectedOrders;
        int priceAll = 0;
        int numAll = selectedOrders.size();
        // The box is checked only when every loaded order is selected. For example, with 10 loaded
        // and 10 selected it is checked; after another 5 load, the count becomes 15, so the next
        // change unchecks it.
        if (selectedOrders.size() == lastPageSize) {
            checkImage.setTag(0);
            checkImage.setImageResource(R.drawable.gou_checked);
        } else {
            checkImage.setTag(null);
            checkImage.setImageResource(R.drawable.gou_unchecked);
        }

        for (VipOrderListBean.Data data : selectedOrders) {
            priceAll += data.getFee();
        }
        // fees are in cents
        String allPriceText = priceFormat.format(priceAll / 100.0);
        // For example, two orders with fees 1990 and 500 add up to 2490, which is shown as 24.90.
        cartDetail.setText("已选" + numAll + "件," + "合计:" + allPriceText + "元");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the dispatcher from delivering results to this destroyed activity.
        RequestDispatcher.getInstance().removeListener(this);
    }
}
