/*
 * Drives a membership purchase from an e-book through the pay screen against the test server. It
 * checks that no payment answer grants membership, whether the payment fails, is cancelled, or is
 * reported as paid by the client: the order keeps status 0 and the stored user row keeps its
 * non-member values. buyMembership is the shared path: it opens the membership screen, taps buy,
 * follows the started pay intent and checks the created order before building the pay screen from
 * that intent. setUp stores a never-member user before each test, and tearDown clears the forced
 * PayTask result so it cannot reach later tests.
 */
package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.base.AppGlobals;

import com.alipay.sdk.app.PayTask;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;
import com.beldevo.client.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Lists;

public class BeldevoVipPayActivityTest extends VipScreenTest {

    @Before
    public void setUp() throws Exception {
        VipTests.logIn("100001", "林小零");
    }

    @After
    public void tearDown() {
        // Clears the result status that aPaidAnswerRereadsTheServerWhichGrantsNothing forces to
        // 9000.
        PayTask.setResultStatusForTests(null);
    }

    /** Buys membership from an e-book (type 99) and returns the pay screen it opens. */
    private BeldevoVipPayActivity buyMembership() {
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), BeldevoVipActivity.class)
                .putExtra("type", "99").putExtra("id", "701");
        BeldevoVipActivity vip = Robolectric.buildActivity(BeldevoVipActivity.class, buy).setup().get();
        TextView go = vip.findViewById(R.id.go_beldevo_vip);
        // The button shows the yearly price of 199. The order below stores it as a fee of 19900,
        // one hundredth units.
        assertEquals("199元/年  开通个人VIP专享会员", go.getText().toString());
        go.performClick();
        // The order is created on the server before the pay screen is started, so the test waits
        // for the started intent instead of reading it at once.
        waitFor(() -> shadowOf(vip).peekNextStartedActivity() != null);
        Intent pay = shadowOf(vip).getNextStartedActivity();
        JsonObject order = order(pay.getStringExtra("tradeNo"));
        assertEquals("99", Lists.text(order, "stype"));
        assertEquals(19900, Lists.number(order, "fee", 0));
        return Robolectric.buildActivity(BeldevoVipPayActivity.class, pay).setup().get();
    }

    @Test
    public void membershipOrderStaysUnpaidWithAlipayAndWechat() throws Exception {
        BeldevoVipPayActivity pay = buyMembership();
        String tradeNo = pay.getIntent().getStringExtra("tradeNo");
        ((RadioButton) ((RadioGroup) pay.findViewById(R.id.pay)).getChildAt(1)).setChecked(true);
        pay.findViewById(R.id.pay_save).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        ((RadioGroup) pay.findViewById(R.id.pay)).check(R.id.weixinpay);
        pay.findViewById(R.id.pay_save).performClick();
        // The WeChat attempt shows a dialog. Once the latest dialog is no longer showing, the
        // attempt has finished and the order can be read.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // -1 is only the default for a missing field, so the check cannot pass by accident. 0 is
        // the unpaid status that every test here expects.
        assertEquals(0, Lists.number(order(tradeNo), "status", -1));
        User user = AppGlobals.dbUtils.findFirst(User.class);
        // -999999 is the expireMin that the two-argument logIn stores, so an unchanged value shows
        // the user row was not rewritten as a member.
        assertEquals(-999999, user.getExpireMin());
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void aPaidAnswerRereadsTheServerWhichGrantsNothing() throws Exception {
        BeldevoVipPayActivity pay = buyMembership();
        // With 9000 forced, the screen rereads membership from the server. The server returns
        // none, so the screen finishes with a toast and utype stays at the 1 stored by logIn.
        PayTask.setResultStatusForTests("9000");
        ((RadioButton) ((RadioGroup) pay.findViewById(R.id.pay)).getChildAt(1)).setChecked(true);
        pay.findViewById(R.id.pay_save).performClick();
        waitFor(pay::isFinishing);
        assertEquals("未获取到会员信息", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppGlobals.dbUtils.findFirst(User.class).getUtype());
    }

    @Test
    public void renewalCreatesAnotherUnpaidOrder() {
        // The renewal screen uses the same stored user. Its buy button creates a fresh order on
        // the server and then starts the pay screen.
        BeldevoVipActiveActivity renew = Robolectric.buildActivity(BeldevoVipActiveActivity.class).setup().get();
        renew.findViewById(R.id.go_beldevo_vip).performClick();
        waitFor(() -> shadowOf(renew).peekNextStartedActivity() != null);
        Intent pay = shadowOf(renew).getNextStartedActivity();
        assertEquals(BeldevoVipPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(0, Lists.number(order(pay.getStringExtra("tradeNo")), "status", -1));
    }

    @Test
    public void aCancelledWechatAnswerReachesThePayScreen() {
        BeldevoVipPayActivity pay = buyMembership();
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // onResp is called on a separately built entry activity. The toast and the unchanged
        // status show that the cancel answer is handed on and changes nothing on the server.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(cancelled);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Lists.number(order(pay.getIntent().getStringExtra("tradeNo")), "status", -1));
    }
}
