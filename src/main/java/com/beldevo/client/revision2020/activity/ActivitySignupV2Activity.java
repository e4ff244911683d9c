/*
 * Collects sign-up details and per-forum ticket counts for one event, submits them as an order,
 * then hands the returned prepay data to the WeChat SDK. onCreate registers with the shared
 * RequestDispatcher, injects views, reads the event and payer extras, registers a receiver for the
 * payment result and requests the forum list. Each request id (the send time in millis) goes into
 * pendingRequests, and onResult handles a result only while its id is still listed, removing it so
 * it is handled once. The forum rows keep the total view as a running sum of prices, which commit
 * sends in fen with a "name|count" string.
 */
package com.beldevo.client.revision2020.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.ActivitySignApi;
import app.network.api.MeetingForumListApi;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.PreWXRewardBean;
import com.beldevo.client.network.domain.bean.v2.MeetingForumListBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线报名
 */
public class ActivitySignupV2Activity extends BaseBDMDActivity {

    /**
     * Holds the running total in yuan as plain digits; the row buttons and submitOrder both parse
     * this text as a number, and showForumList resets it to 0.
     */
    @ViewInject(R.id.total)
    private TextView totalView;

    @ViewInject(R.id.your_company)
    private EditText companyInput;

    @ViewInject(R.id.your_name)
    private EditText nameInput;

    @ViewInject(R.id.your_phone)
    private EditText phoneInput;


    @ViewInject(R.id.data_list)
    private LinearLayout dataList;


    /**
     * Event id from the "id" extra, -1 when absent; sent as objectId and used to fetch the forum
     * list.
     */
    private int objectId;
    /**
     * Payer id, payer name and order title come from the "userid", "netname" and "title" extras
     * and are sent as drawee, drawname and payname.
     */
    private String drawerId;
    private String drawerName;
    private String payName;


    /**
     * Ids of requests sent by this screen whose results have not yet been handled; onResult
     * ignores results whose id is not here.
     */
    private List<Long> pendingRequests = new ArrayList<>();
    /**
     * Created in registerPayReceiver during onCreate and unregistered in onDestroy.
     */
    private PayResultReceiver payResultReceiver;


    @OnClick(R.id.top_back)
    public void back(View v) {
        finish();
    }

    @OnClick(R.id.commit)
    public void commit(View v) {
        // Only checks that the three fields are non-empty; a total of 0 is still submitted.
        if (TextUtils.isEmpty(companyInput.getText().toString())
                || TextUtils.isEmpty(nameInput.getText().toString())
                || TextUtils.isEmpty(phoneInput.getText().toString())) {
            showToast("请正确填写信息,确保我们能联系到您");
            return;
        }
        submitOrder();
    }

    private void submitOrder() {
        RequestConfig config = new RequestConfig();
        config.setTargetType(ActivitySignApi.class);

        Map<String, String> map = new HashMap<>();

        // Converts yuan to fen and truncates, e.g. "120" becomes 12000.0 and then 12000.
        float total = Float.parseFloat(totalView.getText().toString()) * 100;
        int moneyToFen = (int) total;
        map.put("totalfee", "" + moneyToFen);
        map.put("trade_type", "APP");
        map.put("drawee", drawerId);
        map.put("drawname", drawerName);
        map.put("payee", "beldevo");
        map.put("payname", payName);

        map.put("objectId", "" + objectId);
        map.put("cmtype", "99");
        map.put("signnum", "1");
        map.put("company",companyInput.getText().toString());
        map.put("name",nameInput.getText().toString());
        map.put("email","");
        map.put("mobile",phoneInput.getText().toString());
        // One entry per forum row, e.g. "1.Forum A|2,2.Forum B|0".
        map.put("forumStr",buildForumString());

        config.setParams(map);
        // The send time doubles as the request id so onResult can match this result.
        long ts = System.currentTimeMillis();
        config.setRequestId(ts);
        pendingRequests.add(ts);

        RequestDispatcher.getInstance().enqueue(config);
        // Dismissed by onResult when any result comes back.
        showLoading();
    }

    private void launchWxPay(PreWXRewardBean.EntityObject entityObject) {
        if (entityObject == null)
            return;
        // The app must be registered with the API before sendReq can hand the payment to WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(getBaseContext(), null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        // Every PayReq field is copied as is from the server's prepay response.
        req.appId = entityObject.getAppid();
        req.partnerId = entityObject.getPartnerid();
        req.prepayId = entityObject.getPrepayid();
        req.packageValue = entityObject.get_package();
        req.nonceStr = entityObject.getNoncestr();
        req.timeStamp = entityObject.getTimestamp();
        req.sign = entityObject.getSign();
        api.sendReq(req);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_v2_activity);
        // Registered before readIntentExtras enqueues the first request so its result is not
        // missed.
        RequestDispatcher.getInstance().addListener(this);
        // Must follow setContentView so the annotated fields and click handlers bind to the
        // inflated layout.
        ViewUtils.inject(this);
        readIntentExtras();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
        // Pairs with the registration done from onCreate.
        unregisterReceiver(payResultReceiver);
    }

    private void readIntentExtras() {
        // The receiver is registered before any request is sent.
        registerPayReceiver();

        Intent intent = getIntent();
        objectId = intent.getIntExtra("id", -1);
        drawerId = intent.getStringExtra("userid");
        drawerName = intent.getStringExtra("netname");
        payName = intent.getStringExtra("title");

        loadForumList();
    }

    private void registerPayReceiver() {
        payResultReceiver = new PayResultReceiver();
        // Only broadcasts with this exact action reach the receiver.
        IntentFilter filter = new IntentFilter("com.beldevo.im.wxapi.payresult");
        registerReceiver(payResultReceiver, filter);
    }


    private void loadForumList() {
        RequestConfig config = new RequestConfig();
        config.setTargetType(MeetingForumListApi.class);

        Map<String, String> map = new HashMap<>();
        map.put("pageNo", "1");
        // The page number is fixed at 1, so only the first page of forums is requested.
        map.put("id", "" + objectId);


        config.setParams(map);
        long ts = System.currentTimeMillis();
        config.setRequestId(ts);
        pendingRequests.add(ts);

        RequestDispatcher.getInstance().enqueue(config);
    }

    @Override
    public void onResult(final Class requestClass, final long requestId, final Object result) {
        // Results may arrive off the main thread, and this handler touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissed for every result, null included, before any filtering.
                dismissLoading();
                if (result == null)
                    return;
                if (requestClass == ActivitySignApi.class) {
                    // A result whose id is not pending, such as one another listener requested, is
                    // ignored.
                    if (pendingRequests.contains(requestId)) {
                        pendingRequests.remove(requestId);

                        PreWXRewardBean preWXRewardBean = (PreWXRewardBean) result;
                        // Code 0 means the order was accepted and prepay data is present; anything
                        // else shows the server's message.
                        if (preWXRewardBean.getCode() == 0) {
                            launchWxPay(preWXRewardBean.getEntityObject());
                        } else {
                            showToast(preWXRewardBean.getMsg());
                        }
                    }
                } else if (requestClass == MeetingForumListApi.class) {
                    if (pendingRequests.contains(requestId)) {
                        pendingRequests.remove(requestId);

                        MeetingForumListBean listBean = (MeetingForumListBean) result;
                        // With no forums there is nothing to sign up for, so the screen closes.
                        if (listBean != null
                                && listBean.getData() != null
                                && listBean.getData().size() > 0) {
                            showForumList(listBean);
                        } else {
                            showToast("未获取到会议信息");
                            finish();
                        }
                    }
                }
            }
        });
    }

    private void showForumList(MeetingForumListBean listBean) {
        // Row numbers start at 1 and become part of the label, which buildForumString sends as the
        // forum name.
        int i = 1;
        for (final MeetingForumListBean.DataBean b : listBean.getData()) {
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_signup_v2_item,
                    null);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView place = (TextView) view.findViewById(R.id.place);
            TextView price = (TextView) view.findViewById(R.id.price);
            final TextView jia = (TextView) view.findViewById(R.id.jia);
            TextView jian = (TextView) view.findViewById(R.id.jian);
            final TextView numView = (TextView) view.findViewById(R.id.num);

            name.setText(i + "." + b.getF_name());
            time.setText(b.getF_time());
            place.setText(b.getF_place());
            price.setText("￥" + b.getF_price());
            numView.setText("0");

            jia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plus adds one ticket and its price, e.g. count 0 to 1 and a total of 0 with
                    // price 50 to 50.
                    int currentNum = Integer.parseInt(numView.getText().toString());
                    currentNum++;
                    numView.setText("" + currentNum);

                    int total = Integer.parseInt(totalView.getText().toString());
                    total += b.getF_price();
                    totalView.setText("" + total);
                }
            });

            jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentNum = Integer.parseInt(numView.getText().toString());
                    currentNum--;
                    // At count 0, minus returns before touching the total, so neither the count
                    // nor the total goes below its starting value.
                    if (currentNum < 0)
                        return;
                    numView.setText("" + currentNum);

                    int total = Integer.parseInt(totalView.getText().toString());
                    total -= b.getF_price();
                    totalView.setText("" + total);
                }
            });

            dataList.addView(view);
            i++;
        }
        // Set only after every row is added, so the sum starts at 0.
        totalView.setText(0 + "");

    }


    private String buildForumString() {
        StringBuffer buffer = new StringBuffer();
        // Walks rows in display order, reading each row's label and current count.
        for (int i = 0; i < dataList.getChildCount(); i++) {
            View itemView = dataList.getChildAt(i);
            TextView nameView = (TextView) itemView.findViewById(R.id.name);
            TextView numView = (TextView) itemView.findViewById(R.id.num);

            buffer.append(nameView.getText().toString());
            buffer.append("|");
            buffer.append(numView.getText().toString());
            buffer.append(",");
        }

        // An empty list yields "" rather than failing on the substring below.
        if (buffer.length() == 0)
            return "";

        // Drops the trailing comma.
        return buffer.toString().substring(0, buffer.length() - 1);
    }

    /**
     * Reacts to the payment result broadcast for the order this screen launched.
     */
    public class PayResultReceiver extends BroadcastReceiver {
        private PayResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a "result" of 1 counts as success; a missing extra defaults to 0 and counts as
            // failure.
            int code = intent.getIntExtra("result", 0);
            if (code == 1) {
                showToast("购买成功");
                // back ignores its view argument, so null is passed just to finish the screen.
                back(null);
            } else {
                showToast("购买失败");
            }

            // For an ordered broadcast this stops delivery to later receivers.
            abortBroadcast();
        }
    }
}
