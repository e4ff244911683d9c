/*
 * Drives the author page against a local server that is started before each test and stopped after
 * it. Each test opens the page by author uid, then reads the author name, the article count and
 * the list, and clicks an article row to start the article screen. A follow is checked three ways:
 * the button label, the follow row stored in the server's "mine" area, and the follow list screen.
 * The test class also covers the server refusing a self-follow and a logged-out user trying to
 * follow.
 */
package com.beldevo.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.MineTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.beldevo.client.revision2020.activity.MyForceListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorDetailActivityTest {

    /**
     * A fresh server comes from setUp for each test, and the tests read its stored areas to
     * confirm what the screens actually sent.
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

    /**
     * The helper returns only after the author name view has text, so callers can read header and
     * list content that arrives with the server reply.
     */
    private static AuthorDetailActivity open(int uid) {
        // as the article screen's author link starts it: the author's uid as "id"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorDetailActivity.class).putExtra("id", uid);
        AuthorDetailActivity activity = Robolectric.buildActivity(AuthorDetailActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.top_bar_author_name)).getText().length() > 0);
        return activity;
    }

    @Test
    public void showsTheAuthorsArticlesAndFollowsTheAuthor() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        // The page is opened by uid 11, while the follow row below and the second test's login use
        // user id 200011 for the same author.
        AuthorDetailActivity activity = open(11);
        assertEquals("王编辑", ((TextView) activity.findViewById(R.id.top_bar_author_name)).getText().toString());
        assertEquals("全部文章 （2）", ((TextView) activity.findViewById(R.id.tv_article_num)).getText().toString());
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.index_list)).getRefreshableView();
        assertEquals(3, list.getAdapter().getCount()); // the author header and two articles

        // performItemClick needs a real child view, and ListView creates its children only during
        // layout, so the list is measured and laid out at 1080x1920 first. Without this step,
        // getChildAt(1) would have nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Position 1 is the first article, because position 0 is the author header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The article screen may start after the click returns, so the test first peeks until an
        // intent exists and only then takes it.
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1001, article.getIntExtra("id", 0));

        TextView follow = activity.findViewById(R.id.attention);
        assertEquals("关注", follow.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double click
        follow.performClick();
        AppTestSupport.waitFor(() -> "已关注".equals(follow.getText().toString()));
        // The stored row pairs follower 100001 with the author's user id, which proves the request
        // reached the server and did not only change the label.
        assertNotNull(AppTestSupport.mineRow(server, "follows", "follower", "100001", "userid", "200011"));
        // the page opened again knows the follow, and the author leads the user's follow list
        assertEquals("已关注", ((TextView) open(11).findViewById(R.id.attention)).getText().toString());
        // The follow list is built without extras, so it lists the follows of the user who is
        // logged in.
        MyForceListActivity follows = Robolectric.buildActivity(MyForceListActivity.class).setup().get();
        MineTestSupport.row(follows.findViewById(R.id.force_list), 2, 0).performClick(); // the followed authors
        assertEquals(11, MineTestSupport.opened(follows, AuthorDetailActivity.class).getIntExtra("id", -1));
    }

    @Test
    public void aRefusedFollowKeepsTheAuthorPageOpen() throws Exception {
        AppTestSupport.logIn("200011", "王编辑"); // the author, who may not follow himself
        AuthorDetailActivity activity = open(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double click
        activity.findViewById(R.id.attention).performClick();
        // The refusal shows only as a toast, and the assertion after it checks that the screen
        // stays open rather than finishing on the error.
        AppTestSupport.waitFor(() -> "不能关注该用户".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void followingNeedsALogin() {
        // This test never calls logIn, so the follow click goes to the login screen instead of the
        // server.
        AuthorDetailActivity activity = open(12);
        activity.findViewById(R.id.attention).performClick();
        // The login screen starts synchronously on the click, so no wait comes before reading the
        // intent.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(3, server.area("mine").getAsJsonArray("follows").size()); // the seeded ones
    }
}
