/*
 * Tests the cart screen against the stored user's server cart: totals for ticked items, checkout
 * to order creation, and deleting one item by long press and then the rest through select-all.
 * open builds the screen and waits for the expected item count, tick moves the clock on before
 * each tap, and confirm presses the positive button of the latest alert. serverCart reads the same
 * array the screen changes, so deletions are checked on the server.
 */
package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;
import com.beldevo.client.vip.http.bean.VipOrderPreCreateBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


public class MyCartItemActivityTest extends VipScreenTest {

    /**
     * Set by open and used by tick, so each test must call open before ticking.
     */
    private MyCartItemActivity cart;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        VipTests.logIn("100001", "林小零");
    }

    private void open(int items) {
        cart = Robolectric.buildActivity(MyCartItemActivity.class).setup().get();
        list = cart.findViewById(R.id.fav_list);
        waitFor(() -> list.getAdapter().getItemCount() == items);
    }

    private void tick(int position) {
        // a second selection within 500 ms is dropped as a fast click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VipTests.row(cart, list, position).findViewById(R.id.gou).performClick();
    }

    /**
     * Works only after an alert has been shown, which here is each delete confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private JsonArray serverCart() {
        return server.area("vip").getAsJsonObject("carts").getAsJsonArray("100001");
    }

    @Test
    public void totalsSelectedItemsInCentsAndChecksOut() {
        open(2);
        TextView detail = cart.findViewById(R.id.cart_detail);
        tick(0);
        assertEquals("已选1件,合计:79.80元", detail.getText().toString()); // 2 x 39.90
        tick(1);
        assertEquals("已选2件,合计:129.70元", detail.getText().toString()); // + 1 x 49.90

        // Checkout sends both ticked items to order creation in one bean, so the bean's data has
        // size 2.
        cart.findViewById(R.id.cart_save).performClick();
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent create = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderCreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(2, ((VipOrderPreCreateBean) create.getSerializableExtra("dataBean")).getData().size());
    }

    @Test
    public void deletesOneThenSeveral() {
        // A third item, pid 5 with quantity 1, is added to the server cart before the screen
        // opens, so the list starts with 3 rows.
        serverCart().add(JsonParser.parseString("{\"pid\":5,\"pnum\":1}"));
        open(3);
        // A long press only asks for confirmation. The row leaves the list and the server only
        // after confirm.
        VipTests.row(cart, list, 0).performLongClick();
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, serverCart().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cart.findViewById(R.id.all).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tick(0); // a selection change hands the selection to the screen
        // The first tick unticks row 0 after select-all, and this second tick ticks it again, so
        // every remaining item is selected when delete is pressed.
        tick(0);
        cart.findViewById(R.id.delete).performClick();
        confirm();
        // An empty list shows no_fav, and the server cart is then empty too.
        waitFor(() -> cart.findViewById(R.id.no_fav).getVisibility() == View.VISIBLE);
        assertEquals(0, serverCart().size());
    }
}
