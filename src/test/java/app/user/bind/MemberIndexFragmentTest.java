/*
 * Tests the member tab of MainActivity against the VIP test server. It covers the header button's
 * text and the screen it opens for a guest, a non-member and a member due to renew, as well as the
 * product grid, an article row, the cart badge and the login-gated cart. openMemberTab switches to
 * the tab and waits for seven rows. It then lays the list out at a fixed size so view holders
 * exist for findViewHolderForAdapterPosition. Tests log a user in by storing a user row through
 * VipTests and tell the screen through EventBus events.
 */
package app.user.bind;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.news.adapter.VipIndexAdapter;

import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.beldevo.client.revision2020.activity.ArticleDetailActivityTest;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.vip.ui.activity.BeldevoVipActivity;
import com.beldevo.client.vip.ui.activity.BeldevoVipActiveActivity;
import com.beldevo.client.vip.ui.activity.MyCartItemActivity;
import com.beldevo.client.vip.ui.activity.ProductDetailActivity;
import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;


public class MemberIndexFragmentTest extends VipScreenTest {

    /** Opens the member tab and waits for the index: menu, 3 articles, grid title, 2 grid rows. */
    private RecyclerView openMemberTab(MainActivity main) {
        // The tab switch is a fragment transaction; executing pending transactions makes memberTab
        // find the fragment's view straight away.
        main.findViewById(R.id.main_tab_member).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = memberTab(main).findViewById(R.id.content_list);
        // 7 = 1 menu row + 3 article rows + 1 grid title + 2 grid rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
        // Without a measure and layout, the list has no child views and
        // findViewHolderForAdapterPosition returns null; 4000 px tall is enough for all seven
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Returns the member fragment's root view, or fails the test if the tab's fragment is not
     * attached.
     */
    private static View memberTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberIndexFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no member tab");
    }

    private static TextView headerButton(RecyclerView list) {
        // Position 0 is the header row that holds the membership button.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vip_btn);
    }

    @Test
    public void memberHomeOffersMembershipAndOpensProducts() throws Exception {
        // A logged-in user with no membership data, so the header offers to buy a membership.
        VipTests.logIn("100001", "林小零");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openMemberTab(main);

        // Position 5 is the first grid row: 0 is the menu, 1 to 3 are articles, 4 is the grid
        // title.
        assertEquals(VipIndexAdapter.TYPE_GRID, list.getAdapter().getItemViewType(5));
        TextView button = headerButton(list);
        assertEquals("开通会员", button.getText().toString());
        button.performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(BeldevoVipActivity.class.getName(), buy.getComponent().getClassName());

        // A click on the no2 cell of the first grid row must open product id 2.
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.no2).performClick();
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(2, product.getIntExtra("id", -1));

        // the cart badge counts the user's cart; an article row opens an article the server holds
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        TextView badge = memberTab(main).findViewById(R.id.shopping_num);
        // The badge is filled from a server call, so the test waits until it shows the user's cart
        // count of 2.
        waitFor(() -> "2".contentEquals(badge.getText()));
        ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get();
        RecyclerView rows = article.findViewById(R.id.detail_recycler);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertTrue(ArticleDetailActivityTest.shows(ArticleDetailActivityTest.layOut(rows), "零售业的下一个十年"));
    }

    @Test
    public void fewerThanSixProductsShowOneGridRow() {
        // The server's product list is cut down to its first four entries before the screen loads
        // it.
        JsonArray products = vipList("products");
        while (products.size() > 4) {
            products.remove(4);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_member).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = memberTab(main).findViewById(R.id.content_list);
        // Six rows instead of seven: with four products, only one grid row follows the grid title.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        assertEquals(VipIndexAdapter.TYPE_GRID, list.getAdapter().getItemViewType(5));
    }

    @Test
    public void headerShowsLoginAndRenewStates() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openMemberTab(main);
        // No user row is stored, so the header asks the guest to log in.
        assertEquals("立即登录", headerButton(list).getText().toString());
        headerButton(list).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        // The header sends "A001" as the login screen's from value; the cart icon sends "A002", as
        // the last test shows.
        assertEquals("A001", login.getStringExtra("from"));

        // a member row as the login reply stores it: renew, through the activation screen when
        // the server sent an active message
        VipTests.logIn("100001", "林小零", 10, "2027-01-01", 0, "续费立减");
        // The event makes the screen reread the stored user; without it the header keeps its
        // earlier state.
        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_INFO_CHANGED));
        waitFor(() -> "续费会员".contentEquals(headerButton(list).getText()));
        TextView sign = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vip_sign);
        assertEquals("会员到期:2027-01-01", sign.getText().toString());
        headerButton(list).performClick();
        Intent renew = shadowOf(main).getNextStartedActivity();
        assertEquals(BeldevoVipActiveActivity.class.getName(), renew.getComponent().getClassName());
    }

    @Test
    public void cartNeedsLoginAndOpensAfterIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMemberTab(main);
        memberTab(main).findViewById(R.id.shopping_num).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("A002", login.getStringExtra("from"));

        VipTests.logIn("100001", "林小零");
        // The from value "A002" matches the cart click's login request, so the screen carries on
        // to the cart once logged in.
        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_LOGGED_IN, "A002"));
        // The cart screen may be started on a later looper pass, so the test waits for it before
        // taking the intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent cart = shadowOf(main).getNextStartedActivity();
        assertNotNull(cart);
        assertEquals(MyCartItemActivity.class.getName(), cart.getComponent().getClassName());
    }
}
