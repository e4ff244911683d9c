/*
 * Robolectric tests for the full comment thread screens: CommentDetailActivity for an article and
 * VideoCommentDetailActivity for the swipe player. Each test logs in and starts a screen with
 * "id", "type" and "total" extras. It then advances the main looper so the delayed refresh runs,
 * finds rows by their text, and checks the outcome against the "content" area of the local server.
 * row() lays the list out before it scans, because only attached children can be found.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.revision2020.activity.ArticleDetailActivityTest.layOut;
import static com.beldevo.client.revision2020.activity.ArticleDetailActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.google.gson.JsonArray;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Lists;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest {

    /**
     * Local server whose "content" area holds the seeded comments; it is set in setUp and stopped
     * in tearDown.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list row that shows the text. */
    static View row(RecyclerView list, String text) {
        // Lays the list out first, because getChildCount counts only attached views. A row outside
        // the laid-out area is therefore reported as null, just like a row that does not exist.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // Null means no laid-out child shows the text. The tests use this both to wait for a row
        // to appear and to confirm that a deleted row is gone.
        return null;
    }

    @Test
    public void theWholeThreadOfAnArticleIsListedLikedAndTheOwnCommentDeleted() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        // as the article's "more comments" row starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                .putExtra("id", 1001).putExtra("type", 0).putExtra("total", 5);
        // The title is built from the "total" extra: a total of 5 gives "全部评论(5)".
        CommentDetailActivity activity = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        assertEquals("全部评论(5)", ((TextView) activity.findViewById(R.id.ctitle)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list refreshes itself after 600 ms
        AppTestSupport.waitFor(() -> row(list, "数字化先要把会员数据打通。") != null);
        // the answer shows under its comment
        assertNotNull(row(list, "同意，数据是基础。"));

        // Taps the like count on comment 101, then polls the server until its "up" value reaches
        // 3; a missing "up" reads as 0.
        row(list, "数字化先要把会员数据打通。").findViewById(R.id.reply_zan_num).performClick();
        JsonArray comments = server.area("content").getAsJsonArray("comments");
        AppTestSupport.waitFor(() -> Lists.number(Lists.find(comments, "id", "101"), "up", 0) == 3);

        // only the writer's own comment offers delete
        assertEquals(View.GONE, row(list, "小店也能做吗？").findViewById(R.id.reply_delete).getVisibility());
        // This row is comment 104, written by the logged-in user 100001, so it shows its delete
        // control.
        View own = row(list, "期待后续的案例分享。").findViewById(R.id.reply_delete);
        assertEquals(View.VISIBLE, own.getVisibility());
        own.performClick();
        // Idles the looper in 100 ms steps inside the poll, so that work posted after the delete
        // call can redraw the list.
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return row(list, "期待后续的案例分享。") == null;
        });
        // Also requires the other comment to stay visible, which shows that only the deleted row
        // went away.
        AppTestSupport.waitFor(() -> row(list, "期待后续的案例分享。") == null && row(list, "小店也能做吗？") != null);
        // The server no longer holds comment 104.
        assertNull(Lists.find(comments, "id", "104"));
    }

    @Test
    public void theSwipePlayersThreadTakesAnAnswerToAComment() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        // as the swipe player's comment button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCommentDetailActivity.class)
                .putExtra("id", 401).putExtra("type", 23).putExtra("total", 2);
        // Type 23 and total 2 are the extras the swipe player's comment button passes.
        VideoCommentDetailActivity activity = Robolectric.buildActivity(VideoCommentDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.waitFor(() -> row(list, "学到了。") != null);
        assertNotNull(row(list, "视频讲得很清楚。"));

        // Taps undo, fills reply_content and taps reply. The views are found through
        // ArticleDetailActivityTest.own.
        ArticleDetailActivityTest.own(activity, R.id.undo).performClick();
        ((android.widget.EditText) ArticleDetailActivityTest.own(activity, R.id.reply_content)).setText("我也在用这个方法");
        ArticleDetailActivityTest.own(activity, R.id.reply).performClick();
        // Idles the looper in 100 ms steps until the new answer is listed.
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return row(list, "我也在用这个方法") != null;
        });
        assertEquals(11, server.area("content").getAsJsonArray("comments").size()); // ten seeded and this one
    }
}
