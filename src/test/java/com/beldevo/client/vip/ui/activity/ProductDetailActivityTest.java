/*
 * Tests the product detail screen for product 6: the cart button, the customer-service button, and
 * the rush-buy button that hands the product to order creation and closes the screen. A screen
 * started without an id extra closes at once.
 */
package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.beldevo.client.R;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;
import com.beldevo.client.vip.http.bean.VipOrderPreCreateBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public class ProductDetailActivityTest extends VipScreenTest {

    private static ProductDetailActivity open(int id) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(ProductDetailActivity.class, start).setup().get();
    }

    @Test
    public void showsTheProductAddsToCartBuysAndOpensService() throws Exception {
        VipTests.logIn("100001", "林小零");
        ProductDetailActivity detail = open(6);
        TextView badge = detail.findViewById(R.id.shopping_num);
        // The title comes from the server, so the taps wait for it. The badge then shows 3 after
        // the add.
        waitFor(() -> "会员营销".contentEquals(((TextView) detail.findViewById(R.id.title)).getText()));
        detail.findViewById(R.id.vip_product_put_car).performClick();
        waitFor(() -> "3".contentEquals(badge.getText()));

        // The customer-service button starts the chat screen directly, so the started intent is
        // read without waiting.
        detail.findViewById(R.id.vip_product_detail_kefu).performClick();
        assertEquals(BeldevoVipKefuActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.vip_activity_detail_rushbuy).performClick();
        // Rush-buy finishes the detail screen. The next started intent carries a one-item bean for
        // product 6.
        waitFor(detail::isFinishing);
        Intent create = shadowOf(detail).getNextStartedActivity();
        VipOrderPreCreateBean bean = (VipOrderPreCreateBean) create.getSerializableExtra("dataBean");
        assertEquals(6, bean.getData().get(0).getId());
    }

    @Test
    public void noIdClosesTheScreen() {
        // The intent has no extras, so the screen has no id and finishes during setup.
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class).setup().get();
        assertTrue(detail.isFinishing());
    }
}
