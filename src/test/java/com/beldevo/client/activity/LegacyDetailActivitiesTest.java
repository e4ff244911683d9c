/*
 * Tests the gallery, video and news article screens, each opened by id against a local server
 * started for each test. For galleries, it checks the pages in the ViewPager, a reread while
 * offline after the server is stopped and netState is set to -1, and the screen closing for an id
 * that was never loaded or is unknown. For videos, it checks the title and comment count, then the
 * comment list the video opens taking a comment stored under a "type:id" key. For articles, it
 * checks the top comments, a like that updates both the label and the stored count, and closing
 * for an unknown id.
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

import androidx.viewpager.widget.ViewPager;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.LinkApplication;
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

/** The gallery, video and news article screens the push, comment and favourite lists open. */
@RunWith(RobolectricTestRunner.class)
public class LegacyDetailActivitiesTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As the gallery push's notification opens it. */
    private static PictureDetailActivity openGallery(int id) {
        // The wait ends when the pager has an adapter or the screen is finishing, so the failure
        // cases return as well.
        PictureDetailActivity detail = Robolectric.buildActivity(PictureDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PictureDetailActivity.class).putExtra("id", id))
                .setup().get();
        ViewPager pager = detail.findViewById(R.id.pic_container);
        AppTestSupport.waitFor(() -> pager.getAdapter() != null || detail.isFinishing());
        return detail;
    }

    @Test
    public void aGalleryShowsItsPicturesAndReadsThemBackOffline() {
        PictureDetailActivity online = openGallery(2001);
        // Gallery 2001 has two pictures.
        assertEquals(2, ((ViewPager) online.findViewById(R.id.pic_container)).getAdapter().getCount());

        ((LinkApplication) RuntimeEnvironment.getApplication()).netState = -1;
        server.stop();
        PictureDetailActivity offline = openGallery(2001);
        assertEquals(2, ((ViewPager) offline.findViewById(R.id.pic_container)).getAdapter().getCount());

        // Gallery 2002 was never opened online, so offline it closes with a toast.
        PictureDetailActivity notCached = openGallery(2002);
        assertTrue(notCached.isFinishing());
        assertEquals("未找到相关数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownGalleryClosesTheScreen() {
        // An id the running server does not know gives a different toast from an offline miss.
        PictureDetailActivity detail = openGallery(9);
        assertTrue(detail.isFinishing());
        assertEquals("图集不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoShowsAndItsCommentListTakesAComment() throws Exception {
        AppTestSupport.logIn("100002", "周编辑");
        VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("id", 2301))
                .setup().get();
        TextView title = video.findViewById(R.id.detail_title);
        // contentEquals compares the title with the CharSequence that getText returns, without
        // converting it to a String.
        AppTestSupport.waitFor(() -> "店长访谈：夜间生意".contentEquals(title.getText()));
        assertEquals("2", ((TextView) video.findViewById(R.id.comment_num)).getText().toString());

        click(video, R.id.news_messages);
        Intent toList = shadowOf(video).getNextStartedActivity();
        // Type 2 marks a video comment list, and the stored replies key "2:2301" combines this
        // type with the video id.
        assertEquals(2, toList.getIntExtra("type", 0));
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, toList).setup().get();
        AppTestSupport.waitFor(() -> list.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        // The sofa layout stays hidden because the video already has comments.
        assertEquals(View.GONE, list.findViewById(R.id.sofa_layout).getVisibility());

        ((EditText) list.findViewById(R.id.reply_content)).setText("期待下期");
        click(list, R.id.reply);
        AppTestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray stored = server.area("legacy").getAsJsonObject("replies").getAsJsonArray("2:2301");
        assertEquals(3, stored.size());
        // The new comment is stored first and carries the display name of the user who is logged
        // in.
        assertEquals("周编辑", stored.get(0).getAsJsonObject().get("name").getAsString());
    }

    /** As the favourites list opens a saved news article. */
    private static NewsDetailActivity openArticle(int id) {
        // The helper has the same wait-or-finish shape as openGallery, so the unknown-id test can
        // use it too.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", id))
                .setup().get();
        TextView title = detail.findViewById(R.id.detail_title);
        AppTestSupport.waitFor(() -> title.getText().length() > 0 || detail.isFinishing());
        return detail;
    }

    @Test
    public void anArticleShowsItsTopCommentsAndTakesALike() {
        NewsDetailActivity detail = openArticle(1201);
        assertEquals("年货节开幕：社区店客流回升", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        ViewGroup replies = detail.findViewById(R.id.layout_replys);
        AppTestSupport.waitFor(() -> replies.getChildCount() == 2);

        click(detail, R.id.layout_zan);
        // The like raises the shown 8 to 9 straight away, and the stored zanNum follows once the
        // request lands.
        assertEquals("9", ((TextView) detail.findViewById(R.id.tv_zan)).getText().toString());
        JsonObject article = server.area("legacy").getAsJsonArray("articles").get(0).getAsJsonObject();
        AppTestSupport.waitFor(() -> article.get("zanNum").getAsInt() == 9);
    }

    @Test
    public void anUnknownNewsArticleClosesTheScreen() {
        // Id 404 is unknown, so the screen finishes with its own toast.
        NewsDetailActivity detail = openArticle(404);
        assertTrue(detail.isFinishing());
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
    }
}
