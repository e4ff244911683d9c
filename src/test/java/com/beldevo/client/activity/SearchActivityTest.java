/*
 * Exercises the search screen against a LocalServer, and empties the saved search history before
 * each test. Hot and recommended keyword tags load from the server. Tapping one runs the search on
 * the pager's current tab, hides the hot-tag panel and stores the keyword as a history tag. The
 * helpers reach into the current page's RecyclerView to count results. firstRowOpens follows a
 * result into whichever activity it starts, reusing ArticleDetailActivityTest's layOut and shows
 * helpers.
 */
package com.beldevo.client.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.AppGlobals;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.entity.SearchCache;
import com.beldevo.client.revision2020.activity.ArticleDetailActivityTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Removes SearchCache rows left by earlier tests, so history counts here start from zero.
        AppGlobals.dbUtils.deleteAll(SearchCache.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SearchActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", 0);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** The count of result rows on the pager's current page once its search has answered. */
    private static int resultsOfCurrentPage(SearchActivity search) {
        ViewPager pager = search.findViewById(R.id.viewpager);
        // Asks the adapter for the fragment at the current index, because that page's view holds
        // the result list.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        RecyclerView list = page.getView().findViewById(R.id.content_list);
        return list.getAdapter().getItemCount();
    }

    private static int tagCount(View layout) {
        ViewGroup group = (ViewGroup) layout;
        // Tags sit inside one wrapping child of the layout, so the count is that child's children,
        // and an empty layout counts 0. Example: one wrapper holding four tag views gives 4.
        return group.getChildCount() == 0 ? 0 : ((ViewGroup) group.getChildAt(0)).getChildCount();
    }

    @Test
    public void hotKeywordSearchesTheTabsAndIsRemembered() throws Exception {
        SearchActivity search = open();
        // Four hot tags and two recommend rows must arrive from the server before anything is
        // tapped.
        waitFor(() -> tagCount(search.findViewById(R.id.layout_hot_tags)) == 4
                && ((ViewGroup) search.findViewById(R.id.layout_recommend_tags)).getChildCount() == 2);

        // Tapping "购物中心" searches the articles tab (channel 5).
        ViewGroup hot = (ViewGroup) ((ViewGroup) search.findViewById(R.id.layout_hot_tags)).getChildAt(0);
        hot.getChildAt(0).performClick();
        // Runs main-looper work posted up to 700 ms ahead, which has to run before the results are
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(() -> resultsOfCurrentPage(search) == 1);
        assertEquals(View.GONE, search.findViewById(R.id.flayout_hot_tag).getVisibility());
        // The tapped keyword is now stored as exactly one history tag.
        waitFor(() -> tagCount(search.findViewById(R.id.layout_histroy_tags)) == 1);

        // The reports tab (channel 1) searches the same keyword.
        search.findViewById(R.id.tv_tag_zz).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(() -> resultsOfCurrentPage(search) == 1);
        // The reports tab is page index 1 of the pager.
        assertEquals(1, ((ViewPager) search.findViewById(R.id.viewpager)).getCurrentItem());

        assertTrue(firstRowOpens(search, "年度购物中心报告"));

        // Videos and authors (channels 4 and 6) search their own lists.
        for (int tab : new int[]{R.id.tv_tag_sp, R.id.tv_tag_author}) {
            search.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            waitFor(() -> resultsOfCurrentPage(search) == 1);
        }
        // After the loop the author tab is current, so this taps that tab's first row.
        assertTrue(firstRowOpens(search, "购物中心观察"));
    }

    /** Taps the first result of the current page and waits until the screen it opens shows the text. */
    private static boolean firstRowOpens(SearchActivity search, String text) throws Exception {
        ViewPager pager = search.findViewById(R.id.viewpager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // findViewHolderForAdapterPosition only finds rows that have been laid out, so the list
        // passes through layOut first.
        RecyclerView list = ArticleDetailActivityTest.layOut(page.getView().findViewById(R.id.content_list));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        // The activity class is taken from the started intent, so the same helper works for
        // whichever screen a row opens.
        Activity detail = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        waitFor(() -> ArticleDetailActivityTest.shows(ArticleDetailActivityTest.layOut(screen), text));
        // True means the opened screen showed the text and did not close itself.
        return !detail.isFinishing();
    }

    @Test
    public void historyShowsTheTenNewestAndClears() throws Exception {
        // Twelve entries are saved so the screen's cap of ten can be seen.
        for (int i = 1; i <= 12; i++) {
            AppGlobals.dbUtils.save(new SearchCache("词" + i));
        }
        SearchActivity search = open();
        // With 12 saved, only 10 history tags appear.
        waitFor(() -> tagCount(search.findViewById(R.id.layout_histroy_tags)) == 10);
        assertEquals(View.VISIBLE, search.findViewById(R.id.v_historysearch).getVisibility());

        search.findViewById(R.id.clear_history).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.v_historysearch).getVisibility());
        // Clearing removes the stored rows as well as the tags on screen.
        assertNull(AppGlobals.dbUtils.findFirst(SearchCache.class));
    }
}
