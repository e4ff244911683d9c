/*
 * Shows an order-confirmation screen for the pre-created items passed in the launching Intent,
 * listing them with a running total. On start it loads the saved user from the local database and
 * requests that user's address list. One main-thread handler receives both the address reply,
 * which fills in the default address, and the order-creation reply, which opens the order detail
 * screen. The address, note and invoice choices are kept in the addressId, remark and invoiceInfo
 * fields, and cartSave sends them with the items. The note and invoice panels slide over the
 * screen, and the back key closes them before it closes the screen.
 */
package com.beldevo.client.vip.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.VipApi;
import app.news.adapter.OrderCreateAdapter;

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
import com.beldevo.client.view.ListenerKeyBackEditText;
import com.beldevo.client.vip.http.bean.VipAddressListBean;
import com.beldevo.client.vip.http.bean.VipCommonBean;
import com.beldevo.client.vip.http.bean.VipOrderPreCreateBean;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Registers itself as the adapter's listener, so item deletions and list changes are handled here.
 */
public class OrderCreateActivity extends BaseBDMDActivity implements OrderCreateAdapter.OrderCreateListener {

    @ViewInject(R.id.order_detail)
    private TextView orderDetail;

    private OrderCreateAdapter adapter;

    private VipOrderPreCreateBean orderPreCreateBean;

    @ViewInject(R.id.address_name)
    private TextView addressName;

    @ViewInject(R.id.address_phone)
    private TextView addressPhone;

    @ViewInject(R.id.address_detail)
    private TextView addressDetail;

    @ViewInject(R.id.name_layout)
    private View nameLayout;

    @ViewInject(R.id.reply_layout)
    private View replyLayout;

    @ViewInject(R.id.reply_content)
    private ListenerKeyBackEditText replyContent;

    @ViewInject(R.id.invoice_layout)
    private View invoiceLayout;

    @ViewInject(R.id.taitou)
    private EditText invoiceTitle;

    @ViewInject(R.id.shuihao)
    private EditText taxNumber;

    @ViewInject(R.id.email)
    private EditText emailInput;

    @ViewInject(R.id.fav_list)
    private RecyclerView favList;

    private User user = null;
    private DbUtils dbUtils;
    /**
     * A value of -1 means no address is chosen. The default-address reply or the address picker
     * result replaces it, and cartSave refuses to submit while it is still -1.
     */
    private int addressId = -1;

    /**
     * Holds the last confirmed note. Only reply() updates it, so text typed and then dismissed is
     * not kept.
     */
    private String remark = "";
    @ViewInject(R.id.order_note)
    private TextView orderNote;
    /**
     * Stays empty until the invoice form is confirmed. After that it holds "title:number:email".
     */
    private String invoiceInfo = "";


    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private DecimalFormat priceFormat = new DecimalFormat("0.00");


    /**
     * Bound to the main looper, so the network replies can update views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Runs for every message, including the address reply, which was sent without a
            // showLoading call.
            OrderCreateActivity.this.dismissLoading();
            if (msg.what == 200) {
                if (msg.obj instanceof VipAddressListBean) {
                    VipAddressListBean bean = (VipAddressListBean) msg.obj;
                    // A code of 0 means the address list arrived. Any other code shows the
                    // server's message.
                    if (bean.getCode() == 0) {
                        if (bean.getData().size() == 0) {
                            nameLayout.setVisibility(View.GONE);
                            addressDetail.setText("暂无地址,点击添加地址");
                        } else {
                            // Shows the placeholder first and replaces it only when an entry has
                            // isdefault == 1. The first such entry wins, and if none matches,
                            // addressId stays -1.
                            nameLayout.setVisibility(View.GONE);
                            addressDetail.setText("暂无地址,点击添加地址");
                            for (VipAddressListBean.DataBean dataBean : bean.getData()) {
                                if (dataBean.getIsdefault() == 1) {
                                    nameLayout.setVisibility(View.VISIBLE);
                                    addressName.setText(dataBean.getName());
                                    addressPhone.setText(dataBean.getPhone());
                                    addressDetail.setText(dataBean.getAddress());
                                    addressId = dataBean.getId();
                                    break;
                                }
                            }
                        }
                    } else {
                        showToast(bean.getMsg());
                    }
                    return;
                }
            }
            // The order-creation reply counts as success when its code is > 0. Its msg field
            // carries the trade number passed to OrderDetailActivity.
            if (msg.what == 200) {
                if (msg.obj instanceof VipCommonBean) {
                    VipCommonBean bean = (VipCommonBean) msg.obj;
                    if (bean.getCode() > 0) {
                        showToast("订单生成成功");
                        Intent intent = new Intent(getBaseContext(), OrderDetailActivity.class);
                        intent.putExtra("tradeNo", bean.getMsg());
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(bean.getMsg());
                    }
                    return;
                }
            }
            // Any other message code or payload type falls through to the generic failure toast.
            showToast("操作失败");
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_create_activity);
        ViewUtils.inject(this);
        // The "dataBean" extra must be present, because initData reads its data list without a
        // null check.
        orderPreCreateBean = (VipOrderPreCreateBean) getIntent().getSerializableExtra("dataBean");
        initData();
        initAnimations();
    }

    private void initData() {
        try {
            // daoConfig comes from the base activity. If the database throws, user stays null,
            // which the address request just below still dereferences.
            dbUtils = DbUtils.create(daoConfig);
            this.user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A back press while the note field has focus closes the note panel. If the panel is
        // hidden, the key is left to normal handling.
        replyContent.setListener(new ListenerKeyBackEditText.OnKeyBackListener() {
            @Override
            public boolean onKeyBack(int keyCode, KeyEvent event) {
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    hideReplyLayout();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Tapping the panel's own background area closes the note panel.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    hideReplyLayout();
                }
            }
        });
        favList.setLayoutManager(new LinearLayoutManager(OrderCreateActivity.this.getBaseContext()));
        adapter = new OrderCreateAdapter(OrderCreateActivity.this, orderPreCreateBean.getData());
        adapter.setListener(OrderCreateActivity.this);
        favList.setAdapter(adapter);
        // Refreshes the list again 200 ms after it is attached, running on the handler's main
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 200);
        // Computes the first total before any item is changed.
        onItemsChanged(orderPreCreateBean.getData());
        VipApi.getAddressList(user.getUserid(), handler);
    }


    /**
     * Each animation moves the view by a whole multiple of its own height: in from one height
     * below, or out to one height below, over 300 ms.
     */
    private void initAnimations() {
        // Create slide in animation (from bottom to top)
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(300);

        // Create slide out animation (from top to bottom)
        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        slideOutAnimation.setDuration(300);
    }

    /**
     * Refills the field from the saved remark, so edits closed without confirming are discarded.
     */
    private void showReplyLayout() {
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(slideInAnimation);
        replyContent.setText(remark);
    }

    private void showInvoiceLayout() {
        invoiceLayout.setVisibility(View.VISIBLE);
        invoiceLayout.startAnimation(slideInAnimation);
    }

    private void hideReplyLayout() {
        // The view is hidden first, so the slide-out plays on a view that is already gone.
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(slideOutAnimation);
        hideKeyboard(replyContent);
    }

    private void hideInvoiceLayout() {
        invoiceLayout.setVisibility(View.GONE);
        invoiceLayout.startAnimation(slideOutAnimation);
        hideKeyboard(invoiceTitle);
    }

    @Override
    public void onItemDelete(VipOrderPreCreateBean.Data item) {
        new AlertDialog.Builder(this)
                .setTitle("删除")
                .setMessage("确认删除?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Removes the item from the bean's list, which cartSave submits, and from
                        // the adapter, which is displayed. If the last item is deleted, the screen
                        // closes.
                        orderPreCreateBean.getData().remove(item);
                        adapter.removeItem(item);
                        if (orderPreCreateBean.getData().size() == 0) {
                            finish();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @OnClick(R.id.address_layout)
    public void addressLayout(View view) {
        Intent intent = new Intent(OrderCreateActivity.this, MyAddressListActivity.class);
        intent.putExtra("choose", true);
        // The request code 2002 must match the one checked in onActivityResult. The "choose" extra
        // asks the list to return a picked address.
        startActivityForResult(intent, 2002);
    }

    @OnClick(R.id.back)
    public void back(View v) {
        finish();
    }

    @OnClick(R.id.cart_save)
    public void cartSave(View v) {
        // The address check comes first, so the item check below only runs once an address exists.
        if (addressId == -1) {
            showToast("您还没有添加地址");
            return;
        }
        if (orderPreCreateBean == null || orderPreCreateBean.getData().size() == 0) {
            return;
        }
        // Items are sent as "id:num" pairs separated by '|'
        String ids = "";
        for (VipOrderPreCreateBean.Data data : orderPreCreateBean.getData()) {
            ids = ids + data.getId() + ":" + data.getNum() + "|";
        }
        ids = ids.substring(0, ids.length() - 1);
        showLoading();
        VipApi.createOrder(user.getUserid(), addressId, invoiceInfo, remark, ids, handler);
    }

    @OnClick(R.id.order_note)
    public void note(View view) {
        showReplyLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a cancelled pick. On success the returned address replaces the default and
        // becomes the one submitted.
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            Intent intent = data;
            MyAddressListBean.DataBean addrData = (MyAddressListBean.DataBean) intent.getSerializableExtra("data");
            nameLayout.setVisibility(View.VISIBLE);
            addressName.setText(addrData.getName());
            addressPhone.setText(addrData.getPhone());
            addressDetail.setText(addrData.getAddress());
            addressId = addrData.getId();
        }
    }

    @OnClick(R.id.reply)
    private void reply(View view) {
        // Confirms the note. The label falls back to its default text when the note is empty.
        remark = replyContent.getEditableText().toString();
        orderNote.setText(TextUtils.isEmpty(remark) ? "订单留言" : remark);
        hideReplyLayout();
    }

    @Override
    public void onItemsChanged(List<VipOrderPreCreateBean.Data> favItemList) {
        // Sums price × num over items whose status is not -1, in the price's smallest unit, then
        // divides by 100 for display. For example, price 1299 × num 2 gives 2598, shown as
        // "25.98". The count shown is the full list size.
        int totalPrice = 0;
        for (VipOrderPreCreateBean.Data data : favItemList) {
            if (data.getStatus() == -1) {
                continue;
            }
            totalPrice += data.getPrice() * data.getNum();
        }
        orderDetail.setText("已选" + favItemList.size() + "件,合计:" + priceFormat.format(((double) totalPrice) / 100d) + "元");
    }

    @OnClick(R.id.invoice)
    public void invoice(View v) {
        showInvoiceLayout();
    }

    @OnClick(R.id.invoice_confirm)
    public void invoiceSave(View v) {
        String title = invoiceTitle.getEditableText().toString();
        String number = taxNumber.getEditableText().toString();
        String email = emailInput.getEditableText().toString();
        // All three invoice fields are required. If any is empty, the panel stays open and
        // invoiceInfo keeps its earlier value.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(number) || TextUtils.isEmpty(email)) {
            showToast("请输入完整发票信息");
        } else {
            invoiceInfo = title + ":" + number + ":" + email;
            hideInvoiceLayout();
        }
    }

    @OnClick(R.id.invoice_close)
    public void invoiceClose(View v) {
        hideInvoiceLayout();
    }

    @OnClick(R.id.kefu)
    public void kefu(View view) {
        startActivity(new Intent(OrderCreateActivity.this, BeldevoVipKefuActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. It closes the note panel first, then the invoice
        // panel, and only then the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (replyLayout.getVisibility() == View.VISIBLE) {
                hideReplyLayout();
                return true;
            } else if (invoiceLayout.getVisibility() == View.VISIBLE) {
                hideInvoiceLayout();
                return true;
            } else {
                back(null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
