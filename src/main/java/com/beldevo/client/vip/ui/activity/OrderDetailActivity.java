/*
 * Shows one VIP order, picked by the "tradeNo" extra of the launching Intent. It loads the stored
 * User from the local database and asks VipApi for the order detail. Every network reply comes
 * back as a Message to uiHandler, which tells replies apart by the class of msg.obj and redraws
 * the screen by order status. Paying either asks the server for a WeChat Pay order and hands it to
 * the WeChat SDK, whose result arrives as a broadcast, or runs an Alipay PayTask on a worker
 * thread and posts its result back. On success both paths reopen this activity with the same
 * tradeNo and finish, so the order is loaded again.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtils;
import app.api.VipApi;
import app.news.adapter.OrderDetailAdapter;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.MyAddressListBean;
import com.beldevo.client.revision2020.activity.MyAddressListActivity;
import com.beldevo.client.vip.http.bean.VipCancelOrderBean;
import com.beldevo.client.vip.http.bean.VipCommonBean;
import com.beldevo.client.vip.http.bean.VipOrderCreateAliPayBean;
import com.beldevo.client.vip.http.bean.VipOrderCreatePayBean;
import com.beldevo.client.vip.http.bean.VipOrderDetailBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OrderDetailActivity extends BaseBDMDActivity {
    private User user = null;
    private DbUtils dbUtils;
    /**
     * Always two decimals; the fee is divided by 100.0 before formatting, so a fee of 2590 becomes
     * "25.90".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Replaced in onCreate by the "tradeNo" extra, which getStringExtra returns as null when
     * absent. Every VipApi call and both reopen intents use this value.
     */
    private String tradeNo = "";


    @ViewInject(R.id.address_name)
    private TextView addressNameView;
    @ViewInject(R.id.address_phone)
    private TextView addressPhoneView;
    @ViewInject(R.id.address_detail)
    private TextView addressDetailView;
    @ViewInject(R.id.fav_list)
    private RecyclerView favListView;
    @ViewInject(R.id.order_detail)
    private TextView orderDetailView;
    @ViewInject(R.id.order_tradeNo)
    private TextView orderTradeNoView;
    @ViewInject(R.id.order_time)
    private TextView orderTimeView;
    @ViewInject(R.id.last_time)
    private TextView lastTimeView;
    @ViewInject(R.id.order_state)
    private TextView orderStateView;
    @ViewInject(R.id.time_layout)
    private View timeLayoutView;
    @ViewInject(R.id.address_layout)
    private View addressLayoutView;
    @ViewInject(R.id.order_address)
    private TextView orderAddressView;
    /**
     * pay() only checks whether R.id.weixinpay is checked; any other choice, including none, goes
     * to Alipay.
     */
    @ViewInject(R.id.order_pay)
    private RadioGroup orderPayGroup;
    @ViewInject(R.id.btn_cancel)
    private TextView btnCancel;
    @ViewInject(R.id.btn_pay)
    private TextView btnPay;
    @ViewInject(R.id.btn_kefu)
    private TextView btnKefu;

    @ViewInject(R.id.pay_time)
    private TextView payTimeView;

    private OrderDetailAdapter adapter;

    private VipOrderDetailBean orderDetailBean;

    private WXPayEntryReceiver wxPayReceiver;
    /**
     * Only set for an unpaid order, to drive the once-a-second countdown; onDestroy cancels it.
     */
    private Timer timer = null;

    @OnClick(R.id.back)
    public void back(View v) {
        finish();
    }

    @OnClick(R.id.btn_kefu)
    public void kefu(View v) {
        startActivity(new Intent(this, BeldevoVipKefuActivity.class));
    }

    @OnClick(R.id.address_layout)
    public void addressLayout(View v) {
        Intent addressList = new Intent(this, MyAddressListActivity.class);
        addressList.putExtra("choose", true);
        // Request code 2002 must match the check in onActivityResult, or the chosen address is
        // ignored.
        startActivityForResult(addressList, 2002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 2002) && (resultCode == RESULT_OK)) {
            // With RESULT_OK the caller is expected to return a MyAddressListBean.DataBean under
            // "data". The three address views change at once, before the server has answered.
            MyAddressListBean.DataBean bean = (MyAddressListBean.DataBean) data.getSerializableExtra("data");
            addressNameView.setText(bean.getName());
            addressPhoneView.setText(bean.getPhone());
            addressDetailView.setText(bean.getAddress());

            int addressId = bean.getId();
            //调接口更改
            showLoading();
            // The reply arrives in uiHandler like every other call, where dismissLoading ends the
            // spinner started here.
            VipApi.updateOrderAddress(user.getUserid(), tradeNo, addressId, uiHandler);
        }
    }

    @OnClick(R.id.btn_pay)
    public void pay(View v) {
        if (orderPayGroup.getCheckedRadioButtonId() == R.id.weixinpay) {
            showLoading();
            // WeChat path: the server first builds a pay order; the VipOrderCreatePayBean reply
            // then triggers sendWxPayRequest.
            VipApi.createPayOrder(user.getUserid(), tradeNo, uiHandler);
        } else {
            showLoading();
            System.out.println(user.getUserid() + "---" + tradeNo);
            // Alipay path: the VipOrderCreateAliPayBean reply carries the order string that
            // startAliPay hands to the SDK.
            VipApi.createAliPayOrder(user.getUserid(), tradeNo, uiHandler);
        }
    }

    @OnClick(R.id.btn_cancel)
    public void cancel(View v) {
        //调接口取消
        showLoading();
        // In uiHandler a VipCancelOrderBean with code 1 shows a toast and closes this screen.
        VipApi.cancelOrder(user.getUserid(), tradeNo, uiHandler);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        // Must run before loadData, which uses favListView and the other injected views.
        ViewUtils.inject(this);

        tradeNo = getIntent().getStringExtra("tradeNo");
        // Loads the user before any click can fire, since every API call passes user.getUserid().
        loadData();

        // Paired with unregisterReceiver in onDestroy; the receiver must exist before a WeChat
        // payment can report back.
        registerPayReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wxPayReceiver);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void registerPayReceiver() {
        wxPayReceiver = new WXPayEntryReceiver();
        // The action string must match the one the WeChat pay result is broadcast with, or
        // onReceive never runs.
        IntentFilter filter = new IntentFilter("com.beldevo.im.wxapi.payresult");
        registerReceiver(wxPayReceiver, filter);
    }

    private void loadData() {
        try {
            // daoConfig comes from the base activity; findFirst takes the first stored User row.
            // On DbException only the trace is printed and user stays null.
            dbUtils = DbUtils.create(daoConfig);
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        favListView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // Starts empty; the detail reply fills it through updateItems.
        adapter = new OrderDetailAdapter(this, new ArrayList<>());
        favListView.setAdapter(adapter);
        //调接口刷新数据
        showLoading();
        VipApi.getOrderDetail(user.getUserid(), tradeNo, uiHandler);
    }

    /**
     * Bound to the main looper, so messages and Runnables posted from the network, Timer and
     * Alipay threads run on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Runs for every reply, matching the showLoading that precedes each API call.
            dismissLoading();
            // Each branch needs what == 200 and one bean class; any other message, including a
            // failed request, falls through to the generic failure toast at the end.
            if (msg.what == 200 && msg.obj instanceof VipOrderDetailBean) {
                orderDetailBean = (VipOrderDetailBean) msg.obj;
                // The detail reply counts code 0 as success, while every other bean below counts
                // code 1.
                if (orderDetailBean.getCode() == 0) {
                    addressNameView.setText(orderDetailBean.getData().getName());
                    addressPhoneView.setText(orderDetailBean.getData().getPhone());
                    addressDetailView.setText(orderDetailBean.getData().getAddress());
                    adapter.updateItems(orderDetailBean.getData().getProductList(), true);
                    // For getTnum() 3 and getFee() 2590 the text reads "共3件,合计:25.90元".
                    orderDetailView.setText("共" + orderDetailBean.getData().getTnum() + "件"
                            + ",合计:" + decimalFormat.format(orderDetailBean.getData().getFee() / 100.0) + "元");
                    orderTradeNoView.setText("订单号：" + tradeNo);
                    orderTimeView.setText("创建时间:" + orderDetailBean.getData().getCreatetime());
                    // Status 0 is unpaid, 1 paid and waiting to ship, 2 cancelled, 3 shipped; any
                    // other value is shown as a finished trade.
                    if (orderDetailBean.getData().getStatus() == 0) {
                        //待付款
                        orderStateView.setText("未支付");
                        timeLayoutView.setVisibility(View.VISIBLE);
                        addressLayoutView.setVisibility(View.VISIBLE);
                        // getTime() is a string of remaining seconds parsed with Integer.valueOf;
                        // a non-numeric value throws NumberFormatException here.
                        lastTimeView.setText(DateUtils.formatSecondsHms(Integer.valueOf(orderDetailBean.getData().getTime())));
                        lastTimeView.setTag(Integer.valueOf(orderDetailBean.getData().getTime()));
                        // A new Timer is created on every status-0 detail response; if the detail
                        // were loaded twice, the earlier timer would keep running, and onDestroy
                        // cancels only the last one. An answer that comes after onDestroy starts
                        // none, as nothing would cancel it.
                        if (isDestroyed()) return;
                        timer = new Timer();
                        // 剩余支付时间每秒减一
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The tag holds the remaining seconds as an Integer. It is
                                        // decremented each tick with no floor, so after zero the
                                        // display goes negative.
                                        int time = (Integer) lastTimeView.getTag();
                                        time--;
                                        lastTimeView.setTag(time);
                                        lastTimeView.setText(DateUtils.formatSecondsHms(time));
                                    }
                                });
                            }
                        }, 1000, 1000);

                        btnCancel.setVisibility(View.VISIBLE);
                        btnPay.setVisibility(View.VISIBLE);
                        btnKefu.setVisibility(View.GONE);
                    } else if (orderDetailBean.getData().getStatus() == 1) {
                        //已支付 待发货
                        orderStateView.setText("已支付, 等待发货");
                        // Sets the same creation-time text already set above for all statuses.
                        orderTimeView.setText("创建时间:" + orderDetailBean.getData().getCreatetime());

                        // Only this branch shows the payment time.
                        payTimeView.setVisibility(View.VISIBLE);
                        payTimeView.setText("付款时间:" + orderDetailBean.getData().getPaytime());

                        // Only status 1 hides the address picker; statuses 2, 3 and others leave
                        // it as the layout declares.
                        addressLayoutView.setVisibility(View.GONE);
                        orderPayGroup.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.GONE);
                        btnPay.setVisibility(View.GONE);
                        btnKefu.setVisibility(View.VISIBLE);

                        // In every non-zero status the address is shown read-only as one
                        // comma-joined line of name, phone and address.
                        orderAddressView.setVisibility(View.VISIBLE);
                        //显示地址信息
                        orderAddressView.setText("收货信息:" + orderDetailBean.getData().getName() + "," + orderDetailBean.getData().getPhone() + "," + orderDetailBean.getData().getAddress());

                    } else if (orderDetailBean.getData().getStatus() == 2) {
                        //已取消
                        orderStateView.setText("订单已取消");
                        orderPayGroup.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.GONE);
                        btnPay.setVisibility(View.GONE);
                        btnKefu.setVisibility(View.VISIBLE);

                        orderAddressView.setVisibility(View.VISIBLE);
                        //显示地址信息
                        orderAddressView.setText("收货信息:" + orderDetailBean.getData().getName() + "," + orderDetailBean.getData().getPhone() + "," + orderDetailBean.getData().getAddress());
                    } else if (orderDetailBean.getData().getStatus() == 3) {
                        //已发货
                        orderStateView.setText("已发货");
                        orderPayGroup.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.GONE);
                        btnPay.setVisibility(View.GONE);
                        btnKefu.setVisibility(View.VISIBLE);

                        orderAddressView.setVisibility(View.VISIBLE);
                        //显示地址信息
                        orderAddressView.setText("收货信息:" + orderDetailBean.getData().getName() + "," + orderDetailBean.getData().getPhone() + "," + orderDetailBean.getData().getAddress());
                    } else {
                        orderStateView.setText("交易结束");
                        orderPayGroup.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.GONE);
                        btnPay.setVisibility(View.GONE);
                        btnKefu.setVisibility(View.VISIBLE);

                        orderAddressView.setVisibility(View.VISIBLE);
                        //显示地址信息
                        orderAddressView.setText("收货信息:" + orderDetailBean.getData().getName() + "," + orderDetailBean.getData().getPhone() + "," + orderDetailBean.getData().getAddress());
                    }
                } else {
                    showToast(orderDetailBean.getMsg());
                }
            } else if (msg.what == 200 && msg.obj instanceof VipCommonBean) {
                // Code 1 gives a fixed success toast; any other code shows the server's message.
                VipCommonBean bean = (VipCommonBean) msg.obj;
                if (bean.getCode() == 1) {
                    showToast("操作成功");
                } else {
                    showToast(bean.getMsg());
                }
            } else if (msg.what == 200 && msg.obj instanceof VipCancelOrderBean) {
                //取消订单
                VipCancelOrderBean bean = (VipCancelOrderBean) msg.obj;
                if (bean.getCode() == 1) {
                    showToast("取消成功");
                    // Closing here sends the user back to the previous screen after a successful
                    // cancel.
                    finish();
                } else {
                    showToast(bean.getMsg());
                }
            } else if (msg.what == 200 && msg.obj instanceof VipOrderCreateAliPayBean) {
                VipOrderCreateAliPayBean bean = (VipOrderCreateAliPayBean) msg.obj;
                Log.i("info2", "123:" + bean.toString());
                if (bean.getCode() == 1) {
                    // On success the server's msg field is the Alipay order string, not a text for
                    // the user.
                    startAliPay(bean.getMsg());
                } else {
                    showToast(bean.getMsg());
                }


            } else if (msg.what == 200 && msg.obj instanceof VipOrderCreatePayBean) {
                //生成支付订单
                //启动支付
                VipOrderCreatePayBean bean = (VipOrderCreatePayBean) msg.obj;
                if (bean.getCode() == 1) {
                    // getEntityObject carries the prepay id, nonce, timestamp and signature that
                    // sendWxPayRequest copies into the PayReq.
                    sendWxPayRequest(bean.getEntityObject());
                } else {
                    showToast(bean.getMsg());
                }
            } else {
                showToast("操作失败");
            }
        }
    };

    /**
     * Registers the app id with the WeChat SDK, then builds a PayReq from fixed app and partner
     * ids, the fixed package "Sign=WXPay" and the four server-signed fields. sendReq only hands
     * the request to WeChat; the outcome arrives later through WXPayEntryReceiver.
     */
    private void sendWxPayRequest(VipOrderCreatePayBean.EntityObject bean) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";
        payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
        payReq.packageValue = "Sign=WXPay";
        payReq.prepayId = bean.getPrepayId();
        payReq.nonceStr = bean.getNonceStr();
        payReq.timeStamp = bean.getTimeStamp();
        payReq.sign = bean.getPaySign();
        api.sendReq(payReq);
    }

    /**
     * Inner class, so it reads the activity's tradeNo and calls its showToast and finish.
     */
    public class WXPayEntryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only 1 counts as paid; a missing extra defaults to 0 and, like any other value,
            // shows the cancel toast.
            int result = intent.getIntExtra("result", 0);
            if (result == 1) {
                showToast("支付成功");
                // Starting a fresh instance with the same tradeNo and finishing this one makes the
                // screen load the order again, now in its paid status.
                Intent intent1 = new Intent(getBaseContext(), OrderDetailActivity.class);
                intent1.putExtra("tradeNo", tradeNo);
                startActivity(intent1);
                finish();
            } else {
                showToast("支付取消");
            }
            // In an ordered broadcast this stops the result from reaching lower-priority
            // receivers.
            abortBroadcast();
        }
    }


    /**
     * Keeps the three known entries of the map returned by PayTask.payV2; other keys are ignored,
     * and a null map leaves all three fields null.
     */
    public class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }
    }


    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread; the second argument
     * asks the SDK to show its own loading view. The result is posted to uiHandler, where only
     * resultStatus "9000" counts as paid and reopens this screen as the WeChat receiver does; any
     * other status, null included, shows the cancel toast.
     */
    public void startAliPay(final String orderInfo) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                PayResult payResult = new PayResult(result);
                payResult.getResult();
                final String resultStatus = payResult.getResultStatus();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.equals(resultStatus, "9000")) {
                            showToast("支付成功");
                            Intent intent1 = new Intent(getBaseContext(), OrderDetailActivity.class);
                            intent1.putExtra("tradeNo", tradeNo);
                            startActivity(intent1);
                            finish();
                        } else {
                            showToast("支付取消");
                        }
                    }
                });

            }
        };

        // The thread is not kept, so it cannot be stopped once started.
        new Thread(payRunnable).start();

    }


}
