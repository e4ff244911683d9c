/*
 * Drives the home tab against a LocalServer that is started fresh for each test. The tests open
 * MainActivity, show the home tab and wait until the feed's first reply has filled the list. They
 * then check the channel strip, the channel-editing round trip, the row types and order of the
 * home feed, where each row's tap leads, and how the headline row binds. The static helpers page,
 * listOf and clicked are public, so other tests can find and drive the same feed.
 */
package app.brand.list;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.ChannelActivity2;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.revision2020.activity.FastNewsListActivity;
import com.beldevo.client.revision2020.activity.HotPointActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.revision2020.adapter.HomePageAdapter;
import com.beldevo.client.revision2020.fragment.RecommendChildFragment;
import com.google.gson.JsonArray;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/** The home tab: its channel strip and the home feed of channel 0. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragment2Test {

    /**
     * A new server is started in setUp and stopped in tearDown, so data one test changes through
     * server.area never reaches the next test.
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
     * Looks for the home tab among the main screen's fragments, then for its feed page among that
     * tab's child fragments. Returns null until both exist, so callers can poll it while the tab
     * is still being added.
     */
    public static RecommendChildFragment page(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof ChannelFragment2)) {
                continue;
            }
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof RecommendChildFragment) {
                    return (RecommendChildFragment) f;
                }
            }
        }
        return null;
    }

    /**
     * Lays the list out 20000 pixels tall so RecyclerView binds a holder for every row of the
     * feed. Without this, findViewHolderForAdapterPosition returns null for positions such as 12
     * or 15, which are far below one screen.
     */
    public static RecyclerView listOf(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.content_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /**
     * Returns null when the click starts nothing. Because getNextStartedActivity takes the intent
     * off the queue, each call sees only the screens started by its own click.
     */
    public static Intent clicked(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The tab counts as ready only when the feed page exists, has a view, and its list holds rows.
     * An empty adapter means the first server reply has not arrived yet.
     */
    private MainActivity openHomeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_home).performClick();
        waitFor(() -> page(main) != null && page(main).getView() != null
                && listOf(page(main)).getAdapter().getItemCount() > 0);
        return main;
    }

    @Test
    public void recreatingTheMainScreenKeepsOneHomeTab() {
        // recreate destroys and rebuilds the activity. If the restored home fragment were kept and
        // a new one were also added, this count would be 2.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        int homeTabs = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            homeTabs += f instanceof ChannelFragment2 ? 1 : 0;
        }
        assertEquals(1, homeTabs);
    }

    @Test
    public void stripKeepsTheHomeChannelAndOpensSearchAndChannelEditing() {
        MainActivity main = openHomeTab();
        ScrollIndicatorView strip = main.findViewById(R.id.tab_indicator);
        // The stored channels are the six defaults; the strip keeps channel 0 only.
        android.view.ViewGroup tabs = (android.view.ViewGroup) strip.getChildAt(0);
        // Child 0 of the indicator holds one view per tab, so a count of 1 means the strip shows
        // only channel 0.
        assertEquals(1, tabs.getChildCount());
        ViewPager pager = main.findViewById(R.id.content_viewPager);
        assertEquals(1, pager.getAdapter().getCount());

        Intent search = clicked(main, main.findViewById(R.id.link_search_iv));
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Search opened from the home tab carries type 0.
        assertEquals(0, search.getIntExtra("type", -1));

        Intent edit = clicked(main, main.findViewById(R.id.channel_manage));
        assertEquals(ChannelActivity2.class.getName(), edit.getComponent().getClassName());
        ChannelActivity2 channels = Robolectric.buildActivity(ChannelActivity2.class, edit).setup().get();
        // Tapping the first entry of the other channels changes the channel selection. That change
        // is why the result intent below carries a non-empty ids string.
        View firstOther = ((android.view.ViewGroup) channels.findViewById(R.id.other_channels)).getChildAt(0);
        firstOther.performClick();
        // The adapter is captured before finish, so the wait can compare by identity. A rebuilt
        // strip must bring in a new adapter object, not just refresh the old one.
        androidx.viewpager.widget.PagerAdapter before = pager.getAdapter();
        channels.finish();
        // Event 10006 rebuilds the strip with a new adapter.
        waitFor(() -> pager.getAdapter() != before);
        assertNotSame(before, pager.getAdapter());
        // ChannelActivity2 hands back the chosen channel ids as its result.
        assertTrue(shadowOf(channels).getResultIntent().getStringExtra("ids").length() > 0);
    }

    @Test
    public void homeFeedRowsOpenTheirScreens() {
        MainActivity main = openHomeTab();
        RecyclerView list = listOf(page(main));
        HomePageAdapter adapter = (HomePageAdapter) list.getAdapter();
        // menu, banners, fast news, headlines, 12 rows with the topic block before the 7th row and
        // the top-reads block before the 11th.
        assertEquals(4 + 12 + 2, adapter.getItemCount());
        // With 18 rows, the positions are: 0 menu, 1 banners, 2 fast news, 3 headlines, 4–9 rows
        // one to six, 10 the topic block, 11–14 rows seven to ten, 15 the top-reads block, and
        // 16–17 rows eleven and twelve.
        assertEquals(HomePageAdapter.TYPE_MENU, adapter.getItemViewType(0));
        assertEquals(HomePageAdapter.TYPE_LB, adapter.getItemViewType(1));
        assertEquals(HomePageAdapter.TYPE_KX, adapter.getItemViewType(2));
        assertEquals(HomePageAdapter.TYPE_DJ, adapter.getItemViewType(3));
        assertEquals(HomePageAdapter.TYPE_ZT, adapter.getItemViewType(10));
        assertEquals(HomePageAdapter.TYPE_TT, adapter.getItemViewType(15));

        View menu = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(HotPointActivity.class.getName(),
                clicked(main, menu.findViewById(R.id.index_hot)).getComponent().getClassName());
        assertEquals(FastNewsListActivity.class.getName(),
                clicked(main, list.findViewHolderForAdapterPosition(2).itemView).getComponent().getClassName());

        // Position 4 holds the first article row, and its tap passes the article id as the int
        // extra "id".
        Intent article = clicked(main, list.findViewHolderForAdapterPosition(4).itemView);
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3001, article.getIntExtra("id", 0));
        // Position 6 is the third article row, and it opens the column detail screen rather than
        // the article screen.
        Intent column = clicked(main, list.findViewHolderForAdapterPosition(6).itemView);
        assertEquals(SpecialColumnNewsDetailActivity.class.getName(), column.getComponent().getClassName());
        // Position 12 is the eighth article row, which is an ad. Its tap hands the ad's landing
        // address to BrowserActivity as "url".
        Intent ad = clicked(main, list.findViewHolderForAdapterPosition(12).itemView);
        assertEquals(BrowserActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://ad.example/landing/7", ad.getStringExtra("url"));
    }

    @Test
    public void headlinesRowBindsTwoHeadlines() {
        // The server's home data is changed before the tab is opened, so the first reply already
        // carries only two headlines.
        JsonArray headlines = server.area("home").getAsJsonArray("headlines");
        headlines.remove(2);
        MainActivity main = openHomeTab();
        View row = listOf(page(main)).findViewHolderForAdapterPosition(3).itemView;
        assertEquals("头条二：零售新品牌", ((TextView) row.findViewById(R.id.dj2)).getText().toString());
        // With two headlines, the third slot is set to empty text instead of keeping whatever the
        // layout held.
        assertEquals("", ((TextView) row.findViewById(R.id.dj3)).getText().toString());
    }
}
