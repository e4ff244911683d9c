/*
 * Opens the subject detail screen for subject 301 against a local server and waits until the
 * comments have loaded. It checks the title, the comment count and an article row. A keyword is
 * then applied directly through onKeywordSelected, and the test waits for the filtered list.
 * Finally an article row is tapped and the started Intent is checked.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.revision2020.activity.ArticleDetailActivityTest.layOut;
import static com.beldevo.client.revision2020.activity.ArticleDetailActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SubjectDetailActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Started through AppTestSupport. No user is logged in for this screen.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheTopicWithItsArticlesAndCommentsAndFiltersByKeyword() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class).putExtra("id", 301);
        SubjectDetailActivity activity = Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        // The list goes through layOut before each text check, and waitFor repeats the check until
        // the comment text shows.
        AppTestSupport.waitFor(() -> shows(layOut(list), "这个专题很全面。"));
        assertEquals("便利店专题", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The count view shows the subject's two comments.
        assertEquals("2", ((TextView) activity.findViewById(R.id.detail_comment_num)).getText().toString());
        assertTrue(shows(list, "社区团购的下半场"));

        // Called directly, not through a tap. "鲜食" removes one article and keeps the other, and
        // the wait watches for the removed title to disappear.
        activity.onKeywordSelected("鲜食");
        AppTestSupport.waitFor(() -> !shows(layOut(list), "社区团购的下半场"));
        assertTrue(shows(list, "便利店鲜食的毛利账"));

        // an article row opens the article
        list.getChildAt(1).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1004, article.getIntExtra("id", 0));
    }
}
