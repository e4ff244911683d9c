/*
 * Tests the version-1 event screen and its paid signup with Robolectric, against a local server
 * started before and stopped after each test. The detail screen's commit button sends a logged-out
 * user to login tagged 701. Posting the login event with that code makes it open the signup screen
 * with the price and user id as extras; a logged-in user goes to that screen directly. Accepted
 * orders and refusals are read back from the server's events area and from toasts.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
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

import app.base.AppGlobals;
import app.event.IdNamePair;
import server.LocalServer;

/** Event detail v1 (opened from the home feed's events channel) and its paid signup. */
@RunWith(RobolectricTestRunner.class)
public class ActivityInfoDetailActivityTest {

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
     * Returns only after the title has text, so the callers' asserts see the loaded event.
     */
    private static ActivityInfoDetailActivity open(int acid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityInfoDetailActivity.class).putExtra("id", acid);
        ActivityInfoDetailActivity detail = Robolectric.buildActivity(ActivityInfoDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.ac_title);
        waitFor(() -> title.getText().length() > 0);
        return detail;
    }

    /**
     * Fills all four contact fields, so a commit passes the form check unless a test clears a
     * field afterwards.
     */
    private static ActivitySignupActivity signup(Intent intent) {
        ActivitySignupActivity signup = Robolectric.buildActivity(ActivitySignupActivity.class, intent).setup().get();
        ((EditText) signup.findViewById(R.id.your_company)).setText("晨光超市");
        ((EditText) signup.findViewById(R.id.your_name)).setText("林小零");
        ((EditText) signup.findViewById(R.id.your_email)).setText("lin@mail.example");
        ((EditText) signup.findViewById(R.id.your_phone)).setText("13800000001");
        return signup;
    }

    /**
     * Copies the signups under the server state lock, so the array can be read afterwards without
     * it.
     */
    private JsonArray orders() {
        synchronized (server.state()) {
            return server.area("events").getAsJsonArray("signups").deepCopy();
        }
    }

    @Test
    public void signingUpAfterTheLoginGateSendsTheOrderToPay() {
        ActivityInfoDetailActivity detail = open(1);
        assertEquals("2026中国零售创新大会", ((TextView) detail.findViewById(R.id.ac_title)).getText().toString());
        assertEquals("上海国家会展中心", ((TextView) detail.findViewById(R.id.ac_place)).getText().toString());

        detail.findViewById(R.id.ac_commit).performClick();
        // Logged out, the commit button starts the login screen tagged 701.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("701", login.getStringExtra("from"));

        // logIn throws a checked exception that this test method does not declare, so a failure is
        // rethrown as an AssertionError.
        try {
            AppTestSupport.logIn("100001", "林小零");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_LOGGED_IN, "701"));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivitySignupActivity.class.getName(), next.getComponent().getClassName());
        // The price travels as a float extra, and the delta of 0 demands exactly 100.
        assertEquals(100f, next.getFloatExtra("price", -1), 0);
        assertEquals("100001", next.getStringExtra("userid"));

        ActivitySignupActivity signup = signup(next);
        // One tap on jia raises the seats from 1 to 2, so the total is 2 × 100, shown in float
        // form as "200.0".
        signup.findViewById(R.id.jia).performClick();
        assertEquals("200.0", ((TextView) signup.findViewById(R.id.total)).getText().toString());
        signup.findViewById(R.id.commit).performClick();
        waitFor(() -> orders().size() == 1);
        JsonObject order = orders().get(0).getAsJsonObject();
        assertEquals("1", order.get("objectId").getAsString());
        assertEquals("2", order.get("signnum").getAsString());
        // totalfee is the shown total times 100: 200.0 × 100 = 20000.
        assertEquals(20000, order.get("totalfee").getAsInt());
        // WeChat is not installed here: nothing is paid and the screen stays open
        assertEquals(false, order.get("paid").getAsBoolean());
        assertEquals(false, signup.isFinishing());
    }

    @Test
    public void theServerRefusesMoreSeatsThanAreLeft() throws Exception {
        // Logging in before opening means the commit button starts the signup screen itself, with
        // no login intent in the queue.
        AppTestSupport.logIn("100001", "林小零");
        ActivityInfoDetailActivity detail = open(2);
        detail.findViewById(R.id.ac_commit).performClick();
        ActivitySignupActivity signup = signup(shadowOf(detail).getNextStartedActivity());
        // Two seats are asked for event 2. The server answers with the refusal toast and records
        // no order.
        signup.findViewById(R.id.jia).performClick();
        signup.findViewById(R.id.commit).performClick();
        waitFor(() -> "名额不足，剩余1席".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, orders().size());

        // an empty field is caught before sending
        ((EditText) signup.findViewById(R.id.your_email)).setText("");
        // Going back to one seat leaves the emptied email field as the only reason for the local
        // check to refuse.
        signup.findViewById(R.id.jian).performClick();
        signup.findViewById(R.id.commit).performClick();
        assertEquals("请正确填写信息,确保我们能联系到您", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEndedEventTakesNoSignup() {
        ActivityInfoDetailActivity detail = open(5);
        // For event 5 the button label changes and the button stops taking clicks. Opening the
        // screen starts no other screen.
        assertEquals("已结束", ((TextView) detail.findViewById(R.id.ac_commit_tv)).getText().toString());
        assertEquals(false, detail.findViewById(R.id.ac_commit).isClickable());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
