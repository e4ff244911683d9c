/*
 * Tests the events tab of the main screen against a LocalServer that is started fresh for each
 * test. The tab holds a ViewPager of ActivityListFragment pages, one per event type. The helpers
 * switch to the tab, find the page the pager is showing once its adapter has rows, and give the
 * list a fixed size so scrolling and holder lookup work. The tests cover paging through all
 * events, stopping at a short last page, opening a tapped event, and filtering the list to a
 * single type.
 */
package app.brand.list;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.revision2020.activity.ActivityDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ui.adapter.ActivityAdapter;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabFragmentTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list page of the events tab shown at the given type tab, once its first reply is in. */
    private static ActivityListFragment page(MainTabFragment tab, int index) {
        // Lets timed main-looper work up to 400 ms run first, so any delayed page setup has
        // happened before the wait starts polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> pageAt(tab, index) != null && ActivityListFragment.getAdapter(pageAt(tab, index)).getItemCount() > 0);
        return pageAt(tab, index);
    }

    /**
     * The pager's current item and isMenuVisible together pick the page on screen, not a neighbour
     * the pager keeps alive. Returns null while the page has no view yet.
     */
    private static ActivityListFragment pageAt(MainTabFragment tab, int index) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof ActivityListFragment && f.getView() != null
                    && MainTabFragment.getViewPager(tab).getCurrentItem() == index && f.isMenuVisible()) {
                return (ActivityListFragment) f;
            }
        }
        return null;
    }

    private static MainTabFragment eventsTab(MainActivity main) {
        main.findViewById(R.id.main_tab_events).performClick();
        // Idling the main looper runs the fragment transaction that the tab click queued. Without
        // it, the events tab is not yet among the fragments.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainTabFragment) {
                return (MainTabFragment) f;
            }
        }
        throw new AssertionError("no events tab");
    }

    /**
     * A fixed 1080×1920 size gives the list a real height, so scrollBy can reach the end and
     * holders exist for the rows on screen.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theEventsTabPagesAllEventsAndOpensTheTappedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabFragment tab = eventsTab(main);
        ActivityListFragment all = page(tab, 0);
        ActivityAdapter adapter = (ActivityAdapter) ActivityListFragment.getAdapter(all);
        // the menu row, then the first 15 of the 17 events
        assertEquals(16, adapter.getItemCount());
        // The menu row reports view type -1, which sets it apart from the event rows.
        assertEquals(-1, adapter.getItemViewType(0));

        RecyclerView list = ActivityListFragment.getContentList(all);
        layOut(list);
        list.scrollBy(0, 100000);
        // Reaching the end loads the second page of 2 events, giving 1 + 17 = 18 rows.
        waitFor(() -> adapter.getItemCount() == 18);
        // a short page is the last one: scrolling to the end again asks for nothing
        layOut(list);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        // No ids are pending, so the second scroll to the end sent no request.
        assertTrue(ActivityListFragment.getPendingIds(all).isEmpty());

        // The list is scrolled back so the first event row, at position 1 after the menu row, has
        // a bound holder to click.
        list.scrollToPosition(1);
        layOut(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", -1));
    }

    @Test
    public void aTypeTabListsOnlyThatType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabFragment tab = eventsTab(main);
        ViewGroup indicator = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.tab_indicator)).getChildAt(0);
        // 公开课
        indicator.getChildAt(2).performClick();
        // Clicking the indicator child moves the pager to index 2, and page waits for that page's
        // first reply.
        ActivityListFragment open = page(tab, 2);
        ActivityAdapter adapter = (ActivityAdapter) ActivityListFragment.getAdapter(open);
        // One menu row plus the four events of this type.
        assertEquals(1 + 4, adapter.getItemCount());
        RecyclerView list = ActivityListFragment.getContentList(open);
        layOut(list);
        for (int i = 1; i < adapter.getItemCount(); i++) {
            ActivityAdapter.ActivityViewHolder row = (ActivityAdapter.ActivityViewHolder) list.findViewHolderForAdapterPosition(i);
            assertEquals("公开课", row.type.getText().toString());
        }
        // Binding and scrolling the filtered rows started no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
