/*
 * Offers VIP membership at a fixed yearly price, creates the order and passes it to payment, and
 * can open a WeChat customer-service chat. Setup reads the order type and id extras and the first
 * stored User. It then picks the button label from the user's expiry value. Tapping the button
 * sends VipApi.createVipOrder, and the reply arrives on a main-looper Handler that opens
 * BeldevoVipPayActivity when the code is positive. A long press on the QR code asks the installed
 * WeChat to open a customer-service chat, but only when WeChat reports a new enough API level.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.VipApi;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.vip.http.bean.VipCommonBean;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BeldevoVipActivity extends BaseBDMDActivity {
    private String orderType;
    private String orderId;
    private DbUtils dbUtils;

    @ViewInject(R.id.go_beldevo_vip_layout)
    private View goBeldevoVipLayout;
    @ViewInject(R.id.go_beldevo_vip)
    private TextView goBeldevoVipText;
    private User user = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beldevo_vip_activity);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        try {
            orderType = getIntent().getStringExtra("type");
            orderId = getIntent().getStringExtra("id");
            dbUtils = DbUtils.create(daoConfig);
            // If this throws DbException, the error is only printed and user stays null.
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        Log.i("info2", "user=" + user);
        // -999999 marks a user who has never been a member
        if (user.getExpireMin() == -999999) {
            goBeldevoVipText.setText("199元/年  开通个人VIP专享会员");
        } else {
            goBeldevoVipText.setText("199元，延长会员有效期一年");
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.go_beldevo_vip)
    public void goLinnkshopVip(View view) {
        showLoading();
        // Missing extras are sent as empty strings rather than null.
        VipApi.createVipOrder(user.getUserid(), orderType == null ? "" : orderType, orderId == null ? "" : orderId, handler);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The loading indicator is dismissed for every reply, whatever its outcome.
            dismissLoading();
            // A reply counts only when what is 200 and the payload is a VipCommonBean; anything
            // else shows the generic failure toast.
            if (msg.what == 200 && (msg.obj instanceof VipCommonBean)) {
                VipCommonBean bean = (VipCommonBean) msg.obj;
                // A code of zero or below shows the server's message and keeps this screen open.
                if (bean.getCode() <= 0) {
                    showToast(bean.getMsg());
                } else {
                    showToast("订单创建成功");
                    // the message carries the trade number of the new order
                    Intent intent = new Intent(getBaseContext(), BeldevoVipPayActivity.class);
                    intent.putExtra("tradeNo", bean.getMsg());
                    startActivity(intent);
                    // Closing after the pay screen starts keeps this screen out of the back stack.
                    finish();
                }
            } else {
                showToast("操作失败");
            }
        }
    };

    @OnLongClick(R.id.qrcode)
    public boolean onQrCodeLongClick(View view) {
        showToast("正在识别二维码");
        // A fresh IWXAPI is created on each long press and is not kept between presses.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // minimum WeChat version that supports the customer service chat
        if (api.getWXAppSupportAPI() >= 671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            api.sendReq(req);
        } else {
            showToast("当前微信版本不支持此功能");
        }
        // Returning true marks the long press as consumed, so no ordinary click is also delivered
        // for the same touch.
        return true;
    }
}
