package com.beldevo.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat opens with the answer to a payment request. It passes the answer on as the
 * ordered broadcast "com.beldevo.im.wxapi.payresult" that the pay screens listen for: extra
 * "result" 1 when WeChat reports the payment done (errCode 0), otherwise 0. A done payment is also
 * broadcast as "com.beldevo.im.wxapi.paysuccess", which the older tip panels close on.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created without an app id; this screen only uses it to hand intents to the handler
        // below.
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() on the latest reply when the existing instance receives a new one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent result = new Intent("com.beldevo.im.wxapi.payresult");
            // Limits the broadcast to receivers in this app's own package.
            result.setPackage(getPackageName());
            result.putExtra("result", resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0);
            // Sent for every payment reply, failed or cancelled ones too, so listeners always
            // learn the outcome.
            sendOrderedBroadcast(result, null);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent success = new Intent("com.beldevo.im.wxapi.paysuccess");
                success.setPackage(getPackageName());
                sendOrderedBroadcast(success, null);
            }
        }
        // Every response closes this screen, payment or not. A request arriving through onReq
        // leaves it open.
        finish();
    }
}
