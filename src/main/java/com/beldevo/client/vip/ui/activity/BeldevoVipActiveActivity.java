/*
 * Lets the user start buying VIP membership and hands the new order on to payment. Setup reads the
 * order type and id from the launching intent and loads the first stored User from the local
 * database. Tapping the join button asks VipApi to create a VIP order, and the reply comes back
 * through a Handler on the main looper. A positive reply code opens BeldevoVipPayActivity and
 * closes this screen; any other reply only shows a toast.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import app.api.VipApi;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.vip.http.bean.VipCommonBean;

public class BeldevoVipActiveActivity extends BaseBDMDActivity {
    private String orderType;
    private String orderId;
    private DbUtils dbUtils;

    private User user = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beldevo_vip_active_activity);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        try {
            // The "type" and "id" extras may be missing, so these fields can stay null until the
            // order is sent.
            orderType = getIntent().getStringExtra("type");
            orderId = getIntent().getStringExtra("id");
            // daoConfig is not declared here, so it comes from the base activity. If the lookup
            // throws DbException, the error is only printed and user stays null.
            dbUtils = DbUtils.create(daoConfig);
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.go_beldevo_vip)
    public void goLinnkshopVip(View view) {
        showLoading();
        // Null extras are sent as empty strings, so the API always gets three strings.
        VipApi.createVipOrder(user.getUserid(), orderType == null ? "" : orderType, orderId == null ? "" : orderId, handler);
    }

    /**
     * The handler is bound to the main looper, so the reply handling below runs on the UI thread,
     * where it can touch views and start activities.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The loading indicator is dismissed for every reply before it is checked, so a
            // failure cannot leave it showing.
            dismissLoading();
            // Only what == 200 with a VipCommonBean payload counts as a server answer. Any other
            // code or payload type shows the generic failure toast.
            if (msg.what == 200 && (msg.obj instanceof VipCommonBean)) {
                VipCommonBean bean = (VipCommonBean) msg.obj;
                // A code of zero or below is a refusal, and the server's own message is shown as
                // it is.
                if (bean.getCode() <= 0) {
                    showToast(bean.getMsg());
                } else {
                    showToast("订单创建成功");
                    // the message carries the trade number of the new order
                    Intent intent = new Intent(getBaseContext(), BeldevoVipPayActivity.class);
                    intent.putExtra("tradeNo", bean.getMsg());
                    startActivity(intent);
                    // Finishing drops this screen from the back stack, so going back from the pay
                    // screen skips it.
                    finish();
                }
            } else {
                showToast("操作失败");
            }
        }
    };
}
