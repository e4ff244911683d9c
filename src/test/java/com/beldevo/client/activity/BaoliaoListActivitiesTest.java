/*
 * Tests the all-tips list, which pages through the server's "legacy" tips, and the user's own tip
 * list that is reached from its header. Helpers find the pull-to-refresh list, count rows without
 * header and footer views, and inflate a single row through the adapter, where -1 yields the
 * header. The paging test adds fifteen copies of a stored tip and drives loading by calling
 * onScroll directly. The own-list tests check the per-tip delete control, the confirm popup, and
 * the server refusing to delete a published tip.
 */
package com.beldevo.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Lists;
import server.LocalServer;

/** All published tips (15 a page) and a user's own tips, opened from the first. */
@RunWith(RobolectricTestRunner.class)
public class BaoliaoListActivitiesTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static BaoliaoAllListActivity openAll() {
        BaoliaoAllListActivity all = Robolectric.buildActivity(BaoliaoAllListActivity.class).setup().get();
        AppTestSupport.waitFor(() -> all.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        return all;
    }

    /**
     * The helper takes any Activity, because both list screens keep their list under index_list.
     */
    private static ListView list(android.app.Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.index_list)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // For example, an adapter of 17 items with one header view and no footer gives 16 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i (0 the first tip), or the header for -1. */
    private static View row(ListView list, int i) {
        // getView with a null convertView inflates a fresh row, so clicks go to a view the list
        // does not display. An index of -1 maps to adapter position 0, which is the header.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    @Test
    public void allPublishedTipsComeFifteenAPageUntilTheLastAndOpenTheirDetail() {
        JsonArray tips = server.area("legacy").getAsJsonArray("tips");
        // The loop adds fifteen copies of the first stored tip, with ids 100 to 114, after the
        // seeded tips.
        for (int id = 100; id < 115; id++) {
            JsonObject tip = tips.get(0).getAsJsonObject().deepCopy();
            tip.addProperty("id", id);
            tips.add(tip);
        }
        BaoliaoAllListActivity all = openAll();
        ListView list = list(all);
        // The first page holds 15 rows even though more published tips exist.
        assertEquals(15, rows(list));

        // Row 0 is tip 7, so clicking it starts the detail screen with id 7.
        row(list, 0).findViewById(R.id.layout_baoliao).performClick();
        assertEquals(7, shadowOf(all).getNextStartedActivity().getIntExtra("id", 0));

        PullToRefreshListView ptr = all.findViewById(R.id.index_list);
        // The first visible item (5) plus the visible count (12) reaches the total of 17 adapter
        // items, which is the case here that asks for the next page.
        ptr.onScroll(list, 5, 12, 17);
        AppTestSupport.waitFor(() -> rows(list) == 17); // the published 7 and 9 and the 15 added; not 8
        // The list scrolls away and then back to the new end (7 + 12 = 19) to request a page
        // beyond the last one.
        ptr.onScroll(list, 0, 12, 19);
        ptr.onScroll(list, 7, 12, 19);
        AppTestSupport.waitFor(() -> true);
        assertEquals(17, rows(list));
        // The empty final page must leave the screen open.
        assertFalse(all.isFinishing());
    }

    @Test
    public void myTipsAskALoggedOutUserToLogIn() {
        BaoliaoAllListActivity all = openAll();
        // While logged out, the header's own-tips entry starts the login screen instead.
        row(list(all), -1).findViewById(R.id.layout_baoliao).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(all).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The helper logs in, goes through the header, and builds the own list from the exact intent
     * the all-tips screen started.
     */
    private BaoliaoMainListActivity openMine() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        BaoliaoAllListActivity all = openAll();
        row(list(all), -1).findViewById(R.id.layout_baoliao).performClick();
        Intent toMine = shadowOf(all).getNextStartedActivity();
        assertEquals(BaoliaoMainListActivity.class.getName(), toMine.getComponent().getClassName());
        BaoliaoMainListActivity mine = Robolectric.buildActivity(BaoliaoMainListActivity.class, toMine).setup().get();
        AppTestSupport.waitFor(() -> mine.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        return mine;
    }

    @Test
    public void myTipsShowTheirStateAndAPendingOneIsDeleted() throws Exception {
        BaoliaoMainListActivity mine = openMine();
        ListView list = list(mine);
        assertEquals(3, rows(list));
        // Row 0 shows no delete control, while row 2, which is still pending, shows one.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_del).getVisibility());
        View pending = row(list, 2).findViewById(R.id.layout_del);
        assertEquals(View.VISIBLE, pending.getVisibility());

        pending.performClick();
        // The delete control opens an in-layout popup, and only the confirm button sends the
        // request.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_popwindow).getVisibility());
        mine.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitFor(() -> rows(list) == 2);
        // The pending tip, id 10, is no longer among the stored tips.
        assertNull(Lists.find(server.area("legacy").getAsJsonArray("tips"), "id", "10"));
    }

    @Test
    public void aPublishedTipIsNotDeleted() throws Exception {
        BaoliaoMainListActivity mine = openMine();
        // The popup is opened directly for position 0 and tip id 7, because a published tip shows
        // no delete control.
        mine.showDeletePopup(0, 7);
        mine.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitFor(() -> "已发表的爆料不能删除".equals(ShadowToast.getTextOfLatestToast()));
        // A refused delete finishes the screen, and all four stored tips remain.
        assertTrue(mine.isFinishing());
        assertEquals(4, server.area("legacy").getAsJsonArray("tips").size());
    }
}
