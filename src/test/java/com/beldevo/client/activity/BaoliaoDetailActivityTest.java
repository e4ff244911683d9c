/*
 * Tests the tip detail screen, its full comment list, its reward buttons and the tip posting
 * screen against a local server that is restarted for each test. Each test acts through views,
 * using a click helper shared with another test class. It then reads the server's "legacy" or
 * "content" area to confirm what was stored. The class also checks that commenting requires a
 * login and that the screen closes for an unknown tip id.
 */
package com.beldevo.client.activity;

import static com.beldevo.client.activity.SpecialColumnNewsDetailActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BaoliaoDetailActivityTest {

    /**
     * The server is replaced in each setUp, and the tests inspect its areas after acting on the
     * screens.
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

    /** As the tip push's notification opens it. */
    private static BaoliaoDetailActivity open(int id) {
        // The wait ends either when a title has loaded or when the screen finishes, so the
        // unknown-id test can reuse this helper without waiting for a title that never comes.
        BaoliaoDetailActivity detail = Robolectric.buildActivity(BaoliaoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaoliaoDetailActivity.class).putExtra("id", id))
                .setup().get();
        TextView title = detail.findViewById(R.id.detail_title);
        AppTestSupport.waitFor(() -> title.getText().length() > 0 || detail.isFinishing());
        return detail;
    }

    @Test
    public void aTipShowsItsCommentsTakesALikeAndAComment() throws Exception {
        BaoliaoDetailActivity detail = open(7);
        assertEquals("商场三楼闭店装修", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        ViewGroup replies = detail.findViewById(R.id.layout_replys);
        // Comments load separately from the title, so the test waits for the two seeded replies on
        // their own.
        AppTestSupport.waitFor(() -> replies.getChildCount() == 2);

        click(detail, R.id.layout_zan);
        // The label reads 6 straight after the click, with no wait, while the server's copy is
        // checked only afterwards. This shows that the count is raised on screen before the
        // request completes.
        assertEquals("6", ((TextView) detail.findViewById(R.id.tv_zan)).getText().toString());
        // The first stored tip is tip 7's record here, and the wait rereads its "up" field until
        // the like request has landed.
        JsonObject tip = server.area("legacy").getAsJsonArray("tips").get(0).getAsJsonObject();
        AppTestSupport.waitFor(() -> tip.get("up").getAsInt() == 6);

        ((EditText) detail.findViewById(R.id.reply_content)).setText("我也看到了");
        // While logged out, the reply button starts the login screen and sends nothing.
        click(detail, R.id.reply);
        Intent toLogin = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), toLogin.getComponent().getClassName());

        AppTestSupport.logIn("100001", "林小零");
        // The text typed earlier is still in the field, so this click after logging in posts it.
        click(detail, R.id.reply);
        AppTestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray stored = server.area("legacy").getAsJsonObject("tipReplies").getAsJsonArray("7");
        // The count is two seeded replies plus the new one, and the new one is stored first, at
        // index 0.
        assertEquals(3, stored.size());
        assertEquals("我也看到了", stored.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aRewardButtonOrdersTheAmountItShows() throws Exception {
        BaoliaoDetailActivity detail = open(7);
        click(detail, R.id.btn_detail_reward);
        // The button under the twenty id shows 10元, and the test checks that the order follows the
        // amount shown.
        assertEquals("10元", ((TextView) detail.findViewById(R.id.btn_reward_pay_twenty)).getText().toString());
        click(detail, R.id.btn_reward_pay_twenty);
        JsonArray orders = server.area("content").getAsJsonArray("orders");
        AppTestSupport.waitFor(() -> orders.size() == 1);
        // The fee is stored as 1000, the shown 10 times 100.
        assertEquals(1000, orders.get(0).getAsJsonObject().get("totalfee").getAsInt());
    }

    @Test
    public void theFullCommentListOfATipTakesAComment() throws Exception {
        AppTestSupport.logIn("100003", "陈店长");
        BaoliaoDetailActivity detail = open(7);
        click(detail, R.id.tv_showallreply);
        // The full list is built from the exact intent the detail screen started, so it receives
        // the same extras.
        Intent toList = shadowOf(detail).getNextStartedActivity();
        BaoliaoCommentListActivity list = Robolectric.buildActivity(BaoliaoCommentListActivity.class, toList).setup().get();
        assertEquals("共2条评论", ((TextView) list.findViewById(R.id.show_num)).getText().toString());
        // The process layout hides once the replies have loaded, and the test waits for that
        // before typing.
        AppTestSupport.waitFor(() -> list.findViewById(R.id.process_layout).getVisibility() == View.GONE);

        ((EditText) list.findViewById(R.id.reply_content)).setText("补充一张照片");
        click(list, R.id.reply_btn);
        AppTestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, server.area("legacy").getAsJsonObject("tipReplies").getAsJsonArray("7").size());
        click(list, R.id.go_back);
        // The result counts only replies added on this screen, which is one, even though the
        // server now holds three.
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("currentReplyNum", 0));
    }

    @Test
    public void postingATipNeedsTitleAndTextAndKeepsTheContact() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        BaoliaoActivity post = Robolectric.buildActivity(BaoliaoActivity.class).setup().get();
        ((EditText) post.findViewById(R.id.content_title)).setText("地铁口新开折扣店");
        // With a title but no body, the release is refused with a toast and nothing is sent.
        click(post, R.id.btn_release);
        assertEquals("请写正文", ShadowToast.getTextOfLatestToast());

        ((EditText) post.findViewById(R.id.content_text)).setText("开业全场五折。");
        ((EditText) post.findViewById(R.id.et_contact)).setText("13800000001");
        click(post, R.id.btn_release);
        // A successful post finishes the screen, so the test waits on that before reading the
        // toast.
        AppTestSupport.waitFor(post::isFinishing);
        assertEquals("你的爆料提交成功，请等待审核...", ShadowToast.getTextOfLatestToast());
        // The new tip is at index 0, ahead of the seeded tips.
        JsonObject tip = server.area("legacy").getAsJsonArray("tips").get(0).getAsJsonObject();
        assertEquals("地铁口新开折扣店", tip.get("title").getAsString());
        assertEquals("13800000001", tip.get("contact").getAsString());
    }

    @Test
    public void anUnknownTipClosesTheScreen() {
        // Id 404 is unknown to the server, so open returns once the screen has finished.
        BaoliaoDetailActivity detail = open(404);
        assertTrue(detail.isFinishing());
        assertEquals("爆料不存在", ShadowToast.getTextOfLatestToast());
    }
}
