/*
 * Tests the order list's tabs: the unpaid count, paging, the shipped tab, and cancelling an unpaid
 * order. Before the screen opens, the test adds ten copies of the first order to the server list,
 * so the first page is full and a second page loads on scroll.
 */
package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.Lists;

public class OrderManagerActivityTest extends VipScreenTest {

    @Before
    public void setUp() throws Exception {
        VipTests.logIn("100001", "林小零");
    }

    @Test
    public void countsTabsPagesOpensAndCancels() {
        JsonArray orders = vipList("orders");
        for (int i = 0; i < 10; i++) { // ten more unpaid orders: 13 in all, two pages
            JsonObject copy = orders.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("id", 100 + i);
            // Each copy needs its own id and trade number: ids 100 to 109 and trade numbers T100
            // to T109.
            copy.addProperty("tradeno", "T" + (100 + i));
            orders.add(copy);
        }
        OrderManagerActivity manager = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.fav_list);
        TextView unpaid = manager.findViewById(R.id.order_pay_num);
        // The unpaid badge reads 11, which is the first order plus its ten copies, while the first
        // page shows 10 of the 13 orders.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && "11".contentEquals(unpaid.getText()));
        VipTests.scrollToEnd(manager, list);
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        manager.findViewById(R.id.order_shipped).performClick();
        // The shipped tab holds one order, and the detail intent carries that order's trade
        // number.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        VipTests.row(manager, list, 0).performClick();
        Intent detail = shadowOf(manager).getNextStartedActivity();
        assertEquals("T2026112000022", detail.getStringExtra("tradeNo"));

        manager.findViewById(R.id.order_pay).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // On the unpaid tab row 0 is T109, the newest copy. Cancelling it drops the badge from 11
        // to 10 and sets that order's status to 2.
        VipTests.row(manager, list, 0).findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> "10".contentEquals(unpaid.getText()));
        assertEquals(2, Lists.number(Lists.find(orders, "tradeno", "T109"), "status", -1)); // newest first
    }
}
