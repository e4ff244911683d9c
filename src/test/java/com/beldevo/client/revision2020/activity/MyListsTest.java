/*
 * Drives the user's own list screens against a local server started fresh for each test, with user
 * "100001" logged in: favourites, history, follows, messages, orders and addresses. Each test
 * builds a screen with Robolectric, taps rows or buttons, and checks either the Intent the screen
 * starts or the JSON the server now holds in its "mine" or "vip" area. Server-side changes are
 * awaited with settle before the next step relies on them. The address test runs in a fixed order:
 * choose, make default, delete, add, edit, then delete, and each step depends on the rows the one
 * before left behind.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.MineTestSupport.click;
import static com.beldevo.client.MineTestSupport.opened;
import static com.beldevo.client.MineTestSupport.row;
import static com.beldevo.client.MineTestSupport.settle;
import static com.beldevo.client.MineTestSupport.toastShows;
import static com.beldevo.client.MineTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.MineTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.AuthorDetailActivity;
import com.beldevo.client.network.domain.bean.MyAddressListBean;
import com.beldevo.client.vip.ui.activity.AddressOptActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    /**
     * Created in setUp and stopped in tearDown, so each test begins from the server's starting
     * data. The counts below depend on that, such as three favourites, or four after one is
     * collected.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.start();
        // Logs in before any screen is built. The lists belong to user "100001", and the server
        // rows checked later are matched on that user id.
        AppTestSupport.logIn("100001", "林小零");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the row and checks the screen it opens and the int "id" it hands over. */
    private static void opens(Activity list, RecyclerView rows, int count, int position, Class<?> screen, int id) {
        // The expected row count goes to row along with the position, so each call also states how
        // many rows the list holds at that point.
        row(rows, count, position).performClick();
        // A default of -1 makes a missing "id" extra fail the comparison rather than match a real
        // id.
        assertEquals(id, opened(list, screen).getIntExtra("id", -1));
    }

    @Test
    public void favouritesHistoryAndFollowsOpenTheDetailOfEachRow() {
        MyFavoriteListActivity favorites = Robolectric.buildActivity(MyFavoriteListActivity.class).setup().get();
        RecyclerView rows = favorites.findViewById(R.id.fav_list);
        // The three favourites are of different kinds, and each opens its own detail screen: an
        // article, a presentation and a subject.
        opens(favorites, rows, 3, 0, ArticleDetailActivity.class, 3101);
        opens(favorites, rows, 3, 1, PresentationDetailActivity.class, 6001);
        opens(favorites, rows, 3, 2, SubjectDetailActivity.class, 4101);

        MyHistoryListActivity history = Robolectric.buildActivity(MyHistoryListActivity.class).setup().get();
        rows = history.findViewById(R.id.history_list);
        opens(history, rows, 3, 1, PinPaiDetailActivity.class, 501);
        opens(history, rows, 3, 2, VideoListPlayerActivity.class, 8002);

        MyForceListActivity follows = Robolectric.buildActivity(MyForceListActivity.class).setup().get();
        opens(follows, follows.findViewById(R.id.force_list), 1, 0, AuthorDetailActivity.class, 12);

        MyMessageListActivity messages = Robolectric.buildActivity(MyMessageListActivity.class).setup().get();
        click(messages, R.id.back);
        assertTrue(messages.isFinishing());
    }

    @Test
    public void aFeedArticleOpenedAndCollectedLeadsHistoryAndFavourites() {
        ArticleDetailActivity article = ArticleDetailActivityTest.open(3001).get();
        RecyclerView detail = article.findViewById(R.id.detail_recycler);
        // The collect button is tapped only once the article's detail list has rows.
        settle(() -> detail.getAdapter().getItemCount() > 0);
        article.findViewById(R.id.detail_collect).performClick();
        // The favourite must reach the server as a row with this user, ctype "0" and dataID 3001
        // before the lists are opened.
        settle(() -> AppTestSupport.mineRow(server, "favorites", "userid", "100001", "ctype", "0", "dataID", "3001") != null);

        MyFavoriteListActivity favorites = Robolectric.buildActivity(MyFavoriteListActivity.class).setup().get();
        // There are now four favourites, one more than at the start, and the newly collected
        // article 3001 is at the top. History shows the same: opening the article put it first.
        opens(favorites, favorites.findViewById(R.id.fav_list), 4, 0, ArticleDetailActivity.class, 3001);
        MyHistoryListActivity history = Robolectric.buildActivity(MyHistoryListActivity.class).setup().get();
        opens(history, history.findViewById(R.id.history_list), 4, 0, ArticleDetailActivity.class, 3001);
    }

    @Test
    public void ordersAreCancelledAskedForAnInvoiceAndOpenedToPay() {
        MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        RecyclerView rows = orders.findViewById(R.id.order_list);
        row(rows, 3, 1).findViewById(R.id.order_left_btn).performClick();
        opened(orders, BeldevoKefuActivity.class);

        // Row 0's left button deletes the order. After the toast the list holds two rows, so the
        // next lookup passes a count of 2.
        row(rows, 3, 0).findViewById(R.id.order_left_btn).performClick();
        toastShows("删除成功");
        row(rows, 2, 1).findViewById(R.id.order_right_btn).performClick();
        Intent pay = opened(orders, PresentationDetailActivity.class);
        assertEquals(9204, pay.getIntExtra("id", -1));
        assertEquals("my_order", pay.getStringExtra("from"));
        // After the delete the server's "mine" orders array still has three entries, though the
        // list shows two rows.
        assertEquals(3, server.area("mine").getAsJsonArray("orders").size());
        // Opening the order to pay also finishes the order list.
        assertTrue(orders.isFinishing());
    }

    /**
     * Read from the server on every call, so it sees the changes the screens make.
     */
    private JsonArray addresses() {
        return server.area("vip").getAsJsonArray("addresses");
    }

    /**
     * Gives the id of the first address of user "100001" whose isdefault is 1, or 0 if there is
     * none. Because of that, settle(() -> defaultAddress() == 11) keeps waiting until address 11
     * is marked default.
     */
    private int defaultAddress() {
        for (JsonElement e : addresses()) {
            if (e.getAsJsonObject().get("isdefault").getAsInt() == 1 && e.getAsJsonObject().get("userid").getAsString().equals("100001")) {
                return e.getAsJsonObject().get("id").getAsInt();
            }
        }
        return 0;
    }

    @Test
    public void addressesAreChosenMadeDefaultDeletedAddedAndEdited() {
        // With "choose" set to true, tapping a row returns that address as the result with
        // RESULT_OK. Row 1 carries id 12.
        MyAddressListActivity choose = Robolectric.buildActivity(MyAddressListActivity.class,
                new Intent().putExtra("choose", true)).setup().get();
        row(choose.findViewById(R.id.fav_list), 2, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(12, ((MyAddressListBean.DataBean) shadowOf(choose).getResultIntent().getSerializableExtra("data")).getId());

        MyAddressListActivity list = Robolectric.buildActivity(MyAddressListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.fav_list);
        // The result is discarded. The call only checks the list against a count of two before
        // manage mode is toggled.
        row(rows, 2, 0);
        click(list, R.id.manager);
        row(rows, 2, 0).findViewById(R.id.default_gou).performClick();
        // Row 0 is address 11, so its default tick must make the server mark 11 as default.
        settle(() -> defaultAddress() == 11);
        toastShows("操作成功");
        // Manage mode is toggled a second time before the delete control on row 0 is tapped.
        click(list, R.id.manager);
        row(rows, 2, 0).findViewById(R.id.address_delete).performClick();
        settle(() -> addresses().size() == 1);
        row(rows, 1, 0);

        click(list, R.id.add);
        Intent add = opened(list, AddressOptActivity.class);
        AddressOptActivity form = Robolectric.buildActivity(AddressOptActivity.class, add).setup().get();
        type(form, R.id.name, "林小零");
        // The five-digit phone is refused with "请检查你的输入", and the form stays open for the
        // corrected number.
        type(form, R.id.phone, "12345");
        type(form, R.id.address, "杭州市示例区湖滨路3号");
        click(form, R.id.save);
        toastShows("请检查你的输入");
        type(form, R.id.phone, "13800000001");
        click(form, R.id.default_switch);
        click(form, R.id.save);
        settle(form::isFinishing);
        // A new address is appended, so it is the last array entry. Because the default switch was
        // turned on, defaultAddress must now return its id.
        int added = addresses().get(addresses().size() - 1).getAsJsonObject().get("id").getAsInt();
        assertEquals(added, defaultAddress());
        // The form ran in its own controller, so its result is handed to the list by hand, using
        // the add request Intent. After that the list shows two rows again.
        shadowOf(list).receiveResult(add, shadowOf(form).getResultCode(), null);
        row(rows, 2, 1).findViewById(R.id.address_edit).performClick();
        Intent edit = opened(list, AddressOptActivity.class);
        assertTrue(edit.getBooleanExtra("isEditMode", false));
        form = Robolectric.buildActivity(AddressOptActivity.class, edit).setup().get();
        type(form, R.id.address, "杭州市示例区湖滨路5号");
        click(form, R.id.save);
        settle(form::isFinishing);
        // Saving in edit mode changes the last entry in place rather than appending, so the array
        // still ends with the edited address.
        assertEquals("杭州市示例区湖滨路5号", addresses().get(addresses().size() - 1).getAsJsonObject().get("address").getAsString());

        // A new form is built from the same edit Intent. Its delete button brings the server back
        // to one address.
        form = Robolectric.buildActivity(AddressOptActivity.class, edit).setup().get();
        click(form, R.id.delete);
        settle(form::isFinishing);
        assertEquals(1, addresses().size());
    }
}
