/*
 * Tests screens that list server data: the push history grouped by day in an expandable list, a
 * user's follow list, and the two-page message screen. Push rows choose their target from the
 * address, so a numeric address starts the article screen with that id and any other starts the
 * browser with the url. The class also checks that a blank time on the first push gets its own
 * group with an empty title. Row counts go through the rows helper, which removes header and
 * footer views from the adapter count.
 */
package com.beldevo.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

/** The push history and the follow list: lists that page from the server. */
@RunWith(RobolectricTestRunner.class)
public class LegacyListActivitiesTest {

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
    public void pushesAreGroupedByDay() {
        PushListActivity pushes = Robolectric.buildActivity(PushListActivity.class).setup().get();
        // The process layout hides once the first page has arrived, and the test waits for that
        // before reading the adapter.
        AppTestSupport.waitFor(() -> pushes.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        ExpandableListView list = ((PullToRefreshExpandableListView) pushes.findViewById(R.id.index_list))
                .getRefreshableView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // There are two day groups, and the first day holds two pushes.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));

        // a numeric address is an article id, any other opens in the browser
        adapter.getChildView(0, 0, false, null, list).performClick();
        AppTestSupport.waitFor(() -> shadowOf(pushes).peekNextStartedActivity() != null);
        Intent article = shadowOf(pushes).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1201, article.getIntExtra("id", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double click
        adapter.getChildView(0, 1, false, null, list).performClick();
        AppTestSupport.waitFor(() -> shadowOf(pushes).peekNextStartedActivity() != null);
        // The second push has a non-numeric address, so the browser receives it unchanged as its
        // "url" extra.
        assertEquals("http://m.retailnews.example/topic/community",
                shadowOf(pushes).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aFirstPushWithoutATimeGetsAnUntitledGroup() {
        // Blanking the first push's time before the screen loads produces three groups instead of
        // two.
        server.area("legacy").getAsJsonArray("pushes").get(0).getAsJsonObject().addProperty("time", "");
        PushListActivity pushes = Robolectric.buildActivity(PushListActivity.class).setup().get();
        AppTestSupport.waitFor(() -> pushes.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        ExpandableListAdapter adapter = ((PullToRefreshExpandableListView) pushes.findViewById(R.id.index_list))
                .getRefreshableView().getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        // The blank time gives its group an empty title, and that group comes first.
        assertEquals("", adapter.getGroup(0));
    }

    @Test
    public void theFollowListShowsTheAuthorsAUserFollows() {
        // The "userid" extra chooses whose follows are listed.
        FansAndFollowActivity follows = Robolectric.buildActivity(FansAndFollowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansAndFollowActivity.class).putExtra("userid", "100001"))
                .setup().get();
        AppTestSupport.waitFor(() -> follows.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        // The no-follows view stays hidden because the user follows authors.
        assertEquals(View.GONE, follows.findViewById(R.id.layout_no_attention).getVisibility());
        assertEquals(2, rows(follows.getWindow().getDecorView()));

        ListView list = ((PullToRefreshListView) follows.findViewById(R.id.index_list)).getRefreshableView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int first = list.getHeaderViewsCount();
        // The header count is the adapter position of the first follow row, and that row is also
        // the child at the same index once the list is laid out.
        list.performItemClick(list.getChildAt(first), first, 0);
        AppTestSupport.waitFor(() -> shadowOf(follows).peekNextStartedActivity() != null);
        Intent author = shadowOf(follows).getNextStartedActivity();
        assertEquals(AuthorDetailActivity.class.getName(), author.getComponent().getClassName());
        // Id 201 is the first followed author.
        assertEquals(201, author.getIntExtra("id", 0));
    }

    /**
     * The helper takes a root View, so it works both for an activity's decor view and for a
     * fragment's view.
     */
    private static int rows(View root) {
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.index_list)).getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void myMessagesShowRepliesOnTheFirstPageAndNoLikesOnTheSecond() {
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class).putExtra("userid", "100001"))
                .setup().get();
        // Both pages are fragments that exist after setup, with replies first and likes second.
        List<Fragment> pages = messages.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        View replies = pages.get(0).getView();
        View likes = pages.get(1).getView();
        // Each page loads on its own, so the test waits for both loading overlays to hide.
        AppTestSupport.waitFor(() -> likes.findViewById(R.id.process_layout).getVisibility() == View.GONE
                && replies.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        assertEquals(2, rows(replies));
        // The likes page shows its empty view because there are no likes.
        assertEquals(View.VISIBLE, likes.findViewById(R.id.layout_no_zan).getVisibility());
    }
}
