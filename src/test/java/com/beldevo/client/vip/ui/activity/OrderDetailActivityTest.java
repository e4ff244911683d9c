/*
 * Checks the order detail screen against orders held by the in-process server. For an unpaid order
 * it covers the countdown, an address change, failed payments and cancelling. It also checks that
 * no countdown begins when the screen is destroyed before its detail arrives, and that a shipped
 * order hides the pay button. Each test logs in, opens the screen by trade number, waits for the
 * asynchronous detail, then reads the server's stored order to confirm what each action changed.
 */
package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.MyAddressListBean;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Lists;

public class OrderDetailActivityTest extends VipScreenTest {

    /**
     * Trade number of an order the server holds as unpaid; the first test changes its address and
     * ends by cancelling it.
     */
    private static final String UNPAID = "T2026120100021";

    @Before
    public void setUp() throws Exception {
        VipTests.logIn("100001", "林小零");
    }

    /**
     * Returns only once order_state has text, the sign that the server's detail reached the
     * screen, so callers can read fields without waiting again.
     */
    private OrderDetailActivity open(String tradeNo) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("tradeNo", tradeNo);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, start).setup().get();
        TextView state = detail.findViewById(R.id.order_state);
        waitFor(() -> state.getText().length() > 0);
        return detail;
    }

    @Test
    public void unpaidOrderCountsDownChangesAddressStaysUnpaidAndCancels() {
        OrderDetailActivity detail = open(UNPAID);
        assertEquals("未支付", ((TextView) detail.findViewById(R.id.order_state)).getText().toString());
        assertEquals("共1件,合计:44.90元", ((TextView) detail.findViewById(R.id.order_detail)).getText().toString());
        TextView left = detail.findViewById(R.id.last_time);
        String before = left.getText().toString();
        // Advancing the main looper clock by 1100 ms, just past one second, lets a countdown tick
        // fire; the wait then covers the text update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> !before.contentEquals(left.getText())); // the countdown ticks

        MyAddressListBean.DataBean other = new MyAddressListBean.DataBean();
        other.setId(12);
        other.setName("林小零");
        other.setPhone("13800000001");
        other.setAddress("北京市朝阳区建国路2号");
        detail.findViewById(R.id.address_layout).performClick();
        // The queued address-list intent is answered as the result; for an existing order the
        // screen sends the change to the server, confirmed by the toast and the stored addressid
        // 12.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", other));
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, Lists.number(order(UNPAID), "addressid", 0));

        // Alipay (the stand-in answers unpaid), then WeChat (no WeChat app): still unpaid
        ((RadioButton) ((RadioGroup) detail.findViewById(R.id.order_pay)).getChildAt(1)).setChecked(true);
        // Picking by child index relies on the option order inside the order_pay group.
        detail.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioGroup) detail.findViewById(R.id.order_pay)).check(R.id.weixinpay);
        detail.findViewById(R.id.btn_pay).performClick();
        // WeChat gives no toast to wait on, so the looper runs for a second of clock time before
        // checking that status is still 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, Lists.number(order(UNPAID), "status", -1));

        detail.findViewById(R.id.btn_cancel).performClick();
        // The screen finishes only after cancelling, so waiting on isFinishing orders the status
        // check after the server's change to 2.
        waitFor(detail::isFinishing);
        assertEquals(2, Lists.number(order(UNPAID), "status", -1));
    }

    @Test
    public void anUnpaidOrderLeftBeforeItsDetailComesStartsNoCountdown() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("tradeNo", UNPAID);
        ActivityController<OrderDetailActivity> controller;
        synchronized (server.state()) { // the server answers once the screen is gone
            // Holding the server state monitor blocks its reply while setup, pause, stop and
            // destroy all run, so the late-answer case is certain rather than timing-dependent.
            controller = Robolectric.buildActivity(OrderDetailActivity.class, start).setup().pause().stop().destroy();
        }
        TextView left = controller.get().findViewById(R.id.last_time);
        // The late reply still fills last_time, so the starting text is captured only after it
        // appears.
        waitFor(() -> left.getText().length() > 0);
        String shown = left.getText().toString();
        long end = System.currentTimeMillis() + 1500; // the countdown would tick after 1 s
        // Idling the main looper over 1.5 s of real time gives any posts from a running countdown
        // the chance to reach last_time before the check.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unchanged text shows that no countdown started for the destroyed screen.
        assertEquals(shown, left.getText().toString());
    }

    @Test
    public void shippedOrderShowsItsStateOnly() {
        // An order the server holds as shipped.
        OrderDetailActivity detail = open("T2026112000022");
        assertEquals("已发货", ((TextView) detail.findViewById(R.id.order_state)).getText().toString());
        // The pay button is hidden for a shipped order, while the address line still shows the
        // stored address.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_pay).getVisibility());
        assertTrue(((TextView) detail.findViewById(R.id.order_address)).getText().toString().contains("建国路2号"));
    }
}
