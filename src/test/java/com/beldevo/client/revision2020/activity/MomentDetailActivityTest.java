/*
 * Robolectric tests for the moment detail screen: comments, likes, collecting and following, and
 * which users the share sheet offers delete to. setUp reopens the database, clears the LocalGood
 * and LocalCollect rows, and stores users 100002 and 100003 under "admin_users". open() starts the
 * screen and waits for its first rows. row() lays the list out at 1080x1920 before each lookup.
 * data() returns a deep copy of a "moments" array, taken under the monitor of the server state.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.beldevo.client.revision2020.entity.LocalGood;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.base.AppGlobals;
import app.util.PrefUtils;
import server.Lists;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MomentDetailActivityTest {

    /**
     * Local server whose "moments" area holds the seeded moments, comments and likes.
     */
    private LocalServer server;
    /**
     * Application context used for preferences and for building launch Intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Statics outlive a Robolectric test, files don't: open this test's database as the screens do.
        AppGlobals.daoConfig = null;
        AppGlobals.dbUtils = null;
        AppGlobals.initDb(RuntimeEnvironment.getApplication());
        server = AppTestSupport.startServer();
        // The tables can only be cleared after initDb has set dbUtils again, just above.
        AppGlobals.dbUtils.deleteAll(LocalGood.class);
        AppGlobals.dbUtils.deleteAll(LocalCollect.class);
        // What WelcomeActivity stores from the editor list.
        PrefUtils.putString(context, "admin_users", "100002,100003");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opened as the feed opens it: the moment's id under "id". */
    private MomentDetailActivity open(int id) {
        MomentDetailActivity detail = Robolectric.buildActivity(MomentDetailActivity.class,
                new Intent(context, MomentDetailActivity.class).putExtra("id", id)).setup().get();
        RecyclerView list = detail.findViewById(R.id.detail_recycler);
        // Waits for at least one row, so the callers can look up the header right away.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return detail;
    }

    private static View row(MomentDetailActivity detail, int position) {
        RecyclerView list = detail.findViewById(R.id.detail_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // asking for a row below the 1920 px area would throw here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private JsonArray data(String key) {
        synchronized (server.state()) {
            // The deep copy lets the caller read a snapshot after the lock is released, while the
            // server keeps changing its own array.
            return server.area("moments").getAsJsonArray(key).deepCopy();
        }
    }

    private static Intent share(MomentDetailActivity detail) {
        detail.findViewById(R.id.share).performClick();
        // The share tap starts the sheet for a result. peek returns that request and leaves it
        // queued.
        return shadowOf(detail).peekNextStartedActivityForResult().intent;
    }

    @Test
    public void detailTakesCommentsLikesCollectAndFollow() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        MomentDetailActivity detail = open(1);
        RecyclerView list = detail.findViewById(R.id.detail_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View header = row(detail, 0);
        assertEquals("社区团购的最后一公里", text(header, R.id.moment_title));
        assertEquals("未关注", text(header, R.id.moment_friend));
        // The comment count lives outside the list, so it is read from the window's decor view.
        assertEquals("3", text(detail.getWindow().getDecorView(), R.id.detail_comment_num));
        assertEquals("自提点和便利店合作会好一些。", text(row(detail, 1), R.id.reply_content));

        detail.findViewById(R.id.detail_reply).performClick();
        ((EditText) detail.findViewById(R.id.reply_layout).findViewById(R.id.reply_content)).setText("物流成本呢？");
        detail.findViewById(R.id.reply).performClick();
        // A new comment appears at position 1, directly under the header.
        waitFor(() -> "物流成本呢？".equals(text(row(detail, 1), R.id.reply_content)));
        // 5 comments now: a second reload keeps one more-comments row under the 3 shown
        detail.findViewById(R.id.detail_reply).performClick();
        ((EditText) detail.findViewById(R.id.reply_layout).findViewById(R.id.reply_content)).setText("配送呢？");
        detail.findViewById(R.id.reply).performClick();
        waitFor(() -> "配送呢？".equals(text(row(detail, 1), R.id.reply_content)));
        // 5 rows are the header, the three comments shown and the more-comments row at position 4.
        assertEquals(5, list.getAdapter().getItemCount());
        ViewGroup more = row(detail, 4).findViewById(R.id.reply_toast);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("查看全部评论", ((TextView) more.getChildAt(0)).getText().toString());

        // The like count changes to 13 on screen at once, with no wait; the server's zannum is
        // polled afterwards.
        detail.findViewById(R.id.detail_zan).performClick();
        assertEquals("13", text(detail.getWindow().getDecorView(), R.id.detail_zan_num));
        waitFor(() -> Lists.find(data("moments"), "id", "1").get("zannum").getAsInt() == 13);

        detail.findViewById(R.id.detail_collect).performClick();
        // Collecting makes a favorites row with ctype 28 for moment 1 and also a local
        // LocalCollect row.
        waitFor(() -> AppTestSupport.mineRow(server, "favorites", "userid", "100001", "ctype", "28", "dataID", "1") != null);
        waitFor(() -> {
            try {
                // findFirst declares a checked exception, which the lambda cannot throw, so it is
                // rethrown as an AssertionError.
                return AppGlobals.dbUtils.findFirst(LocalCollect.class) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A second tap on collect removes the favorite from the server.
        detail.findViewById(R.id.detail_collect).performClick();
        waitFor(() -> AppTestSupport.mineRow(server, "favorites", "ctype", "28") == null);

        // The follow control on the header follows the author, 100002, and its label changes to
        // "已关注".
        row(detail, 0).findViewById(R.id.moment_add).performClick();
        waitFor(() -> "已关注".equals(text(row(detail, 0), R.id.moment_friend)));
        assertNotNull(AppTestSupport.mineRow(server, "follows", "follower", "100001", "userid", "100002"));
    }

    @Test
    public void deleteIsOfferedToTheOwnerAndEditorsOnly() throws Exception {
        // 100001 on a moment of 100003: sharing offers no delete.
        AppTestSupport.logIn("100001", "林小零");
        // Each getBooleanExtra default is the opposite of the expected value, so a missing
        // "is_moment" extra fails the test here and on the next line.
        assertFalse(share(open(2)).getBooleanExtra("is_moment", true));
        // 100001 on its own moment: offered.
        assertTrue(share(open(3)).getBooleanExtra("is_moment", false));

        // Editor 100002 on the moment of 100003: offered, and the share sheet's delete removes it.
        AppTestSupport.logIn("100002", "周编辑");
        MomentDetailActivity detail = open(2);
        detail.findViewById(R.id.share).performClick();
        ShadowActivity.IntentForResult sheet = shadowOf(detail).getNextStartedActivityForResult();
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, sheet.intent).setup().get();
        // second_floor is the sheet's row that holds delete_moment.
        assertEquals(View.VISIBLE, shareActivity.findViewById(R.id.second_floor).getVisibility());
        shareActivity.findViewById(R.id.delete_moment).performClick();
        // The delete tap sets result 155. It is passed back to the detail screen with no data,
        // just as the sheet's result would be.
        assertEquals(155, shadowOf(shareActivity).getResultCode());
        shadowOf(detail).receiveResult(sheet.intent, 155, null);
        waitFor(detail::isFinishing);
        assertEquals("删帖成功", ShadowToast.getTextOfLatestToast());
        // Only moment 2 was removed; moment 1 is still on the server.
        assertNull(Lists.find(data("moments"), "id", "2"));
        assertNotNull(Lists.find(data("moments"), "id", "1"));
    }
}
