/*
 * Lets the signed-in user pay for a VIP order, named by the tradeNo intent extra, through either
 * WeChat Pay or Alipay. The pay click asks VipApi to create an order and hands over the shared
 * main-thread handler. That handler branches on the reply bean type: an Alipay order string goes
 * to startAliPay, which runs the SDK on a worker thread, and WeChat parameters go to
 * sendWxPayRequest. Alipay outcomes come back through handler.post and WeChat outcomes through a
 * broadcast caught by WXPayEntryReceiver; on success both request the notice count, whose reply
 * stores the new VIP fields and closes the screen. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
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

import com.alipay.sdk.app.PayTask;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.vip.http.bean.NoticeCountBean;
import com.beldevo.client.vip.http.bean.VipOrderCreateAliPayBean;
import com.beldevo.client.vip.http.bean.VipOrderCreatePayBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.api.VipApi;
import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class BeldevoVipPayActivity extends BaseBDMDActivity {

    @ViewInject(R.id.user_head)
    private CircularImageView userHead;
    @ViewInject(R.id.user_text)
    private TextView userText;

    @ViewInject(R.id.pay)
    private RadioGroup payGroup;
    private DbUtils dbUtils;
    /**
     * First User row from the local database, read in initUserInfo and left null if that query
     * throws; its userid goes with every VipApi request made here, and the notice-count reply
     * updates it in place.
     */
    private User user = null;
    private WXPayEntryReceiver wxPayReceiver;
    /**
     * Order number from the launching intent's tradeNo extra; both order-creation calls send it
     * unchanged.
     */
    private String tradeNo;
    /**
     * Bound to the main looper so that replies and the Alipay result Runnable touch views on the
     * UI thread; handleMessage picks a branch by the class of msg.obj, and any message whose what
     * is not 200 or whose obj matches no branch shows the generic failure toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each reply ends the spinner shown before its request, so it is dismissed before any
            // branch runs.
            dismissLoading();
            if (200 == msg.what && msg.obj instanceof VipOrderCreateAliPayBean) {
                VipOrderCreateAliPayBean dataBean = (VipOrderCreateAliPayBean)msg.obj;
                Log.i("info2","VipOrderCreateAliPayBean="+dataBean.toString());
                // For this bean, code 1 means success and the msg field carries the order string
                // passed to the Alipay SDK; otherwise msg holds the error text shown to the user.
                if (dataBean.getCode() == 1) {
                    startAliPay(dataBean.getMsg());
                } else {
                    showToast(dataBean.getMsg());
                }
            } else if (200 == msg.what && msg.obj instanceof VipOrderCreatePayBean) {
                VipOrderCreatePayBean dataBean = (VipOrderCreatePayBean)msg.obj;
                if (dataBean.getCode() == 1) {
                    startWxPay(BeldevoVipPayActivity.this, dataBean.getEntityObject());
                } else {
                    showToast(dataBean.getMsg());
                }
            } else if (200 == msg.what && msg.obj instanceof NoticeCountBean) {
                NoticeCountBean bean = (NoticeCountBean) msg.obj;
                // Unlike the two order beans, the notice-count reply signals success with code 0.
                if (bean.getCode() == 0) {
                    // Only a utype of 10 with a non-empty time is taken as a valid membership;
                    // anything else leaves the stored user untouched.
                    if (bean.getEntityObject().getUtype() == 10 && !TextUtils.isEmpty(bean.getEntityObject().getTime())) {
                        try {
                            user.setVipTime(bean.getEntityObject().getTime());
                            user.setExpireMin(bean.getEntityObject().getExpireMin());
                            user.setActiveMsg(bean.getEntityObject().getActiveMsg());
                            // Writes only the three VIP columns through the shared
                            // AppGlobals.dbUtils, and the event lets other screens reload the
                            // user; a DbException is printed and the event is skipped.
                            AppGlobals.dbUtils.update(user, "vipTime", "expireMin", "activeMsg");
                            EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_INFO_CHANGED));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast("未获取到会员信息");
                    }
                    // Reached for any code-0 reply, so the screen closes even when no membership
                    // data came back.
                    finish();
                } else {
                    showToast(bean.getMsg());
                }
            } else {
                showToast("操作失败");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beldevo_vip_pay_activity);
        ViewUtils.inject(this);
        initUserInfo();
        registerWxReceiver();
    }

    private void initUserInfo() {
        tradeNo = getIntent().getStringExtra("tradeNo");
        try {
            dbUtils = DbUtils.create(daoConfig);
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        userText.setText(user.getNetname());

        ImageLoader loader = ImageLoader.getInstance();//实例化获取对象
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60) // 设置图片在加载期间显示1图片
                .showImageForEmptyUri(R.drawable.default_80_60) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_80_60) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
        loader.displayImage(user.getMyface(), userHead, option);
    }

    private void registerWxReceiver() {
        //微信支付
        wxPayReceiver = new WXPayEntryReceiver();
        // Must match the action of the broadcast that reports WeChat payment results; this
        // registration is undone by unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter("com.beldevo.im.wxapi.payresult");
        // Not exported on API 33+, so only broadcasts from inside this app reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(wxPayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxPayReceiver, filter);
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.pay_save)
    public void pay(View view) {
        // Only the WeChat radio selects WeChat Pay; any other checked id, including -1 when
        // nothing is checked, falls through to Alipay.
        if(payGroup.getCheckedRadioButtonId() == R.id.weixinpay){
            showLoading();
            VipApi.createPayOrder(user.getUserid(),tradeNo, handler);
        }else{
            showLoading();
            VipApi.createAliPayOrder(user.getUserid(),tradeNo, handler);
        }
    }

    /**
     * Static entry point used from the anonymous handler; it forwards to the instance method that
     * builds the WeChat request.
     */
    private static void startWxPay(BeldevoVipPayActivity activity, VipOrderCreatePayBean.EntityObject payBean) {
        activity.sendWxPayRequest(payBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wxPayReceiver);
    }

    /**
     * Wraps the map returned by PayTask.payV2 and keeps the three keys the status check reads.
     */
    public class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(Map<String, String> rawResult) {
            // A null map leaves all three fields null, so the status check in startAliPay treats
            // it as a failure.
            if (rawResult == null) {
                return;
            }

            // Keys other than resultStatus, result and memo are ignored.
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

    public void startAliPay(final String orderInfo) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user finishes the Alipay flow, which is why this runs on
                // its own thread and not on the UI thread.
                PayTask alipay = new PayTask(BeldevoVipPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();

                // Switches back to the main looper before showing toasts; a Runnable posted this
                // way bypasses handleMessage and its dismissLoading.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            showToast("支付成功");
                            showLoading();
                            // Refreshes the membership from the server; the reply lands in the
                            // NoticeCountBean branch, which saves the VIP fields and finishes the
                            // activity.
                            VipApi.getNoticeCount(user.getUserid(), handler);
                        } else {
                            showToast("支付失败");
                        }
                    }
                });
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void sendWxPayRequest(VipOrderCreatePayBean.EntityObject dataBean) {
        // A fresh API object is created and registered for each payment; the appId set on the
        // request below must be the one registered here.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this,null); //初始化微信api
        iwxapi.registerApp("YOUR_WX_APP_ID"); //注册appid
        PayReq request = new PayReq();
        request.appId = "YOUR_WX_APP_ID";
        request.partnerId = "YOUR_WX_PARTNER_ID";
        // prepayId, nonceStr, timeStamp and the signature all come from the server's order reply;
        // only packageValue is fixed, as the WeChat SDK expects the literal Sign=WXPay for app
        // payments.
        request.prepayId = dataBean.getPrepayId();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = dataBean.getNonceStr();
        request.timeStamp = dataBean.getTimeStamp();
        request.sign = dataBean.getPaySign();
        // The outcome does not return here; it arrives later as a broadcast that
        // WXPayEntryReceiver handles.
        iwxapi.sendReq(request);
    }

    /**
     * Non-static inner class so that onReceive can reach the activity's user, handler and toast
     * helpers.
     */
    public class WXPayEntryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result extra reads as 0, so only an explicit 1 counts as success; success
            // then triggers the same notice-count refresh as the Alipay path.
            int result = intent.getIntExtra("result", 0);
            if (result == 1) {
                showToast("支付成功");
                showLoading();
                VipApi.getNoticeCount(user.getUserid(), handler);
            } else {
                showToast("支付失败");
            }
            abortBroadcast();
        }
    }

}
