/*
 * Covers invoicing from the paid-order list. The test ticks two paid orders, checks their total,
 * then fills the invoice form until the server stores the invoice text on both orders. The invoice
 * screen is built from the intent the manager starts, so the chosen ids reach it only through the
 * orderids extra.
 */
package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;
import com.google.gson.JsonArray;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Lists;

public class InvoiceManagerActivityTest extends VipScreenTest {

    @Before
    public void setUp() throws Exception {
        VipTests.logIn("100001", "林小零");
    }

    @Test
    public void invoicesTheChosenPaidOrders() {
        InvoiceManagerActivity manager = Robolectric.buildActivity(InvoiceManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.fav_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2); // the paid orders; the unpaid one is not offered
        VipTests.row(manager, list, 0).findViewById(R.id.gou).performClick();
        // Moves the clock on by a second so the next tick is not dropped as a fast click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VipTests.row(manager, list, 1).findViewById(R.id.gou).performClick();
        // The total covers both ticked orders, and the whole text is compared, so any change in
        // its format breaks the test.
        assertEquals("已选2件,合计:179.50元", ((TextView) manager.findViewById(R.id.cart_detail)).getText().toString());
        manager.findViewById(R.id.go_invoice).performClick();
        Intent opt = shadowOf(manager).getNextStartedActivity();
        String ids = opt.getStringExtra("orderids");
        // The ids are joined with commas, so two parts mean both ticked orders were sent.
        assertEquals(2, ids.split(",").length);

        InvoiceOptActivity invoice = Robolectric.buildActivity(InvoiceOptActivity.class, opt).setup().get();
        invoice.findViewById(R.id.invoice_save).performClick();
        // This first save has empty fields and is refused before any request, so the toast is read
        // at once without waiting.
        assertEquals("请输入完整发票信息", ShadowToast.getTextOfLatestToast());
        ((EditText) invoice.findViewById(R.id.taitou)).setText("示例公司");
        ((EditText) invoice.findViewById(R.id.shuihao)).setText("91310000");
        ((EditText) invoice.findViewById(R.id.email)).setText("a@b.example");
        invoice.findViewById(R.id.invoice_save).performClick();
        waitFor(invoice::isFinishing);
        assertEquals("开票成功", ShadowToast.getTextOfLatestToast());
        JsonArray orders = vipList("orders");
        // The server stores the three form fields joined with colons on each chosen order, here
        // the orders with ids 22 and 23.
        assertEquals("示例公司:91310000:a@b.example", Lists.text(Lists.find(orders, "id", "22"), "invoice"));
        assertEquals("示例公司:91310000:a@b.example", Lists.text(Lists.find(orders, "id", "23"), "invoice"));
    }
}
