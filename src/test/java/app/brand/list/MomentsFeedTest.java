/*
 * Tests the moments tab: a ViewPager of MomentsFragment pages that show the newest, hot and
 * followed feeds, against a LocalServer whose moments data the tests extend. Each change to the
 * server's data happens under the lock on server.state(). Opening the tab also holds that lock
 * until the main looper is idle, so no reply arrives before the pages listen for it. The tests
 * cover paging, liking a moment (kept as a LocalGood row and counted once on the server), opening
 * the detail screen, the filtered feeds, and resuming a post after the user logs in.
 */
package app.brand.list;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.revision2020.activity.MomentAddActivity;
import com.beldevo.client.revision2020.activity.MomentDetailActivity;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.revision2020.entity.LocalGood;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.base.AppGlobals;
import app.event.IdNamePair;
import server.Lists;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MomentsFeedTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Statics outlive a Robolectric test, files don't: open this test's database as the screens do.
        AppGlobals.daoConfig = null;
        AppGlobals.dbUtils = null;
        AppGlobals.initDb(RuntimeEnvironment.getApplication());
        server = AppTestSupport.startServer();
        // LocalGood rows left by an earlier test would mark moments as already liked.
        AppGlobals.dbUtils.deleteAll(LocalGood.class);
        // The camera permission is granted so the post screen is started with hasCamera set to
        // true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void addMoment(int id, String title, String addtime) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("userid", "100002");
        m.addProperty("title", title);
        m.addProperty("content", "内容" + id);
        m.addProperty("pics", "");
        m.addProperty("addtime", addtime);
        m.addProperty("zannum", 4);
        // The server reads its state on its own thread, so changes are made under the same lock it
        // uses.
        synchronized (server.state()) {
            server.area("moments").getAsJsonArray("moments").add(m);
        }
    }

    private JsonObject moment(int id) {
        synchronized (server.state()) {
            return Lists.find(server.area("moments").getAsJsonArray("moments"), "id", String.valueOf(id));
        }
    }

    /**
     * The first page is asked for before its fragment listens for replies; the server is held
     * (as a network would be) until the tab's pages are up, so the reply can't overtake them.
     */
    private MainActivity openMomentsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lock is released only after the looper has run the tab's transactions. Until then,
        // the first page's reply cannot be sent.
        synchronized (server.state()) {
            main.findViewById(R.id.main_tab_moments).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /**
     * Takes the last MomentsFragment2 found, then looks the page up by the
     * "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives its pages.
     */
    public static RecyclerView page(MainActivity main, int position) {
        Fragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MomentsFragment2) tab = f;
        }
        MomentsFragment page = (MomentsFragment) tab.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.moment_content_viewPager + ":" + position);
        return page.getView().findViewById(R.id.content_list);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The list's parent is measured and laid out, not just the list, so the scrolled position
        // gets a bound holder.
        View refresh = (View) list.getParent();
        refresh.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        refresh.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedPagesLikesAndOpensDetail() throws Exception {
        // Fourteen moments are added, each with a later add time than the one before, so moment
        // 113 is the newest. Together with the three moments the server already holds, that makes
        // 17.
        for (int i = 0; i < 14; i++) {
            addMoment(100 + i, "动态" + i, String.format("2020-07-%02d 09:00:00", i + 1));
        }
        AppTestSupport.logIn("100001", "林小零");
        MainActivity main = openMomentsTab();
        RecyclerView newest = page(main, 0);
        // The first page brings 15 of the 17 moments.
        waitFor(() -> newest.getAdapter().getItemCount() == 15);
        assertEquals("动态13", text(row(newest, 0), R.id.title));

        // Scrolling to the end loads page 2: the last two of 17.
        row(newest, 14);
        newest.scrollBy(0, 100000);
        waitFor(() -> newest.getAdapter().getItemCount() == 17);
        View oldest = row(newest, 16);
        assertEquals("会员日的复购", text(oldest, R.id.title));

        // Like: kept as a LocalGood row and sent to the server once.
        View first = row(newest, 0);
        // The count rises from 4 to 5 on screen at once, before the server has answered.
        first.findViewById(R.id.zan_num_tag).performClick();
        assertEquals("5", text(first, R.id.zan_num));
        waitFor(() -> String.valueOf(moment(113).get("likes")).contains("100001"));
        // A server count of 5 means the like was counted once.
        assertEquals(5, moment(113).get("zannum").getAsInt());
        // The like is stored locally as dataType 3, keyed by moment id and user id.
        assertNotNull(AppGlobals.dbUtils.findFirst(Selector.from(LocalGood.class)
                .where("dataId", "=", 113).and("userId", "=", "100001").and("dataType", "=", 3)));

        first.findViewById(R.id.title).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MomentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(113, detail.getIntExtra("id", -1));
    }

    @Test
    public void hotAndFollowedTabsFilterTheFeed() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        MainActivity main = openMomentsTab();
        // Without added moments, the newest feed holds the server's 3 moments.
        waitFor(() -> page(main, 0).getAdapter().getItemCount() == 3);

        RecyclerView hot = page(main, 1);
        RecyclerView followed = page(main, 2);
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.moment_content_viewPager)).setCurrentItem(1);
        waitFor(() -> hot.getAdapter().getItemCount() == 3);
        assertEquals("社区团购的最后一公里", text(row(hot, 0), R.id.title));

        // 100001 follows 100003 only.
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.moment_content_viewPager)).setCurrentItem(2);
        waitFor(() -> followed.getAdapter().getItemCount() == 1);
        assertEquals("便利店的鲜食改造", text(row(followed, 0), R.id.title));
    }

    @Test
    public void postingLoggedOutOpensLoginAndResumesAfterLogin() throws Exception {
        MainActivity main = openMomentsTab();
        main.findViewById(R.id.moment_to_add).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        // Posting while logged out opens the login screen with the source tag "901".
        assertEquals("901", login.getStringExtra("from"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Waiting 400 ms without a login starts no post screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The login screen stores the user and posts 10001 with the tag it was given.
        AppTestSupport.logIn("100001", "林小零");
        // A login event that carries tag "901" makes the tab carry on with the post it held back.
        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_LOGGED_IN, "901"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(MomentAddActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("hasCamera", false));
    }
}
