/*
 * Collects an invoice title, a tax id and an email address for the orders chosen on the invoice
 * list screen and submits them together. The comma-joined order ids come in through the "orderids"
 * extra, and the user is the first one stored in the local database. Saving checks that all three
 * fields are filled in, joins them into one string, and calls VipApi.updateOrderInvoice. The reply
 * arrives on a main-looper Handler, which closes the screen when the reply code is positive.
 */
package com.beldevo.client.vip.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.api.VipApi;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.vip.http.bean.VipCommonBean;

public class InvoiceOptActivity extends BaseBDMDActivity {
    private String orderIds;
    private DbUtils dbUtils;

    @ViewInject(R.id.taitou)
    private EditText titleInput;
    @ViewInject(R.id.shuihao)
    private EditText taxIdInput;
    @ViewInject(R.id.email)
    private EditText emailInput;

    private User user = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_opt_activity);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        // The id list is passed to the API exactly as it was received.
        orderIds = getIntent().getStringExtra("orderids");
        try {
            dbUtils = DbUtils.create(daoConfig);
            // If this throws DbException, the error is only printed and user stays null.
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.invoice_save)
    public void invoiceSave(View view) {
        String title = titleInput.getEditableText().toString();
        String taxId = taxIdInput.getEditableText().toString();
        String email = emailInput.getEditableText().toString();
        // All three fields are required. If any one is empty, a prompt is shown and no request is
        // sent.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(taxId) || TextUtils.isEmpty(email)) {
            showToast("请输入完整发票信息");
        } else {
            showLoading();
            String info = title + ":" + taxId + ":" + email;
            VipApi.updateOrderInvoice(user.getUserid(), info, orderIds, handler);
        }
    }


    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The loading indicator is dismissed first on every reply.
            dismissLoading();
            // A reply counts only when what is 200 and the payload is a VipCommonBean; any other
            // reply shows the failure toast and keeps the form open.
            if (msg.what == 200 && (msg.obj instanceof VipCommonBean)) {
                VipCommonBean bean = (VipCommonBean) msg.obj;
                // A code of zero or below shows the server's message and leaves the form as it is,
                // so the user can correct it and save again.
                if (bean.getCode() <= 0) {
                    showToast(bean.getMsg());
                } else {
                    showToast("开票成功");
                    finish();
                }
            } else {
                showToast("开票失败");
            }
        }
    };
}
