package com.beldevo.client.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
        AppTestSupport.waitFor(() -> pushes.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        ExpandableListView list = ((PullToRefreshExpandableListView) pushes.findViewById(R.id.index_list))
                .getRefreshableView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
    }

    @Test
    public void theFollowListShowsTheAuthorsAUserFollows() {
        FansAndFollowActivity follows = Robolectric.buildActivity(FansAndFollowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansAndFollowActivity.class).putExtra("userid", "100001"))
                .setup().get();
        AppTestSupport.waitFor(() -> follows.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, follows.findViewById(R.id.layout_no_attention).getVisibility());
        assertEquals(2, rows(follows.getWindow().getDecorView()));
    }

    private static int rows(View root) {
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.index_list)).getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void myMessagesShowRepliesOnTheFirstPageAndNoLikesOnTheSecond() {
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class).putExtra("userid", "100001"))
                .setup().get();
        List<Fragment> pages = messages.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        View replies = pages.get(0).getView();
        View likes = pages.get(1).getView();
        AppTestSupport.waitFor(() -> likes.findViewById(R.id.process_layout).getVisibility() == View.GONE
                && replies.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        assertEquals(2, rows(replies));
        assertEquals(View.VISIBLE, likes.findViewById(R.id.layout_no_zan).getVisibility());
    }
}
