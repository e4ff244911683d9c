/*
 * Robolectric test that opens the column screen from the first row of the home feed, then checks
 * the rows it lists and the screen each kind of row opens. A local server is started before each
 * test and stopped after it. openFromHome waits for the home feed to fill before it clicks, and
 * ExclusiveListActivityTest reuses it to reach its own screen.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.AuthorDetailActivity;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.brand.list.ChannelFragment2Test;
import app.ui.adapter.HomeArticleAdapter;
import server.LocalServer;

/** The column list (channel 999), opened from the home menu row. */
@RunWith(RobolectricTestRunner.class)
public class ColumnActivityTest {

    /**
     * Local server whose state the tests talk to; it is set in setUp and stopped in tearDown.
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

    /** Opens the home tab and returns the screen its row's view starts. */
    static Intent openFromHome(MainActivity main, int row, int viewId) {
        // Waits until the home page fragment exists, has its view and has at least one feed item.
        // Without this wait, findViewHolderForAdapterPosition below can return null and the click
        // would fail.
        waitFor(() -> ChannelFragment2Test.page(main) != null && ChannelFragment2Test.page(main).getView() != null
                && ChannelFragment2Test.listOf(ChannelFragment2Test.page(main)).getAdapter().getItemCount() > 0);
        RecyclerView feed = ChannelFragment2Test.listOf(ChannelFragment2Test.page(main));
        // The row is an adapter position, and viewId picks the clickable view inside that row. The
        // result is the Intent that ChannelFragment2Test.clicked reports for the click.
        return ChannelFragment2Test.clicked(main, feed.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId));
    }

    @Test
    public void columnEntryListsAuthorsAndColumnArticles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 0 of the home feed holds the menu, and its index_column view opens the column
        // screen.
        Intent open = openFromHome(main, 0, R.id.index_column);
        assertEquals(ColumnActivity.class.getName(), open.getComponent().getClassName());

        // Builds the column screen from the exact Intent the home click produced, so any extras
        // set by home reach it unchanged.
        ColumnActivity column = Robolectric.buildActivity(ColumnActivity.class, open).setup().get();
        // Polls until the fragment in main_fragment has a view and its list holds items; the
        // fragment may not exist on the first poll.
        waitFor(() -> {
            Fragment page = column.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
            return page != null && page.getView() != null && ChannelFragment2Test.listOf(page).getAdapter().getItemCount() > 0;
        });
        RecyclerView list = ChannelFragment2Test.listOf(column.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
        // the author strip, two column articles and one ad
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(HomeArticleAdapter.TYPE_AUTHOR, list.getAdapter().getItemViewType(0));
        assertEquals(HomeArticleAdapter.TYPE_AD, list.getAdapter().getItemViewType(3));

        // Position 1 is the first column article under the author strip; the seeded article id is
        // 3301.
        Intent article = ChannelFragment2Test.clicked(column, list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3301, article.getIntExtra("id", 0));
        // The author strip holds its own RecyclerView. getChildAt below indexes laid-out child
        // views, not adapter positions, and child 3 is author 9002 here.
        RecyclerView authors = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.author_list);
        assertEquals(4, authors.getAdapter().getItemCount());
        Intent author = ChannelFragment2Test.clicked(column, authors.getChildAt(3));
        assertEquals(AuthorDetailActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(9002, author.getIntExtra("id", 0));
        // The ad row at position 3 opens the browser screen and passes the ad link under "url".
        Intent ad = ChannelFragment2Test.clicked(column, list.findViewHolderForAdapterPosition(3).itemView);
        assertEquals(BrowserActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://ad.example/column/1", ad.getStringExtra("url"));
    }
}
