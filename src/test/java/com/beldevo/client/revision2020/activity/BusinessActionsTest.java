/*
 * Checks the business detail screens against a local server, with a user logged in before each
 * test. They cover a market project (id 601, content type 95) and service providers (ids 701 and
 * 702, type 96). Screens are opened by id and used once their title shows text. Results are read
 * from copies of the server's business lists, from favourites rows found through mineRow, and from
 * the screens' own favourites database.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.brand.list.ContactTipsDialog;
import server.LocalServer;

/** A market project collected, tipped and commented; a service provider dialled, shared and commented. */
@RunWith(RobolectricTestRunner.class)
public class BusinessActionsTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        BusinessBrandTest.logIn("100001", "林小零");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Works for any detail screen whose layout has a title TextView, and returns once that title
     * has text.
     */
    private static <T extends Activity> T open(Class<T> type, int id) {
        T activity = Robolectric.buildActivity(type,
                new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id)).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.title)).getText().length() > 0);
        return activity;
    }

    /**
     * Deep-copies the named business list under the server state lock, so the caller can read it
     * without the lock.
     */
    private JsonArray business(String key) {
        synchronized (server.state()) {
            return server.area("business").getAsJsonArray(key).deepCopy();
        }
    }

    /** The favourites the screens keep in their database ("beldevo2"). */
    private static long saved() {
        // Opens the database under the same name and version the screens use. It returns -1 when
        // the query throws and 0 when no rows come back, so a wait for 1 keeps waiting in both
        // cases.
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(RuntimeEnvironment.getApplication());
        config.setDbName("beldevo2");
        config.setDbVersion(2);
        try {
            java.util.List<?> rows = DbUtils.create(config).findAll(Selector.from(LocalCollect.class));
            return rows == null ? 0 : rows.size();
        } catch (DbException e) {
            return -1;
        }
    }

    @Test
    public void aMarketProjectIsCollectedAndUncollected() {
        MarketDetailActivity market = open(MarketDetailActivity.class, 601);
        market.findViewById(R.id.detail_collect).performClick();
        assertTrue(market.findViewById(R.id.detail_collect_img).isSelected());
        // The server row links user 100001 to market project 601 with ctype 95.
        waitFor(() -> AppTestSupport.mineRow(server, "favorites", "userid", "100001", "ctype", "95", "dataID", "601") != null);

        // Waiting for the local row before reopening keeps the next screen from being opened
        // before the favourite is saved.
        waitFor(() -> saved() == 1);

        // reopened, the screen shows it collected from the saved favourite, and a click removes it
        MarketDetailActivity again = open(MarketDetailActivity.class, 601);
        assertTrue(again.findViewById(R.id.detail_collect_img).isSelected());
        again.findViewById(R.id.detail_collect).performClick();
        assertFalse(again.findViewById(R.id.detail_collect_img).isSelected());
        waitFor(() -> AppTestSupport.mineRow(server, "favorites", "ctype", "95") == null);
    }

    @Test
    public void aTipCreatesAnUnpaidWeChatOrder() {
        MarketDetailActivity market = open(MarketDetailActivity.class, 601);
        market.findViewById(R.id.btn_reward_pay_five).performClick();
        waitFor(() -> business("rewards").size() == 1);
        JsonObject order = business("rewards").get(0).getAsJsonObject();
        // The tip is recorded with totalfee as the string "200", and the logged-in user as drawee.
        assertEquals("200", order.get("totalfee").getAsString());
        assertEquals("601", order.get("objectId").getAsString());
        assertEquals("100001", order.get("drawee").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
    }

    /** The comments the server holds for this content type and id. */
    private int comments(String type, String contentId, String content) {
        // A row counts only when type, contentId and content all match exactly. A comment posted
        // twice counts 2, so a wait for 1 would not succeed.
        int n = 0;
        for (JsonElement e : business("comments")) {
            JsonObject o = e.getAsJsonObject();
            n += type.equals(o.get("type").getAsString()) && contentId.equals(o.get("contentId").getAsString())
                    && content.equals(o.get("content").getAsString()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aMarketProjectAndAServiceProviderTakeComments() {
        MarketDetailActivity market = open(MarketDetailActivity.class, 601);
        market.findViewById(R.id.detail_reply).performClick();
        ((EditText) market.findViewById(R.id.reply_content)).setText("招商条件清楚");
        market.findViewById(R.id.reply).performClick();
        waitFor(() -> comments("95", "601", "招商条件清楚") == 1);

        ServiceDetailActivity service = open(ServiceDetailActivity.class, 701);
        // The service screen opens its reply box with detail_show_reply and sends with
        // reply_complete, not the market screen's ids.
        service.findViewById(R.id.detail_show_reply).performClick();
        ((EditText) service.findViewById(R.id.reply_content)).setText("系统稳定");
        service.findViewById(R.id.reply_complete).performClick();
        waitFor(() -> comments("96", "701", "系统稳定") == 1);
    }

    @Test
    public void aServiceProviderIsDialledWithItsNumber() {
        ServiceDetailActivity service = open(ServiceDetailActivity.class, 701);
        service.onDetailClick();
        // Running the main looper lets the dialog fragment transaction finish before the fragments
        // are searched.
        shadowOf(service.getMainLooper()).idle();
        // get() throws when no ContactTipsDialog is showing.
        DialogFragment dialog = (DialogFragment) service.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ContactTipsDialog).findFirst().get();
        assertEquals("钱顾问 13900000701",
                ((TextView) dialog.getDialog().findViewById(R.id.content)).getText().toString());
        // Confirming the dialog starts ACTION_DIAL with a tel: address, so the number is only put
        // on the dialler.
        dialog.getDialog().findViewById(R.id.ok).performClick();
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000701", dial.getDataString());
    }

    @Test
    public void aServiceProviderIsSharedThroughTheShareSheet() {
        ServiceDetailActivity service = open(ServiceDetailActivity.class, 702);
        service.findViewById(R.id.detail_share).performClick();
        Intent share = shadowOf(service).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("http://m.sample.example/share/Server.aspx?id=702", share.getStringExtra("share_url"));
        assertEquals("云栈收银系统", share.getStringExtra("share_title"));
        // Building the share sheet from the intent shows it stays open with these extras.
        Activity sheet = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertFalse(sheet.isFinishing());
    }
}
