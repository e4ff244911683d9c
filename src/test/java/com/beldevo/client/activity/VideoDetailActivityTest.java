package com.beldevo.client.activity;

import static com.beldevo.client.activity.SpecialColumnNewsDetailActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.google.gson.JsonArray;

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
public class VideoDetailActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aVideoShowsAndItsCommentListTakesAComment() throws Exception {
        AppTestSupport.logIn("100002", "周编辑");
        VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("id", 2301))
                .setup().get();
        TextView title = video.findViewById(R.id.detail_title);
        AppTestSupport.waitFor(() -> "店长访谈：夜间生意".contentEquals(title.getText()));
        assertEquals("2", ((TextView) video.findViewById(R.id.comment_num)).getText().toString());

        click(video, R.id.news_messages);
        Intent toList = shadowOf(video).getNextStartedActivity();
        assertEquals(2, toList.getIntExtra("type", 0));
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, toList).setup().get();
        AppTestSupport.waitFor(() -> list.findViewById(R.id.process_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.findViewById(R.id.sofa_layout).getVisibility());

        ((EditText) list.findViewById(R.id.reply_content)).setText("期待下期");
        click(list, R.id.reply);
        AppTestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray stored = server.area("legacy").getAsJsonObject("replies").getAsJsonArray("2:2301");
        assertEquals(3, stored.size());
        assertEquals("周编辑", stored.get(0).getAsJsonObject().get("name").getAsString());
    }
}
