/*
 * Opens video 401 with a logged-in user and checks its comments, related videos and comment count.
 * Collecting the video must show up in two places: a LocalCollect row in the local database and a
 * favourites row on the server. Three comments are then posted, and the adapter is scanned so only
 * one more-comments row is present. That row and a related video are followed to the screens they
 * open.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.revision2020.activity.ArticleDetailActivityTest.layOut;
import static com.beldevo.client.revision2020.activity.ArticleDetailActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.ui.adapter.VideoDetailAdapter;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheVideoWithCommentsAndRelatedVideosAndCollectsIt() throws Exception {
        // Collecting needs a user, so the login comes before the screen is built.
        AppTestSupport.logIn("100001", "林小零");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("id", 401);
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        AppTestSupport.waitFor(() -> shows(layOut(list), "视频讲得很清楚。"));
        assertTrue(shows(list, "便利店早高峰实拍"));
        assertTrue(shows(list, "生鲜陈列三要点"));
        assertEquals("2", ((TextView) activity.findViewById(R.id.detail_comment_num)).getText().toString());

        activity.findViewById(R.id.detail_collect).performClick();
        // findFirst can throw while the row is not yet there, and a throw counts as "not yet" so
        // waitFor keeps trying.
        AppTestSupport.waitFor(() -> {
            try {
                return AppGlobals.dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataType", "=", 2)) != null;
            } catch (Exception e) {
                return false;
            }
        });
        // The server records a video favourite with ctype "23", whereas an article favourite uses
        // "0".
        assertNotNull(AppTestSupport.mineRow(server, "favorites", "ctype", "23", "dataID", "401"));

        // past three comments one more-comments row stays, however often the comments reload
        for (String text : new String[]{"第三条", "第四条", "第五条"}) {
            // Each comment goes through the edit button and the reply box found with own(). The
            // wait for its text ensures the list has reloaded before the next one is posted.
            activity.findViewById(R.id.detail_edit_comment).performClick();
            ((EditText) ArticleDetailActivityTest.own(activity, R.id.reply_content)).setText(text);
            ArticleDetailActivityTest.own(activity, R.id.reply).performClick();
            AppTestSupport.waitFor(() -> shows(layOut(list), text));
        }
        int more = 0;
        int position = -1;
        // Scans every adapter position, not just the laid-out children. position keeps the last
        // more-comments row found, and with the count asserted as 1 that is the only one.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == VideoDetailAdapter.TYPE_MORE_REPLY) {
                more++;
                position = i;
            }
        }
        assertEquals(1, more);
        // it reads 查看全部评论 and opens the full list
        View moreRow = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.reply_toast);
        assertTrue(shows(moreRow, "查看全部评论"));
        moreRow.performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), all.getComponent().getClassName());
        // The full-comment list is opened with type 23, the same code the favourite used.
        assertEquals(23, all.getIntExtra("type", 0));

        // a related video reopens the screen with its id
        activity.onVideoClick(402);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(402, next.getIntExtra("id", 0));
        assertTrue(activity.isFinishing());
    }
}
