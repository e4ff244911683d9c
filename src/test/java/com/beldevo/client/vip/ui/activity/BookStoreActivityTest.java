/*
 * Tests the book store list against the test server. It covers paging, adding to the cart, buying
 * one item at once, and an add-to-cart tap made before login that completes once a login event
 * arrives. cart reads a user's cart array from the server's vip area, so the assertions check what
 * the screen sent, not only what it shows.
 */
package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.event.IdNamePair;

import com.beldevo.client.R;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;
import com.beldevo.client.vip.http.bean.VipOrderPreCreateBean;
import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


public class BookStoreActivityTest extends VipScreenTest {

    private JsonArray cart(String userid) {
        return server.area("vip").getAsJsonObject("carts").getAsJsonArray(userid);
    }

    @Test
    public void pagesBuysAndFillsTheCart() throws Exception {
        VipTests.logIn("100001", "林小零");
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        RecyclerView list = store.findViewById(R.id.content_list);
        waitFor(() -> list.getAdapter().getItemCount() == 11); // banner + a page of 10
        // scrollToEnd lays the screen out before and after the scroll, so the list has bound rows
        // to scroll past; reaching the end is what loads the second page.
        VipTests.scrollToEnd(store, list);
        waitFor(() -> list.getAdapter().getItemCount() == 13); // + the last 2

        // After this add, the badge and the server cart both read 3, which shows the badge follows
        // the server's count.
        VipTests.row(store, list, 2).findViewById(R.id.put_car).performClick();
        TextView badge = store.findViewById(R.id.shopping_num);
        waitFor(() -> "3".contentEquals(badge.getText()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, cart("100001").size());

        // go_buy skips the cart. The order-create intent carries a one-item bean with id 1 and
        // quantity 1, taken from row 1.
        VipTests.row(store, list, 1).findViewById(R.id.go_buy).performClick();
        waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
        Intent create = shadowOf(store).getNextStartedActivity();
        assertEquals(OrderCreateActivity.class.getName(), create.getComponent().getClassName());
        VipOrderPreCreateBean bean = (VipOrderPreCreateBean) create.getSerializableExtra("dataBean");
        assertEquals(1, bean.getData().get(0).getId());
        assertEquals(1, bean.getData().get(0).getNum());
    }

    @Test
    public void addToCartWaitsForLoginAndThenAdds() throws Exception {
        // No user is stored in this test, so the add-to-cart tap opens login, tagged from B004,
        // instead of adding.
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        RecyclerView list = store.findViewById(R.id.content_list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        VipTests.row(store, list, 3).findViewById(R.id.put_car).performClick();
        Intent login = shadowOf(store).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("B004", login.getStringExtra("from"));

        VipTests.logIn("100002", "周小二");
        // Posting USER_LOGGED_IN with the same B004 tag resumes the pending add for the newly
        // stored user. Their first cart entry has pid 3, the product in row 3.
        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_LOGGED_IN, "B004"));
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, cart("100002").get(0).getAsJsonObject().get("pid").getAsInt());
    }
}
