/*
 * Shows the customer-service screen. Its button asks the installed WeChat to open a
 * customer-service chat when WeChat reports a new enough API level, and otherwise shows a toast.
 * Going back closes the screen with a slide animation. The class also has a helper that renders
 * any laid-out view into an ARGB bitmap.
 */
package com.beldevo.client.vip.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BeldevoVipKefuActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beldevo_vip_kefu_activity);
        ViewUtils.inject(this);
    }

    @OnClick(R.id.back)
    public void back(View view) {
        this.finish();
        // Called right after finish, this replaces the default exit animation: the previous screen
        // slides in from the left while this one slides out to the right.
        this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @OnClick(R.id.go_wechat)
    public void goWechat(View view) {
        // The API object is created on each tap and not kept.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // minimum WeChat version that supports the customer service chat
        if (api.getWXAppSupportAPI() >= 671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            api.sendReq(req);
        } else {
            // With an older WeChat nothing is sent to it; only the toast appears.
            showToast("当前微信版本不支持此功能");
        }
    }

    private Bitmap captureView(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out. A width
        // or height of zero makes createBitmap throw IllegalArgumentException.
        Bitmap bitmapMerged = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapMerged);
        // draw renders the view and its children into the canvas, and therefore into the returned
        // bitmap.
        view.draw(canvas);
        return bitmapMerged;
    }
}
