/*
 * Opens the exclusive list from the tag on row 3 of the home feed, using
 * ColumnActivityTest.openFromHome. It checks that the list holds two items and that the second one
 * opens article 3202.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.brand.list.ChannelFragment2Test;
import server.LocalServer;

/** The exclusive list (channel 998), opened from the tag of the home page's headline row. */
@RunWith(RobolectricTestRunner.class)
public class ExclusiveListActivityTest {

    /**
     * Local server for this test; it is set in setUp and stopped in tearDown.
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

    @Test
    public void exclusiveTagListsTheExclusives() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 3 of the home feed is the headline row, and its dj_tag view opens the exclusive
        // list.
        Intent open = ColumnActivityTest.openFromHome(main, 3, R.id.dj_tag);
        assertEquals(ExclusiveListActivity.class.getName(), open.getComponent().getClassName());

        ExclusiveListActivity exclusives = Robolectric.buildActivity(ExclusiveListActivity.class, open).setup().get();
        // The fragment is looked up once, before the wait, so it must already exist right after
        // setup; the poll then watches only its list.
        Fragment page = exclusives.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        waitFor(() -> ChannelFragment2Test.listOf(page).getAdapter().getItemCount() == 2);
        RecyclerView list = ChannelFragment2Test.listOf(page);
        // Position 1 holds the second exclusive, whose seeded id is 3202.
        Intent article = ChannelFragment2Test.clicked(exclusives, list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3202, article.getIntExtra("id", 0));
    }
}
