/*
 * Shows the user's VIP shopping cart in a pull-to-refresh list and lets them select, delete or
 * check out items. Loading goes through RequestDispatcher: loadCart queues a request whose id is
 * kept in requestIds, and onResult applies only results whose type and id match, then publishes
 * the item count to AppGlobals.cartCount. Selection lives in CartAdapter, which reports the
 * selected set through onSelectionChanged; that set drives the total, the select-all icon and the
 * delete and checkout calls. Replies to those calls arrive on the main-thread handler: a
 * successful change reloads the list, and a successful pre-order opens OrderCreateActivity and
 * closes this screen.
 */
package com.beldevo.client.vip.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.VipCartItemShoppingApi;
import app.util.ClickUtils;
import app.api.VipApi;
import app.news.adapter.CartAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import org.greenrobot.eventbus.EventBus;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.vip.http.bean.VipCartItemShoppingBean;
import com.beldevo.client.vip.http.bean.VipCommonBean;
import com.beldevo.client.vip.http.bean.VipOrderPreCreateBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MyCartItemActivity extends BaseBDMDActivity implements CartAdapter.CartListener {

    @ViewInject(R.id.fav_list)
    private RecyclerView cartList;
    @ViewInject(R.id.no_fav)
    private LinearLayout noFavView;
    @ViewInject(R.id.has_fav)
    private FrameLayout hasFavView;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.cart_detail)
    private TextView cartDetail;
    @ViewInject(R.id.gou)
    private ImageView checkIcon;

    @ViewInject(R.id.bottom)
    private View bottomBar;

    @ViewInject(R.id.delete)
    private TextView deleteButton;

    /**
     * Ids of cart loads still awaited; onResult ignores results whose id is not in this list and
     * removes each id once it is handled.
     */
    private List<Long> requestIds = new ArrayList<>();
    private CartAdapter cartAdapter;
    private DbUtils dbUtils;
    private User user = null;
    /**
     * Number of items from the last successful load; onSelectionChanged compares the selection
     * size against it to set the select-all icon.
     */
    private int count;
    /**
     * Always prints two decimals, so a total of 3998 hundredths shows as 39.98 and zero shows as
     * 0.00.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Holds the set object the adapter passes to onSelectionChanged; it is null until the first
     * selection change, and delete and cartSave treat null like an empty selection.
     */
    private HashSet<VipCartItemShoppingBean.Data> selectedItems;
    /**
     * Main-looper handler for VipApi replies; it branches on the type of msg.obj, and any non-200
     * message or unknown type ends in the generic failure toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            dismissLoading();
            if(200 == msg.what && msg.obj instanceof VipCommonBean){
                VipCommonBean commonBean = (VipCommonBean) msg.obj;
                // Code 1 marks success for this bean; autoRefresh reloads the cart so removed
                // items disappear from the list.
                if(commonBean.getCode() == 1) {
                    refreshLayout.autoRefresh();
                    showToast("操作成功");
                }else{
                    showToast(commonBean.getMsg());
                }
            }else if(200 == msg.what && msg.obj instanceof VipOrderPreCreateBean){
                VipOrderPreCreateBean dataBean = (VipOrderPreCreateBean) msg.obj;
                // The pre-order reply succeeds with code 0, unlike VipCommonBean; the whole bean
                // is handed to OrderCreateActivity as an extra, so it must be Serializable or
                // Parcelable.
                if(dataBean.getCode() == 0) {
                    Intent intent = new Intent(getBaseContext(), OrderCreateActivity.class);
                    intent.putExtra("dataBean", dataBean);
                    startActivity(intent);
                    finish();
                }else{
                    showToast(dataBean.getMsg());
                }
            }
            else{
                showToast("操作失败");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cartitem_activity);
        // Registers for dispatcher results before initView schedules the first load; onDestroy
        // removes the listener again.
        RequestDispatcher.getInstance().addListener(this);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        try {
            dbUtils = DbUtils.create(daoConfig);
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Starts at zero items and a zero total until the adapter reports a selection.
        cartDetail.setText("已选"+0+"件,合计:"+0+"元");
        cartList.setLayoutManager(new LinearLayoutManager(this.getBaseContext()));
        // The list starts empty; rows arrive only from onResult through updateItems.
        cartAdapter = new CartAdapter(this, new ArrayList<>());
        cartAdapter.setListener(this);
        cartList.setAdapter(cartAdapter);
        refreshLayout.setEnableRefresh(true);
        // The whole cart is fetched by one request, and load-more stays off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadCart();
            }
        });
        // Triggers the refresh header after 300 ms, which runs onRefresh and thus the first
        // loadCart.
        refreshLayout.autoRefresh(300);

    }

    private void loadCart() {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(VipCartItemShoppingApi.class);
        Map<String, String> params = new HashMap<>();
        // Without a user the request goes out with an empty userid parameter.
        params.put("userid",user != null ? user.getUserid():"");
        requestConfig.setParams(params);
        // The current time is used both as the config's request id and as the id stored in
        // requestIds; two loads in the same millisecond would share an id.
        long requestId = System.currentTimeMillis();
        requestConfig.setRequestId(requestId);
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    @Override
    public void onResult(Class targetType, long requestId, Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result only stops the refresh animations; its request id stays in
                // requestIds.
                if (result == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }

                // Skips results of other request types and ids this screen did not queue, since
                // the dispatcher is shared.
                if (targetType == VipCartItemShoppingApi.class && requestIds.contains(requestId)) {
                    // requestId is a primitive long, which cannot widen to int, so it is boxed and
                    // remove(Object) drops the id rather than an index.
                    requestIds.remove(requestId);
                    VipCartItemShoppingBean cartBean = (VipCartItemShoppingBean) result;
                    List<VipCartItemShoppingBean.Data> dataList = cartBean.getData();
                    // A null data list counts as 0 items, which sets the global cart count to 0
                    // and shows the empty view.
                    count = dataList != null ? dataList.size() : 0;
                    AppGlobals.cartCount = count;
                    EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.CART_COUNT_CHANGED));

                    if (dataList != null && dataList.size() != 0) {
                        noFavView.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);
                        hasFavView.setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.VISIBLE);
                        if (cartAdapter != null) {
                            cartAdapter.updateItems(dataList, true);
                        }
                    } else {
                        deleteButton.setVisibility(View.INVISIBLE);
                        noFavView.setVisibility(View.VISIBLE);
                        hasFavView.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    }
                }

                // Runs for both matching and non-matching results, so the pull-to-refresh
                // indicator stops either way.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @OnClick({R.id.all, R.id.gou})
    public void gou(View view) {
        // A null tag on the tapped view means not all rows are selected; the Integer tag marks the
        // checked state, and the matching selectAll flag goes to the adapter.
        if (view.getTag() == null) {
            //选中
            view.setTag(Integer.valueOf(0));
            checkIcon.setImageResource(R.drawable.gou_checked);
            cartAdapter.selectAll(true);
        } else {
            view.setTag(null);
            checkIcon.setImageResource(R.drawable.gou_unchecked);
            cartAdapter.selectAll(false);
        }
    }

    @OnClick(R.id.delete)
    public void delete(View view) {
        if(selectedItems == null || selectedItems.size() == 0){
            showToast("至少选择一件");
            return;
        }
        new AlertDialog.Builder(this).setTitle("删除").setMessage("确认删除?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        showLoading();
                        // Joins the selected pids with commas and strips the trailing one, e.g.
                        // pids 12 and 34 give 12,34; the emptiness check before the dialog keeps
                        // the string non-empty.
                        String pids = "";
                        for(VipCartItemShoppingBean.Data data : selectedItems){
                            pids += data.getPid()+",";
                        }
                        pids = pids.substring(0,pids.length()-1);
                        VipApi.deleteCartItems(user.getUserid(),pids, handler);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    @OnClick(R.id.cart_save)
    public void cartSave(View view) {
        if(selectedItems == null || selectedItems.size() == 0){
            return;
        }
        String payParamsStr = "";
        // Items 12 with pnum 2 and 34 with pnum 1 give 12:2|34:1 once the trailing bar is removed;
        // HashSet order is not fixed, so the pairs may come in any order.
        for (VipCartItemShoppingBean.Data data : selectedItems) {
            //格式: pid:pnum|pid:pnum
            payParamsStr += data.getPid() + ":" + data.getPnum() + "|";
        }
        payParamsStr = payParamsStr.substring(0, payParamsStr.length() - 1);
        showLoading();
        VipApi.preCreateOrder(user.getUserid(), payParamsStr, handler);
    }

    @Override
    public void onItemDelete(final VipCartItemShoppingBean.Data item) {
        new AlertDialog.Builder(this).setTitle("删除").setMessage("确认删除?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        showLoading();
                        // Its reply goes to handler, where a VipCommonBean with code 1 reloads the
                        // list.
                        VipApi.updateCartItem(user.getUserid(), item.getPid(), 0, -1, handler);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    @Override
    public void onSelectionChanged(HashSet<VipCartItemShoppingBean.Data> selectedItems) {
        this.selectedItems = selectedItems;
        // All-selected is judged by size alone against count from the last load, e.g. 3 of 3 items
        // shows the checked icon; this tag is set on checkIcon itself.
        if (selectedItems.size() == count) {
            checkIcon.setTag(Integer.valueOf(0));
            checkIcon.setImageResource(R.drawable.gou_checked);
        } else {
            checkIcon.setTag(null);
            checkIcon.setImageResource(R.drawable.gou_unchecked);
        }

        // Totals price times pnum for each selected item as an int, then divides by 100 for
        // display: price 1999 with pnum 2 gives 3998, shown as 39.98.
        int allCartPrice = 0;
        for (VipCartItemShoppingBean.Data data : selectedItems) {
            allCartPrice += data.getPrice()*data.getPnum();
        }
        String s = priceFormat.format(allCartPrice/100d);
        cartDetail.setText("已选"+selectedItems.size()+"件,合计:"+s+"元");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addListener call made in onCreate.
        RequestDispatcher.getInstance().removeListener(this);
    }

}
