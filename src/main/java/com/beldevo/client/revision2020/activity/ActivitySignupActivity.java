/*
 * Collects sign-up details for one activity and starts a WeChat payment for it. The price,
 * activity id, user id, name and title arrive as intent extras from the detail screen, and the
 * plus and minus buttons change the count and recompute the total shown. commit checks the four
 * contact fields, submitSignup sends the order through RequestDispatcher, and onResult turns a
 * successful response into a PayReq for the WeChat SDK. The payment outcome comes back as a
 * broadcast caught by PayResultReceiver, which initViews registers and onDestroy unregisters.
 */
package com.beldevo.client.revision2020.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.ActivitySignApi;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.PreWXRewardBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySignupActivity extends BaseBDMDActivity {

    @ViewInject(R.id.price)
    private TextView priceView;

    @ViewInject(R.id.num)
    private TextView numView;

    @ViewInject(R.id.total)
    private TextView totalView;

    @ViewInject(R.id.your_company)
    private EditText companyInput;

    @ViewInject(R.id.your_name)
    private EditText nameInput;

    @ViewInject(R.id.your_email)
    private EditText emailInput;

    @ViewInject(R.id.your_phone)
    private EditText phoneInput;

    /**
     * Holds the timestamp ids of sign requests this screen sent; onResult acts only on a listed id
     * and removes it, so each response is processed once.
     */
    private List<Long> pendingRequests = new ArrayList<>();

    private PayResultReceiver payResultReceiver;

    private float price;
    private int activityId;
    private String userId;
    private String userName;
    private String payName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_activity);
        RequestDispatcher.getInstance().addListener(this);
        ViewUtils.inject(this);
        initViews();
    }

    private void initViews(){
        registerPayReceiver();

        // A missing price extra gives -1, which then shows in both the price and total views.
        price = getIntent().getFloatExtra("price", -1);
        activityId = getIntent().getIntExtra("id", -1);
        userId = getIntent().getStringExtra("userid");
        userName = getIntent().getStringExtra("netname");
        payName = getIntent().getStringExtra("title");

        priceView.setText(price + "");
        // The count starts at 1, so the total starts equal to the unit price.
        numView.setText("1");
        totalView.setText(price +"");

    }

    private void registerPayReceiver() {
        payResultReceiver = new PayResultReceiver();
        // Payment results arrive as broadcasts with this action, so the receiver has to be
        // registered before a payment can finish.
        IntentFilter filter = new IntentFilter("com.beldevo.im.wxapi.payresult");
        this.registerReceiver(payResultReceiver, filter);
    }

    private void submitSignup(){
        RequestConfig config = new RequestConfig();
        config.setTargetType(ActivitySignApi.class);
        Map<String, String> params = new HashMap<String, String>();
        // The fee is sent in cents by scaling the displayed total and truncating, so a total of
        // "25.0" gives 2500; the total text is always a float string written by initViews, jia or
        // jian.
        int _price = (int) (Float.parseFloat(totalView.getText().toString()) * 100);
        params.put("totalfee", _price + "");
        params.put("trade_type", "APP");
        params.put("drawee", userId);
        params.put("drawname", userName);
        params.put("payee", "beldevo");
        params.put("payname", payName);
        params.put("objectId", activityId + "");
        params.put("cmtype", "99");
        params.put("signnum", numView.getText().toString());
        params.put("company", companyInput.getText().toString());
        params.put("name", nameInput.getText().toString());
        params.put("email", emailInput.getText().toString());
        params.put("mobile", phoneInput.getText().toString());
        config.setParams(params);

        long timeStamp = System.currentTimeMillis();
        config.setRequestId(timeStamp);
        pendingRequests.add(timeStamp);
        RequestDispatcher.getInstance().enqueue(config);
        // The loading indicator shown here is hidden at the start of onResult, whatever the
        // result.
        showLoading();
    }

    @Override
    public void onResult(final Class targetType, final long requestId, final Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();

                if (result == null) {
                    return;
                }

                if (targetType == ActivitySignApi.class) {
                    if (pendingRequests.contains(requestId)) {
                        pendingRequests.remove(Long.valueOf(requestId));

                        PreWXRewardBean preWXRewardBean = (PreWXRewardBean) result;
                        // Code 0 starts payment with the returned entity object; any other code
                        // shows the server message as a toast.
                        if (preWXRewardBean.getCode() == 0) {
                            launchWechatPay(preWXRewardBean.getEntityObject());
                        } else {
                            showToast(preWXRewardBean.getMsg());
                        }
                    }

                }
            }
        });
    }

    private void launchWechatPay(PreWXRewardBean.EntityObject entityObject) {
        // Without an entity object nothing is sent to WeChat and the screen stays as it is.
        if (entityObject == null) return;
        IWXAPI api = WXAPIFactory.createWXAPI(getBaseContext(), null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Every PayReq field, the sign included, is copied from the server's prepay response, so
        // nothing is computed on the client.
        PayReq request = new PayReq();
        request.appId = entityObject.getAppid();
        request.partnerId = entityObject.getPartnerid();
        request.prepayId = entityObject.getPrepayid();
        request.packageValue = entityObject.get_package();
        request.nonceStr = entityObject.getNoncestr();
        request.timeStamp = entityObject.getTimestamp();
        request.sign = entityObject.getSign();
        api.sendReq(request);
    }

    @OnClick(R.id.back)
    public void back(View v){
        finish();
    }

    @OnClick(R.id.commit)
    public void commit(View v){
        // All four fields must be non-empty; their content, such as the email format, is not
        // checked.
        if (!TextUtils.isEmpty(companyInput.getText().toString()) && !TextUtils.isEmpty(nameInput.getText().toString()) && !TextUtils.isEmpty(emailInput.getText().toString()) && !TextUtils.isEmpty(phoneInput.getText().toString())){
            submitSignup();
        } else {
            showToast("请正确填写信息,确保我们能联系到您");
        }
    }

    @OnClick(R.id.jia)
    public void jia(View v){
        // Each tap adds one to the count and sets the total to price times count, for example a
        // price of 12.5 and a count of 2 give "25.0".
        int _num = Integer.parseInt(numView.getText().toString()) + 1;
        numView.setText(_num + "");
        totalView.setText((price * _num) + "");
    }

    @OnClick(R.id.jian)
    public void jian(View v){
        int _num = Integer.parseInt(numView.getText().toString()) - 1;
        // Decrementing from 1 would give 0, so the count never drops below 1.
        if(_num == 0){
            return;
        }
        numView.setText(_num + "");
        totalView.setText((price * _num) + "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
        // Pairs with registerPayReceiver, which initViews calls on creation.
        unregisterReceiver(payResultReceiver);
    }

    public class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // a "result" extra of 1 means the payment succeeded
            if (intent.getIntExtra("result", 0) == 1) {
                // Success closes the screen through back, while any other value, including a
                // missing extra, only shows the failure toast.
                showToast("购买成功");
                back(null);
            } else {
                showToast("购买失败");
            }
            // Aborting keeps lower-priority receivers from getting the result when it is delivered
            // as an ordered broadcast.
            this.abortBroadcast();
        }
    }
}
