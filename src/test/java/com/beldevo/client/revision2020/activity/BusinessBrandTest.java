/*
 * Drives MainActivity's business tab and the brand detail screen under Robolectric, against a
 * LocalServer that is started before each test and stopped after it. Screens are built with
 * Robolectric controllers and then polled with waitFor until the asynchronous server replies reach
 * their adapters; list() lays a RecyclerView out so its rows can be clicked. BusinessDirectoryTest
 * imports the static helpers list, count, logIn, businessTab and shown. Reads and edits of the
 * server's JSON hold the server.state() monitor. Two tests keep holding it across UI steps so that
 * a list response is ordered after the next filter pick.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.User;
import com.lidroid.xutils.DbUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.brand.list.BrandListFragment;
import app.brand.list.MarketListFragment;
import app.brand.list.ProjectListFragment;
import app.brand.list.SearchFragment;
import app.brand.list.ServiceSearchFragment;
import app.ui.adapter.BrandDetailAdapter;
import server.Lists;
import server.LocalServer;

/** Jobs 17-18: the business tab's lists, tags, search box and brand filters; the contacts' member gate. */
@RunWith(RobolectricTestRunner.class)
public class BusinessBrandTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server here, and JUnit runs tearDown to stop it even when the
        // test fails.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Measuring and laying out at a fixed 1080x1920 makes the RecyclerView bind its visible rows.
     * Without that layout pass, findViewHolderForAdapterPosition finds no holder to click.
     */
    static RecyclerView list(View root) {
        RecyclerView rv = root.findViewById(R.id.content_list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Reads the adapter without any layout. It returns 0 while no adapter is attached, so waitFor
     * can poll it before the first response arrives; a wait for 0 is only meaningful after the
     * list has loaded once.
     */
    static int count(View root) {
        RecyclerView rv = root.findViewById(R.id.content_list);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * AppTestSupport.logIn, and the same row in the database of this test's application: the
     * detail screens open "beldevo2" through their own DaoConfig, while AppGlobals keeps the
     * handle of the first test's application.
     */
    static void logIn(String userid, String netname) throws Exception {
        User user = AppTestSupport.logIn(userid, netname);
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(RuntimeEnvironment.getApplication());
        config.setDbName("beldevo2");
        config.setDbVersion(2);
        DbUtils db = DbUtils.create(config);
        // Deleting first leaves exactly one User row, this one, whatever an earlier logIn stored
        // in that database.
        db.deleteAll(User.class);
        db.save(user);
    }

    /** MainActivity's 商业 tab, in a focused window (keys reach only that). */
    static SearchFragment businessTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        main.findViewById(R.id.main_tab_business).performClick();
        // Idling the main looper after the tab click runs the pending fragment work, so the
        // SearchFragment is in the manager when the stream looks for it; findFirst().get() throws
        // if it is not.
        shadowOf(main.getMainLooper()).idle();
        return (SearchFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchFragment).findFirst().get();
    }

    /** The list the tab shows in its content_layout. */
    static Fragment shown(SearchFragment tab) {
        return tab.getChildFragmentManager().findFragmentById(R.id.content_layout);
    }

    /** Taps the tag (0: none), waits for its list and opens the first row. */
    private static void tagShows(SearchFragment tab, int tag, Class<?> type, int rows, Class<?> detail) {
        // Tag 0 leaves the list the tab opened with, which is the market list on the first call.
        if (tag != 0) {
            tab.getView().findViewById(tag).performClick();
        }
        // Both the fragment type and the count are checked because the previous list stays in
        // content_layout with its own rows until it is replaced. For example, after the 2-row
        // market list, the brand tag waits for a BrandListFragment with 3 rows.
        waitFor(() -> type.isInstance(shown(tab)) && count(tab.getView()) == rows);
        list(tab.getView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity takes the intent off the started queue, so each call checks the
        // intent its own row click added.
        assertEquals(detail.getName(), shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void businessTabShowsMarketsFirstThenEachTagsListWhoseRowsOpenTheirDetail() {
        SearchFragment tab = businessTab();
        // The order matters: the first call uses the list shown on entry, and each later call
        // switches away from the list the previous call left.
        tagShows(tab, 0, MarketListFragment.class, 2, MarketDetailActivity.class);
        tagShows(tab, R.id.tv_tag_zz, BrandListFragment.class, 3, PinPaiDetailActivity.class);
        tagShows(tab, R.id.tv_tag_sj, ProjectListFragment.class, 2, MarketDetailActivity.class);
        tagShows(tab, R.id.tv_tag_zt, ServiceSearchFragment.class, 2, ServiceDetailActivity.class);
    }

    @Test
    public void provinceAndAKeywordSearchedWithTheButtonNarrowTheList() {
        SearchFragment tab = businessTab();
        // The brands go from 3 to 2 after the province pick and then to 1 after the keyword search
        // through the search_text button, so the keyword applies on top of the province.
        tab.getView().findViewById(R.id.tv_tag_zz).performClick();
        waitFor(() -> count(tab.getView()) == 3);
        ((BrandListFragment) shown(tab)).onItemSelected(1, 0); // 福建
        waitFor(() -> count(tab.getView()) == 2);
        ((EditText) tab.getView().findViewById(R.id.search_content)).setText("福满");
        tab.getView().findViewById(R.id.search_text).performClick();
        waitFor(() -> count(tab.getView()) == 1);
    }

    @Test
    public void aSubCategoryPickedWhileItsTypeLoadsNarrowsTheListAndABadBodyEndsTheRefresh() {
        SearchFragment tab = businessTab();
        tab.getView().findViewById(R.id.tv_tag_zz).performClick();
        waitFor(() -> count(tab.getView()) == 3);
        BrandListFragment brands = (BrandListFragment) shown(tab);
        // Inside the lock, the first pick's work is flushed by idling the looper before the second
        // pick. A final count of 0 shows that the later sub-category decides the list even though
        // the type's list arrives afterwards.
        synchronized (server.state()) { // the type's list comes after the sub-category is picked
            brands.onItemSelected(2, 2); // 大卖场: 一禾鲜果
            shadowOf(Looper.getMainLooper()).idle();
            brands.onItemSelected(2, 3); // 建材家居: none
        }
        waitFor(() -> count(tab.getView()) == 0);

        SmartRefreshLayout refresh = brands.getView().findViewById(R.id.refresh);
        synchronized (server.state()) {
            // The server's first brand is edited under the lock, before the pick below requests
            // the list again.
            server.area("business").getAsJsonArray("brands").get(0).getAsJsonObject().addProperty("Id", "一");
            brands.onItemSelected(0, 2); // 全部: a list that fails to parse
            shadowOf(Looper.getMainLooper()).idle();
            // While the lock is still held the refresh has started and not ended. Once the lock is
            // released, the failing response has to end it, which the waitFor below checks.
            assertTrue(refresh.isRefreshing());
        }
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void theClearIconEmptiesTheSearchBox() {
        SearchFragment tab = businessTab();
        EditText box = tab.getView().findViewById(R.id.search_content);
        View clear = tab.getView().findViewById(R.id.clear_keyword_iv);
        box.setText("福满");
        // Setting text alone makes the clear icon visible; clicking it both empties the box and
        // hides the icon.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void contactsNeedALoginThenEnterpriseMembership() throws Exception {
        // Brand 501 is opened first with nobody logged in, so the company click goes straight to
        // the login screen with the from code "1007".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinPaiDetailActivity.class).putExtra("id", 501);
        PinPaiDetailActivity anonymous = Robolectric.buildActivity(PinPaiDetailActivity.class, intent).setup().get();
        anonymous.onCompanyClick();
        Intent login = shadowOf(anonymous).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1007", login.getStringExtra("from"));

        logIn("100001", "林小零");
        // A fresh activity is built after logIn because the first one was created while logged
        // out.
        PinPaiDetailActivity detail = Robolectric.buildActivity(PinPaiDetailActivity.class, intent).setup().get();
        detail.onCompanyClick();
        // peek leaves the intent queued while the membership check answers asynchronously;
        // getNextStartedActivity below then takes that same intent and checks its type 0.
        waitFor(() -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MemberDialogActivity.class.getName());
        });
        assertEquals(0, shadowOf(detail).getNextStartedActivity().getIntExtra("type", -1));
    }

    /** The first comment row, laid out. */
    private static View firstReply(PinPaiDetailActivity detail) {
        // The list is laid out first so the matching position has a view holder. The loop returns
        // the first row whose type is TYPE_REPLY_FIRST.
        RecyclerView list = ArticleDetailActivityTest.layOut(detail.findViewById(R.id.detail_recycler));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == BrandDetailAdapter.TYPE_REPLY_FIRST) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no comment row");
    }

    @Test
    public void aCommentShowsItsTimeAndItsLikeStays() throws Exception {
        logIn("100001", "林小零");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinPaiDetailActivity.class).putExtra("id", 501);
        PinPaiDetailActivity detail = Robolectric.buildActivity(PinPaiDetailActivity.class, intent).setup().get();
        waitFor(() -> replyRows(detail) == 1);
        assertFalse(((TextView) firstReply(detail).findViewById(R.id.reply_time)).getText().toString().isEmpty());
        // Liking the first comment must raise the server's comment with id "1" to an up count of
        // "3", which is read under the server lock.
        firstReply(detail).findViewById(R.id.reply_zan_num).performClick();
        waitFor(() -> {
            synchronized (server.state()) {
                return "3".equals(Lists.text(Lists.find(server.area("business").getAsJsonArray("comments"), "id", "1"), "up"));
            }
        });
        // A new activity for the same brand reloads its data, so seeing "3" there shows the like
        // was stored and not only drawn.
        PinPaiDetailActivity again = Robolectric.buildActivity(PinPaiDetailActivity.class, intent).setup().get();
        waitFor(() -> replyRows(again) == 1);
        assertEquals("3", ((TextView) firstReply(again).findViewById(R.id.reply_zan_num)).getText().toString());
    }

    /**
     * Counts rows of both reply types so that the first comment is included; rows of any other
     * type are not counted.
     */
    private static int replyRows(PinPaiDetailActivity detail) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) detail.findViewById(R.id.detail_recycler)).getAdapter();
        int rows = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            rows += type == BrandDetailAdapter.TYPE_REPLY || type == BrandDetailAdapter.TYPE_REPLY_FIRST ? 1 : 0;
        }
        return rows;
    }

    @Test
    public void aPostedCommentShowsInTheBrandsReplies() throws Exception {
        logIn("100001", "林小零");
        PinPaiDetailActivity detail = Robolectric.buildActivity(PinPaiDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PinPaiDetailActivity.class).putExtra("id", 501)).setup().get();
        waitFor(() -> replyRows(detail) == 1);
        ((EditText) detail.findViewById(R.id.reply_content)).setText("选址要求很实用");
        detail.findViewById(R.id.reply).performClick();
        // Posting one comment takes the reply rows from 1 to 2, and the server's brand record must
        // then hold ReplyNum 2.
        waitFor(() -> replyRows(detail) == 2);
        synchronized (server.state()) {
            assertEquals(2, server.area("business").getAsJsonArray("brands").get(0).getAsJsonObject().get("ReplyNum").getAsInt());
        }
    }
}
