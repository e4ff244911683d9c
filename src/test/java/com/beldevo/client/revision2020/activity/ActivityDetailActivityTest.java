/*
 * Drives the version-2 meeting screen with Robolectric against a local server that is started
 * before each test and stopped after it. Each test opens the screen by meeting id and waits for
 * the title to fill. It then taps the tab strip or menu entries and reads the intent each tap
 * starts, and later screens are built from those intents. A login gate is passed by logging in
 * through the support helper and then posting the login event with the same "from" code the gate
 * sent. The screen reacts to that event by starting the step that was waiting. Orders are checked
 * by reading copies of the server's signups list.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.entity.User;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.base.AppGlobals;
import app.event.IdNamePair;
import server.LocalServer;

/** Meeting detail v2 (opened from the events tab's list) with its tabs and menu. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailActivityTest {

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
     * Puts the meeting id in the "id" extra and runs the screen through setup. It returns only
     * once the title has text, so callers can assert on fields filled from the detail reply.
     */
    private static ActivityDetailActivity open(int acid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("id", acid);
        ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.ac_title);
        waitFor(() -> title.getText().length() > 0);
        return detail;
    }

    /**
     * Robolectric removes the started intent from its queue when it is read. Consecutive calls
     * therefore each get the intent of their own tap, or null when the tap started nothing.
     */
    private static Intent click(ActivityDetailActivity detail, int id) {
        detail.findViewById(id).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    /**
     * Selects tab index tab and returns the row count of the shared content list. The wait also
     * ends when the no_content view becomes visible, so an empty tab returns 0 instead of waiting
     * for rows that never come.
     */
    private static int listed(ActivityDetailActivity detail, int tab) {
        ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        RecyclerView list = detail.findViewById(R.id.content_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0 || detail.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void theMeetingShowsItsTabsAndMenu() {
        ActivityDetailActivity detail = open(1);
        assertEquals("线下会议", ((TextView) detail.findViewById(R.id.activity_type)).getText().toString());
        assertEquals("2026.02.10-2026.02.12", ((TextView) detail.findViewById(R.id.ac_time)).getText().toString());
        // related articles and videos found by the meeting's first key word
        assertEquals(1, listed(detail, 1));
        assertEquals(1, listed(detail, 2));

        // The agenda entry starts a screen that carries the agenda image address in its "url"
        // extra.
        assertEquals("http://img.shop-portal.example/activity/1-agenda.jpg", click(detail, R.id.activity_detail1).getStringExtra("url"));
        Intent files = click(detail, R.id.activity_detail4);
        assertEquals(ActivityFileListActivity.class.getName(), files.getComponent().getClassName());
        // The file list is handed the meeting id, here 1.
        assertEquals(1, files.getIntExtra("id", 0));
        Intent exhibitors = click(detail, R.id.activity_detail5);
        assertEquals(ExhibitorsListActivity.class.getName(), exhibitors.getComponent().getClassName());
        assertEquals(BrowserActivity.class.getName(), click(detail, R.id.activity_detail6).getComponent().getClassName());
        assertEquals(ActivityGuideActivity.class.getName(), click(detail, R.id.activity_detail7).getComponent().getClassName());
        assertEquals("http://m.shop-portal.example/activity/1.htm", click(detail, R.id.ac_share).getStringExtra("share_url"));

        // The exhibitors list is built from the exact intent the menu tap started, so it runs with
        // whatever extras the detail screen put there.
        ExhibitorsListActivity list = Robolectric.buildActivity(ExhibitorsListActivity.class, exhibitors).setup().get();
        RecyclerView rows = list.findViewById(R.id.history_list);
        // Advances the main looper's clock by 400 ms, so that work posted with a delay runs before
        // the wait for three rows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aMeetingWithoutKeyWordsOrPublishedAgendaShowsNothing() {
        ActivityDetailActivity detail = open(6);
        // Without key words the related tab ends on the visible empty view, and the agenda entry
        // answers with a toast instead of starting a screen.
        assertEquals(0, listed(detail, 1));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_content).getVisibility());
        detail.findViewById(R.id.activity_detail1).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signupAfterTheLoginGateOrdersTheChosenForums() throws Exception {
        ActivityDetailActivity detail = open(1);
        // Nobody is logged in yet, so the signup entry starts the login screen and tags it with
        // the code z101.
        Intent login = click(detail, R.id.activity_detail2);
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("z101", login.getStringExtra("from"));
        AppTestSupport.logIn("100001", "林小零");
        // The event carries the same code the login intent had. The screen answers by starting the
        // v2 signup for meeting 1.
        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_LOGGED_IN, "z101"));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivitySignupV2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", -1));

        ActivitySignupV2Activity signup = Robolectric.buildActivity(ActivitySignupV2Activity.class, next).setup().get();
        ViewGroup forums = signup.findViewById(R.id.data_list);
        // The signup screen is checked only after its three forum rows have been added.
        waitFor(() -> forums.getChildCount() == 3);
        // Tapping "jia" on the first and third rows sets those two forums to one seat each, and
        // the screen shows a total of 2000 for them.
        forums.getChildAt(0).findViewById(R.id.jia).performClick();
        forums.getChildAt(2).findViewById(R.id.jia).performClick();
        assertEquals("2000", ((TextView) signup.findViewById(R.id.total)).getText().toString());
        ((EditText) signup.findViewById(R.id.your_company)).setText("晨光超市");
        ((EditText) signup.findViewById(R.id.your_name)).setText("林小零");
        ((EditText) signup.findViewById(R.id.your_phone)).setText("13800000001");
        signup.findViewById(R.id.commit).performClick();
        waitFor(() -> orders().size() == 1);
        JsonObject order = orders().get(0).getAsJsonObject();
        // forumStr joins each forum as number.name|count with commas. Rows one and three were
        // tapped once and row two not at all, giving counts 1, 0 and 1.
        assertEquals("1.主论坛|1,2.数字化门店分论坛|0,3.会员运营工作坊|1", order.get("forumStr").getAsString());
        // totalfee is 100 times the on-screen total: 2000 × 100 = 200000.
        assertEquals(200000, order.get("totalfee").getAsInt());
        assertEquals(false, order.get("paid").getAsBoolean());
    }

    @Test
    public void theTicketNeedsALoginAndShowsTheRegistration() throws Exception {
        ActivityDetailActivity detail = open(1);
        // The ticket entry, used while logged out, starts the login screen tagged with the code
        // z102.
        assertEquals("z102", click(detail, R.id.activity_detail3).getStringExtra("from"));
        // the row a login stores, with the mobile the login reply carries
        User user = new User();
        user.setUserid("100001");
        user.setMobile("13800000001");
        // Saves a User row directly instead of using logIn, so the local database holds this
        // mobile when the ticket step reads it.
        AppGlobals.dbUtils.save(user);
        assertEquals("13800000001", AppGlobals.dbUtils.findFirst(User.class).getMobile());
        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_LOGGED_IN, "z102"));
        Intent ticket = shadowOf(detail).getNextStartedActivity();
        // The ticket screen is handed the mobile from that stored row.
        assertEquals("13800000001", ticket.getStringExtra("mobile"));

        MeetingUserInfoActivity info = Robolectric.buildActivity(MeetingUserInfoActivity.class, ticket).setup().get();
        waitFor(() -> ((TextView) info.findViewById(R.id.company)).getText().length() > 0);
        assertEquals(View.VISIBLE, info.findViewById(R.id.has_data).getVisibility());
        assertEquals("公司：晨光超市", ((TextView) info.findViewById(R.id.company)).getText().toString());
        // The registration found for this mobile lists two rows.
        assertEquals(2, ((ViewGroup) info.findViewById(R.id.data_list)).getChildCount());

        // no registration under another mobile
        ticket.putExtra("mobile", "13700000003");
        MeetingUserInfoActivity none = Robolectric.buildActivity(MeetingUserInfoActivity.class, ticket).setup().get();
        waitFor(() -> none.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aMeetingFileDownloadsIntoTheActivityFolder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFileListActivity.class).putExtra("id", 1);
        // The file list is opened directly for meeting 1, without going through the detail menu.
        ActivityFileListActivity files = Robolectric.buildActivity(ActivityFileListActivity.class, intent).setup().get();
        RecyclerView list = files.findViewById(R.id.history_list);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Measures and lays the list out at 1080×1920 so that row 0 is bound.
        // findViewHolderForAdapterPosition returns null for a list that was never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download).performClick();
        // The download is expected in the app's external files directory "activity", named after
        // the agenda file.
        File file = new File(files.getExternalFilesDir("activity"), "1-agenda.pdf");
        waitFor(() -> file.exists());
        // String.valueOf turns a missing toast into the text "null", so startsWith never throws
        // while waiting.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载结束："));
        assertTrue(file.length() > 0);
    }

    /**
     * Deep-copies the events area's signups while holding the server state lock. The caller gets a
     * snapshot it can read without the lock.
     */
    private JsonArray orders() {
        synchronized (server.state()) {
            return server.area("events").getAsJsonArray("signups").deepCopy();
        }
    }
}
