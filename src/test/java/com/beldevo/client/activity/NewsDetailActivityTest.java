package com.beldevo.client.activity;

import static com.beldevo.client.activity.SpecialColumnNewsDetailActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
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
public class NewsDetailActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As the favourites list opens a saved news article. */
    private static NewsDetailActivity open(int id) {
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", id))
                .setup().get();
        TextView title = detail.findViewById(R.id.detail_title);
        AppTestSupport.waitFor(() -> title.getText().length() > 0 || detail.isFinishing());
        return detail;
    }

    @Test
    public void anArticleShowsItsTopCommentsAndTakesALike() {
        NewsDetailActivity detail = open(1201);
        assertEquals("年货节开幕：社区店客流回升", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        ViewGroup replies = detail.findViewById(R.id.layout_replys);
        AppTestSupport.waitFor(() -> replies.getChildCount() == 2);

        click(detail, R.id.layout_zan);
        assertEquals("9", ((TextView) detail.findViewById(R.id.tv_zan)).getText().toString());
        JsonObject article = server.area("legacy").getAsJsonArray("articles").get(0).getAsJsonObject();
        AppTestSupport.waitFor(() -> article.get("zanNum").getAsInt() == 9);
    }

    @Test
    public void anUnknownArticleClosesTheScreen() {
        NewsDetailActivity detail = open(404);
        assertTrue(detail.isFinishing());
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
    }
}
