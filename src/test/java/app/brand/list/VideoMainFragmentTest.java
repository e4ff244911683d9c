/*
 * Drives the main screen's video tab against a local server that each test starts and stops. After
 * the tab is clicked, the tests idle the main looper in 100 ms steps until a child page shows a
 * grid of seven items. The first test then checks the tab strip, clicks the first grid item and
 * follows the started intent into the swipe player. There it logs a user in and checks the
 * server's history row and the local collect record. The second test recreates the activity and
 * waits until the restored pages fill their grids again.
 */
package app.brand.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;

import com.aliyun.player.aliyunlistplayer.view.AliyunListPlayerView;
import com.beldevo.client.AppTestSupport;
import com.beldevo.client.MineTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.revision2020.activity.VideoListPlayerActivity;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.lidroid.xutils.exception.DbException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VideoMainFragmentTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server and its own
     * served data.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also reopens the app database for this test's data folder and resets the
        // click and file-provider statics.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first VideoMainFragment among the activity's top-level fragments, or null if the
     * tab has not been added yet.
     */
    private static VideoMainFragment videoTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoMainFragment) {
                return (VideoMainFragment) f;
            }
        }
        return null;
    }

    /** The grid of the page that lists this many videos, or null. */
    private static RecyclerView grid(VideoMainFragment tab, int count) {
        // Only pages whose view exists are checked, since a page without a view has no grid yet.
        // The item count tells the page filled from the server (seven videos) apart from pages
        // that are empty or still loading.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof VideoListFragment && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.content_list);
                if (list.getAdapter().getItemCount() == count) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void theVideoTabTakesItsChannelsFromTheListAndOpensTheSwipePlayer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_video).performClick();
        // Runs the fragment transaction posted by the tab click, so videoTab can find the fragment
        // on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        VideoMainFragment tab = videoTab(main);
        assertNotNull(tab);
        // waitFor already idles the looper, but idleFor also moves the clock forward 100 ms per
        // round, so the delayed page refresh comes due. The wait fails after ten seconds.
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the pages refresh after 300 ms
            return grid(tab, 7) != null;
        });
        // event 10011 replaced the seven default tabs by 推荐 and the two served columns
        ViewGroup tabs = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.tab_indicator)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());

        RecyclerView list = grid(tab, 7);
        // A RecyclerView creates no item views until it is measured and laid out. Without these
        // two calls getChildAt(0) would have nothing to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so this reads the
        // intent started by the item click.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(401, play.getIntExtra("id", 0));
        // The player is opened with the video id only, with no list of columns passed along.
        assertFalse(play.hasExtra("columns"));

        // The login is stored before the player is built, so the history record it posts carries
        // user 100001.
        AppTestSupport.logIn("100001", "林小零");
        VideoListPlayerActivity player = Robolectric.buildActivity(VideoListPlayerActivity.class, play).setup().get();
        AliyunListPlayerView view = player.findViewById(R.id.list_player_view);
        // The player view's first child is taken as the RecyclerView that holds one page per
        // video.
        RecyclerView pages = (RecyclerView) view.getChildAt(0);
        AppTestSupport.waitFor(() -> pages.getAdapter().getItemCount() == 7);
        // mineRow matches field and text pairs, so this finds a history row for this user, column
        // type 23 and video 401.
        assertNotNull(AppTestSupport.mineRow(server, "history", "userid", "100001", "columntype", "23", "columnid", "401"));

        // collecting page 2 (video 402) marks that video, not the opened one (401)
        pages.scrollToPosition(1);
        // Takes the page at position 1 of the seven; the clicked control below is reached by its
        // position in that page's layout.
        ViewGroup page2 = (ViewGroup) MineTestSupport.row(pages, 7, 1);
        ((ViewGroup) page2.getChildAt(3)).getChildAt(2).performClick();
        // The collect is stored asynchronously, so the test polls for the first LocalCollect row.
        // The lambda cannot throw the checked DbException, so it is wrapped in an AssertionError.
        AppTestSupport.waitFor(() -> {
            try {
                return AppGlobals.dbUtils.findFirst(LocalCollect.class) != null;
            } catch (DbException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(402, AppGlobals.dbUtils.findFirst(LocalCollect.class).getDataId());
    }

    @Test
    public void aRecreatedVideoPageKeepsItsChannel() throws Exception {
        // The controller is kept so the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_tab_video).performClick();
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return grid(videoTab(controller.get()), 7) != null;
        });
        // recreate builds a new activity instance, so the old activity and its fragments are stale
        // from here on. The lookups below therefore use main.
        MainActivity main = controller.recreate().get(); // the system brings the pages back
        main.findViewById(R.id.main_tab_video).performClick();
        // The test passes only if the restored pages load their seven items again after
        // recreation.
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the restored pages load again
            return grid(videoTab(main), 7) != null;
        });
    }
}
