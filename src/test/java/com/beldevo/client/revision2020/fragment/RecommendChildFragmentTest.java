/*
 * Checks channel pages reached from two places against a local server. From the main screen's
 * first feed row, the overseas entry opens a screen whose hosted channel page lists two articles,
 * and the second one opens article 3106. From the search screen, the first pager page stays empty
 * until a keyword is submitted, shows one match for a known word, and shows an opaque "no content"
 * view for an unknown one. That view must take a tap at the top of the page so no activity starts.
 * Fragment and list lookups go through ChannelFragment2Test's helpers.
 */
package com.beldevo.client.revision2020.fragment;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.beldevo.client.revision2020.activity.OverSeasActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.brand.list.ChannelFragment2Test;
import server.LocalServer;

/** Channel pages by channel id, and their search mode. */
@RunWith(RobolectricTestRunner.class)
public class RecommendChildFragmentTest {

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
    public void overseasEntryShowsTheArticlesOfItsChannel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // page(main) is queried again on every check, because the fragment, its view and its list
        // items appear at different times.
        waitFor(() -> ChannelFragment2Test.page(main) != null && ChannelFragment2Test.page(main).getView() != null
                && ChannelFragment2Test.listOf(ChannelFragment2Test.page(main)).getAdapter().getItemCount() > 0);
        RecyclerView feed = ChannelFragment2Test.listOf(ChannelFragment2Test.page(main));
        // Feed position 0 is the menu row that holds the overseas entry.
        View menu = feed.findViewHolderForAdapterPosition(0).itemView;
        // clicked returns the Intent that tapping the view started.
        Intent open = ChannelFragment2Test.clicked(main, menu.findViewById(R.id.index_oversea));
        assertEquals(OverSeasActivity.class.getName(), open.getComponent().getClassName());

        // Channel 1026 lists the articles of type 26.
        OverSeasActivity overseas = Robolectric.buildActivity(OverSeasActivity.class, open).setup().get();
        // The channel page is the fragment in main_fragment. Its list should hold exactly the two
        // articles of that channel.
        Fragment page = overseas.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        waitFor(() -> ChannelFragment2Test.listOf(page).getAdapter().getItemCount() == 2);
        RecyclerView list = ChannelFragment2Test.listOf(page);
        // Position 1 is the row for article 3106.
        Intent article = ChannelFragment2Test.clicked(overseas, list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3106, article.getIntExtra("id", 0));
    }

    @Test
    public void searchPagesWaitForAKeywordAndShowWhenNothingMatches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ViewPager pager = search.findViewById(R.id.viewpager);
        // instantiateItem hands back page 0's fragment from the pager adapter, so the test can
        // read its list directly.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        // Advancing the looper by 700 ms gives the page time to act. Without a keyword its list
        // stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(0, ChannelFragment2Test.listOf(page).getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.search_content)).setText("购物中心");
        search.findViewById(R.id.search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // "购物中心" matches a single item.
        waitFor(() -> ChannelFragment2Test.listOf(page).getAdapter().getItemCount() == 1);

        ((EditText) search.findViewById(R.id.search_content)).setText("不存在的词");
        search.findViewById(R.id.search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // An unknown word leaves nothing to show, so no_content becomes visible.
        waitFor(() -> page.getView().findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
        // 暂无内容 covers the last keyword's row and takes its tap
        View root = page.getView();
        // An opaque background means the row from the previous keyword cannot show through.
        assertEquals(PixelFormat.OPAQUE, root.findViewById(R.id.no_content).getBackground().getOpacity());
        // The view tree is measured and laid out at 1080 by 1920 so the touch coordinates fall on
        // real view bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // A DOWN and then an UP at (540, 20), near the top of the page where the previous result
        // row sat, together make a tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 540, 20, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No activity was started, so the tap stopped at no_content and did not reach the row
        // beneath it.
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
