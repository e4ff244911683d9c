/*
 * Drives the order-creation screen end to end under Robolectric against the in-process server. It
 * opens the screen with a pre-create result, swaps the default address through the address-list
 * result path, fills the note and invoice entries, and submits. It then reads back the order the
 * server stored, found by the trade number carried to the detail screen.
 */
package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.util.ClickUtils;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.MyAddressListBean;
import com.beldevo.client.revision2020.activity.MyAddressListActivity;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;
import com.beldevo.client.vip.http.bean.VipOrderPreCreateBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Lists;

public class OrderCreateActivityTest extends VipScreenTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every request the screen sends goes out as a logged-in user.
        VipTests.logIn("100001", "林小零");
    }

    @Test
    public void createsTheOrderWithChosenAddressNoteAndInvoice() {
        // what VIP_Order_PreCreate answers for "4:2" (2 x 54.90)
        VipOrderPreCreateBean pre = new Gson().fromJson("{\"Code\":0,\"Data\":[{\"id\":4,\"title\":\"供应链管理\","
                + "\"price\":5490,\"num\":2,\"cover\":\"\",\"status\":1}]}", VipOrderPreCreateBean.class);
        // The parsed pre-create bean travels in the "dataBean" extra, which the screen reads its
        // chosen items from.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderCreateActivity.class).putExtra("dataBean", pre);
        ClickUtils.isFastClick(); // the tap that opened the screen
        OrderCreateActivity create = Robolectric.buildActivity(OrderCreateActivity.class, start).setup().get();
        TextView address = create.findViewById(R.id.address_detail);
        // The default address arrives asynchronously, so the test waits for it before clicking
        // anything that could race the load.
        waitFor(() -> "北京市朝阳区建国路2号".contentEquals(address.getText())); // the default address
        // Price 5490 in cents times num 2 gives 10980, shown as 109.80; the count shows 1 because
        // one item line was chosen, not its quantity 2.
        assertEquals("已选1件,合计:109.80元", ((TextView) create.findViewById(R.id.order_detail)).getText().toString());

        create.findViewById(R.id.address_layout).performClick();
        // Taking the queued intent here, and handing that same intent to receiveResult, routes the
        // fake result to the screen's own request.
        Intent choose = shadowOf(create).getNextStartedActivity();
        assertEquals(MyAddressListActivity.class.getName(), choose.getComponent().getClassName());
        MyAddressListBean.DataBean other = new MyAddressListBean.DataBean();
        other.setId(11);
        other.setName("林小零");
        other.setPhone("13800000001");
        other.setAddress("上海市黄浦区南京东路1号");
        shadowOf(create).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("data", other));
        // The label updates straight from the result, so unlike the default address no wait is
        // needed.
        assertEquals("上海市黄浦区南京东路1号", address.getText().toString());

        create.findViewById(R.id.order_note).performClick();
        ((EditText) create.findViewById(R.id.reply_content)).setText("工作日送货");
        // order_note opens the note entry and reply commits it; invoice and invoice_confirm do the
        // same for the three invoice fields.
        create.findViewById(R.id.reply).performClick();
        create.findViewById(R.id.invoice).performClick();
        ((EditText) create.findViewById(R.id.taitou)).setText("示例公司");
        ((EditText) create.findViewById(R.id.shuihao)).setText("91310000");
        ((EditText) create.findViewById(R.id.email)).setText("a@b.example");
        create.findViewById(R.id.invoice_confirm).performClick();

        create.findViewById(R.id.cart_save).performClick();
        // Submitting goes through the server, so the test polls with peek, which leaves the intent
        // queued for the next line to take.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent detail = shadowOf(create).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen's tradeNo extra is the only link to the new order, so it is the key
        // for the lookup in the server's orders list.
        JsonObject order = Lists.find(vipList("orders"), "tradeno",
                detail.getStringExtra("tradeNo"));
        assertEquals(11, Lists.number(order, "addressid", 0));
        assertEquals("工作日送货", Lists.text(order, "note"));
        // The invoice is stored as title, tax number and email joined with colons.
        assertEquals("示例公司:91310000:a@b.example", Lists.text(order, "invoice"));
        // Matches the 5490 x 2 total shown before submitting.
        assertEquals(10980, Lists.number(order, "fee", 0));
        // A new order starts at status 0, the same value the detail test keeps for an order that
        // stays unpaid.
        assertEquals(0, Lists.number(order, "status", -1));
    }
}
