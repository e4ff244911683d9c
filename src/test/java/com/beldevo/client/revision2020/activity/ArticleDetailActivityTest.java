/*
 * Exercises the article screen with Robolectric against a per-test local server: reading,
 * commenting, following, collecting, liking, sharing, tipping and the VIP gate. The article's
 * content sits in one RecyclerView whose rows hold the WebView body, related articles and
 * comments. The static helpers lay that list out so its rows are bound and search the view tree,
 * and they can skip list subtrees to reach the screen's own reply widgets instead of same-id views
 * in rows. Results are checked in the local database (LocalCollect, LocalGood), in server areas
 * and in the intents each action starts.
 */
package com.beldevo.client.revision2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.event.IdNamePair;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.ImageActivity;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.beldevo.client.revision2020.entity.LocalGood;
import com.beldevo.client.vip.VipTests;
import com.beldevo.client.vip.ui.activity.BeldevoVipActivity;
import com.google.gson.JsonElement;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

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
     * Returns the controller rather than the activity, so a test can pause, stop and destroy one
     * instance before opening the same article again.
     */
    static ActivityController<ArticleDetailActivity> open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
    }

    /** Lays the list (or a whole screen) out so that its rows are bound. */
    public static <T extends View> T layOut(T list) {
        // Width is exactly 1080 and height at most 20000, so a long list measures all its rows.
        // layout then gives it the full 20000 px and binds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** True when a TextView under the view shows the text. */
    public static boolean shows(View view, String text) {
        // Matching is by substring, so a longer text that contains the wanted text counts. The
        // tree is searched depth-first and the search stops at the first hit.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view with this id, searched inside lists too or not. */
    static View find(View view, int id, boolean inLists) {
        // The view's own id is checked before its children. A RecyclerView with the wanted id is
        // therefore returned even when inLists is false, and only its children are skipped.
        // Otherwise the result is the first match in depth-first order, or null.
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && (inLists || !(view instanceof RecyclerView))
                && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, inLists);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen's own view with this id, not one of the same id in a list row. */
    static View own(android.app.Activity activity, int id) {
        // Starts from the window's decor view, so the whole window is searched except the insides
        // of lists.
        return find(activity.getWindow().getDecorView(), id, false);
    }

    static WebView findWebView(View view) {
        // Searches inside lists, because the body WebView lives in a list row. The cast expects
        // the view with this id to be a WebView.
        return (WebView) find(view, R.id.article_content, true);
    }

    @Test
    public void readsTheArticleWithThreeCommentsAndPostsAComment() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        ArticleDetailActivity activity = open(1001).get();
        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        // the article, three related articles, the three newest comments and the "more" row
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 8);
        // Laying out binds the body row, so the WebView exists before it is searched for.
        layOut(list);
        WebView body = findWebView(list);
        // The shadow keeps the data of the last loadDataWithBaseURL call, which holds the full
        // HTML of the body.
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<!DOCTYPE html>"));
        assertTrue(html.contains("便利店的数字化之路正文第一段"));
        assertTrue(shows(list, "小店也能做吗？"));
        assertEquals("2", ((TextView) find(list, R.id.article_author_num, true)).getText().toString()); // his articles
        // an image link of the body opens the photo screen
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "http://img.retailnews.example/a/1001.jpg");
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(ImageActivity.class, image).setup().get().findViewById(R.id.image));
        assertEquals("5", ((TextView) activity.findViewById(R.id.detail_comment_num)).getText().toString());
        // a keyword opens the search; the author is followed
        activity.onKeyClick("便利店");
        assertEquals("便利店", shadowOf(activity).getNextStartedActivity().getStringExtra("searchkey"));
        activity.onAddFriendClick();
        // The follow is confirmed by a server follows row with follower 100001 and userid 200011.
        AppTestSupport.waitFor(() -> AppTestSupport.mineRow(server, "follows", "follower", "100001", "userid", "200011") != null);

        activity.findViewById(R.id.detail_reply).performClick();
        // own looks up the screen's reply box, not a view with the same id inside a list row.
        assertEquals(View.VISIBLE, own(activity, R.id.reply_layout).getVisibility());
        ((EditText) own(activity, R.id.reply_content)).setText("鲜食是便利店的关键");
        own(activity, R.id.reply).performClick();
        // The list is laid out again on every check, so the new comment's row is bound before it
        // is searched.
        AppTestSupport.waitFor(() -> shows(layOut(list), "鲜食是便利店的关键"));
        assertEquals(8, list.getAdapter().getItemCount()); // still one more-comments row
        // Index 10 is the eleventh comment in the server's list, which should be the new one
        // posted by 100001.
        JsonElement last = server.area("content").getAsJsonArray("comments").get(10);
        assertEquals("100001", last.getAsJsonObject().get("userid").getAsString());
    }

    @Test
    public void aLoggedOutCommentGoesToLoginAndIsReplayedAfterIt() throws Exception {
        ArticleDetailActivity activity = open(1001).get();
        AppTestSupport.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.detail_recycler)).getAdapter().getItemCount() > 0);
        activity.findViewById(R.id.detail_reply).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        // Logged out, the reply button only starts the login screen tagged 101, and the reply box
        // stays hidden.
        assertEquals("101", login.getStringExtra("from"));
        assertEquals(View.GONE, own(activity, R.id.reply_layout).getVisibility());

        AppTestSupport.logIn("100001", "林小零");
        // Posting the login event with code 101 opens the reply box with no further tap.
        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_LOGGED_IN, "101"));
        assertEquals(View.VISIBLE, own(activity, R.id.reply_layout).getVisibility());
    }

    @Test
    public void aCollectedArticleShowsAsCollectedWhenOpenedAgain() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        ActivityController<ArticleDetailActivity> first = open(1002);
        RecyclerView list = first.get().findViewById(R.id.detail_recycler);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertFalse(first.get().findViewById(R.id.detail_collect_img).isSelected());
        first.get().findViewById(R.id.detail_collect).performClick();
        // findFirst can throw. That counts as not saved yet, so the wait goes on.
        AppTestSupport.waitFor(() -> {
            try {
                return AppGlobals.dbUtils.findFirst(LocalCollect.class) != null;
            } catch (Exception e) {
                return false;
            }
        });
        // An article favourite is stored on the server with ctype 0 and the article id as dataID.
        assertNotNull(AppTestSupport.mineRow(server, "favorites", "userid", "100001", "ctype", "0", "dataID", "1002"));
        // The first instance is fully destroyed before the same article is opened a second time.
        first.pause().stop().destroy();

        ArticleDetailActivity again = open(1002).get();
        // Checked straight after setup, without waiting for any reply.
        assertTrue(again.findViewById(R.id.detail_collect_img).isSelected());
        // tapping it then takes the favourite back
        again.findViewById(R.id.detail_collect).performClick();
        assertFalse(again.findViewById(R.id.detail_collect_img).isSelected());
        // Taking the favourite back removes both the server row and the local LocalCollect row.
        AppTestSupport.waitFor(() -> AppTestSupport.mineRow(server, "favorites", "dataID", "1002") == null);
        assertNull(AppGlobals.dbUtils.findFirst(LocalCollect.class));
    }

    @Test
    public void aLikeCountsOnceAndShowsOnReturnAndShareCarriesTheArticle() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        ActivityController<ArticleDetailActivity> first = open(1001);
        ArticleDetailActivity activity = first.get();
        TextView count = activity.findViewById(R.id.detail_zan_num);
        AppTestSupport.waitFor(() -> "3".equals(count.getText().toString()));
        activity.findViewById(R.id.detail_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("http://m.retailnews.example/article/news/1001", share.getStringExtra("share_url"));
        assertEquals("便利店的数字化之路", share.getStringExtra("share_title"));
        assertEquals("便利店的数字化之路：要点摘要。", share.getStringExtra("share_des"));

        activity.findViewById(R.id.detail_zan).performClick();
        // The count rises to 4 right after the tap, before the praise reaches the server.
        assertEquals("4", count.getText().toString());
        assertTrue(activity.findViewById(R.id.detail_zan_img).isSelected());
        AppTestSupport.waitFor(() -> server.area("content").getAsJsonArray("praises").size() == 1);
        first.pause().stop().destroy();

        // opened again: liked, counted by the server, and a second tap counts nothing
        ArticleDetailActivity again = open(1001).get();
        assertTrue(again.findViewById(R.id.detail_zan_img).isSelected());
        TextView againCount = again.findViewById(R.id.detail_zan_num);
        // Reopened, the count shows the server's 4. The second tap leaves it at 4, keeps a single
        // LocalGood row and adds no praise on the server.
        AppTestSupport.waitFor(() -> "4".equals(againCount.getText().toString()));
        again.findViewById(R.id.detail_zan).performClick();
        assertEquals("4", againCount.getText().toString());
        assertEquals(1, AppGlobals.dbUtils.findAll(Selector.from(LocalGood.class)).size());
        assertEquals(1, server.area("content").getAsJsonArray("praises").size());
    }

    @Test
    public void aVipArticleShowsItsAbstractAndATipPaysNothing() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        ArticleDetailActivity activity = open(1003).get();
        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        layOut(list);
        assertTrue(shows(list, "全文共计3200字"));
        String html = shadowOf(findWebView(list)).getLastLoadDataWithBaseURL().data;
        // The VIP body holds the abstract but not the second paragraph of the full text.
        assertTrue(html.contains("会员制仓储店深度报告：要点摘要。") && !html.contains("正文第二段"));

        // a tip creates a WeChat order that stays unpaid: the app has no WeChat to pay it
        own(activity, R.id.btn_reward_pay_five).performClick();
        AppTestSupport.waitFor(() -> server.area("content").getAsJsonArray("orders").size() == 1);
        JsonObject order = server.area("content").getAsJsonArray("orders").get(0).getAsJsonObject();
        // The tip order is recorded with totalfee 200, and paid is stored as the number 0 here.
        assertEquals(200, order.get("totalfee").getAsInt());
        assertEquals(0, order.get("paid").getAsInt());

        // the VIP button leads to the membership screen, not to the full text
        find(list, R.id.vip_login, true).performClick();
        Intent vip = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeldevoVipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("1003", vip.getStringExtra("id"));
    }

    @Test
    public void aMemberLoggedInOnAnotherDeviceIsSentToLoginFromAVipArticle() throws Exception {
        VipTests.logIn("100002", "周小二", 10, "2027-01-01", 100, "");
        ArticleDetailActivity activity = open(1003).get();
        // peekNextStartedActivity waits without taking the intent off the queue, so the next
        // assert can still read it. The screen itself shows the toast and finishes.
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("当前账号在其他设备上登录,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
