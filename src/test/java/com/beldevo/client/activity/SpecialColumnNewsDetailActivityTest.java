/*
 * Tests the column-article detail screen against a LocalServer. It covers commenting through the
 * full comment list, saving a favourite behind a login, liking a comment, tipping the author, tag
 * and related-article links, and an unknown id. open waits until the title fills or the screen
 * finishes, so each test starts after the article has loaded or been refused. Results are checked
 * both on screen and in the server's legacy and favourites data.
 */
package com.beldevo.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ClickUtils;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SpecialColumnNewsDetailActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As a column list, a related article or a push opens it. */
    private static SpecialColumnNewsDetailActivity open(int id) {
        SpecialColumnNewsDetailActivity detail = Robolectric.buildActivity(SpecialColumnNewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpecialColumnNewsDetailActivity.class)
                        .putExtra("id", id)).setup().get();
        TextView title = detail.findViewById(R.id.detail_title);
        // An id the server does not know finishes the screen instead of filling the title, so
        // either outcome ends the wait.
        AppTestSupport.waitFor(() -> title.getText().length() > 0 || detail.isFinishing());
        return detail;
    }

    /** A click past the double-click guard (its last click may come from an earlier test's clock). */
    static void click(Activity a, int id) {
        // ClickUtils.lastClickTime is static and keeps its value across tests. So the clock is
        // moved a second forward and the field is zeroed, which stops each tap from being dropped
        // as a double click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        a.findViewById(id).performClick();
    }

    private JsonArray replies() {
        // The replies to article 3001, read live from the server's legacy area.
        return server.area("legacy").getAsJsonObject("columnReplies").getAsJsonArray("3001");
    }

    @Test
    public void aCommentPostedInTheFullListIsStoredAndCounted() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        SpecialColumnNewsDetailActivity detail = open(3001);
        click(detail, R.id.tv_showallreply);
        Intent toList = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), toList.getComponent().getClassName());
        // The column article passes type 29. The push test maps payload type 29 to this screen as
        // well.
        assertEquals(29, toList.getIntExtra("type", 0));

        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, toList).setup().get();
        // The header counts the two existing replies. Once loading ends the sofa placeholder stays
        // hidden, because the list is not empty.
        assertEquals("共2条评论", ((TextView) list.findViewById(R.id.show_num)).getText().toString());
        AppTestSupport.waitFor(() -> list.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.findViewById(R.id.sofa_layout).getVisibility());

        click(list, R.id.news_edit);
        ((EditText) list.findViewById(R.id.reply_content)).setText("说得好");
        click(list, R.id.reply);
        AppTestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new reply is stored first in the list, taking the count from 2 to 3, under the
        // logged-in user's name.
        assertEquals(3, replies().size());
        assertEquals("说得好", replies().get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("林小零", replies().get(0).getAsJsonObject().get("name").getAsString());

        click(list, R.id.back);
        // The list reports the one reply added during its visit. Feeding that result back to the
        // detail screen should show the total, 3.
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("currentReplyNum", 0));
        shadowOf(detail).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("3", ((TextView) detail.findViewById(R.id.comment_num)).getText().toString());
    }

    @Test
    public void savingNeedsALoginAndThenTogglesTheFavourite() throws Exception {
        SpecialColumnNewsDetailActivity detail = open(3001);
        click(detail, R.id.news_house);
        // When logged out, the save button opens the login screen instead of saving.
        Intent toLogin = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), toLogin.getComponent().getClassName());

        AppTestSupport.logIn("100001", "林小零");
        // Handing back RESULT_OK once a user is stored leads the screen to save the favourite. The
        // selected state of the button marks it as saved.
        shadowOf(detail).receiveResult(toLogin, Activity.RESULT_OK, null);
        View house = detail.findViewById(R.id.news_house);
        AppTestSupport.waitFor(house::isSelected);
        // The favourite row is keyed by user, content type 29 and the article id.
        assertNotNull(AppTestSupport.mineRow(server, "favorites", "userid", "100001", "ctype", "29", "dataID", "3001"));

        HouseActivity houses = Robolectric.buildActivity(HouseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HouseActivity.class).putExtra("userid", "100001"))
                .setup().get();
        ListView saved = houses.findViewById(R.id.index_list);
        assertEquals(1, saved.getAdapter().getCount());
        saved.performItemClick(null, 0, 0);
        // Tapping the saved row reopens the same article id.
        assertEquals(3001, shadowOf(houses).getNextStartedActivity().getIntExtra("id", 0));

        click(detail, R.id.news_house);
        AppTestSupport.waitFor(() -> !house.isSelected());
        // A second tap removes the favourite, so no type-29 row is left.
        assertNull(AppTestSupport.mineRow(server, "favorites", "ctype", "29"));
    }

    @Test
    public void aCommentIsLikedOnce() {
        SpecialColumnNewsDetailActivity detail = open(3001);
        ViewGroup rows = detail.findViewById(R.id.layout_replys);
        AppTestSupport.waitFor(() -> rows.getChildCount() == 2);
        View zan = rows.getChildAt(0).findViewById(R.id.layout_reply_zan);
        zan.performClick();
        // Two taps raise the count only once, from 2 to 3, and the server stores 3.
        zan.performClick();
        assertEquals("3", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_reply_num)).getText().toString());
        AppTestSupport.waitFor(() -> replies().get(0).getAsJsonObject().get("up").getAsInt() == 3);
    }

    @Test
    public void aTipMakesAnUnpaidOrderForTheAuthor() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        SpecialColumnNewsDetailActivity detail = open(3001);
        click(detail, R.id.btn_detail_reward);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reward_layout).getVisibility());
        assertEquals("10元", ((TextView) detail.findViewById(R.id.btn_reward_pay_twenty)).getText().toString());
        click(detail, R.id.btn_reward_pay_twenty);
        JsonArray orders = server.area("legacy").getAsJsonArray("rewards");
        AppTestSupport.waitFor(() -> orders.size() == 1);
        // The 10元 choice becomes an order with totalfee 1000, the amount in hundredths of a yuan.
        assertEquals(1000, orders.get(0).getAsJsonObject().get("totalfee").getAsInt());
        // The payee is user 100002, and the order stays unpaid until a payment answer arrives.
        assertEquals("100002", orders.get(0).getAsJsonObject().get("payee").getAsString());
        assertFalse(orders.get(0).getAsJsonObject().get("paid").getAsBoolean());

        // WeChat's answer that the tip was paid closes the panel
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // The payment result is delivered through WXPayEntryActivity.onResp. Draining the main
        // looper then lets the detail screen react and hide the tip panel.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, detail.findViewById(R.id.reward_layout).getVisibility());
    }

    @Test
    public void aTagSearchesItAndARelatedArticleOpens() {
        SpecialColumnNewsDetailActivity detail = open(3001);
        ((ViewGroup) detail.findViewById(R.id.wrapview_tags)).getChildAt(0).performClick();
        Intent search = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The tag's keyword reaches SearchActivity under the searchkey extra.
        assertFalse(search.getStringExtra("searchkey").isEmpty());

        ((ViewGroup) detail.findViewById(R.id.layout_related)).getChildAt(0).performClick();
        Intent related = shadowOf(detail).getNextStartedActivity();
        assertEquals(SpecialColumnNewsDetailActivity.class.getName(), related.getComponent().getClassName());
        // The first related article, 3002, opens another instance of this same screen.
        assertEquals(3002, related.getIntExtra("id", 0));
    }

    @Test
    public void anUnknownArticleClosesTheScreen() {
        SpecialColumnNewsDetailActivity detail = open(9999);
        assertTrue(detail.isFinishing());
        // An unknown id both closes the screen and explains why with a toast.
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
    }
}
