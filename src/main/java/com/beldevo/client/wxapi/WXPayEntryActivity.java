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
 * The activity WeChat calls back after a payment (<package>.wxapi.WXPayEntryActivity). It passes the
 * result on as the ordered broadcast "com.beldevo.im.wxapi.payresult" with "result" 1 (paid) or 0,
 * which the tip and purchase screens receive.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String ACTION_PAY_RESULT = "com.beldevo.im.wxapi.payresult";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(ACTION_PAY_RESULT);
            intent.setPackage(getPackageName());
            intent.putExtra("result", resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0);
            sendOrderedBroadcast(intent, null);
        }
        finish();
    }
}
