/*
 * Robolectric test for the fast news list. It adds 13 items to the server's "home" fastNews array
 * and opens the list. Scrolling loads the next page until a short last page stops further loads.
 * It then shares one item and checks that the share card screen renders a QR bitmap. laidOut gives
 * the list a fixed 1080x800 size before each scroll, because the RecyclerView must be measured and
 * laid out before it will scroll or bind rows.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FastNewsListActivityTest {

    /**
     * Local server whose "home" area the test extends before the list opens.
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

    /**
     * Measures the list at exactly 1080x800 px and lays it out there. It returns the same list so
     * that calls can be chained.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        return list;
    }

    @Test
    public void pagesToTheLastPageAndSharesAnItemAsACard() {
        // 17 items: a full first page of 15 and a last page of 2, all of the 11th after the seeded ones.
        JsonArray news = server.area("home").getAsJsonArray("fastNews");
        // The items must be added before the activity is built, so that the first load already
        // sees all 17 items.
        for (int i = 0; i < 13; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", 5100 + i);
            item.addProperty("title", "快讯" + i);
            item.addProperty("content", "正文" + i);
            // The hour falls from 20 for i = 0 to 08 for i = 12, and %02d keeps it at two digits,
            // so the items sort newest first.
            item.addProperty("addtime", String.format("2026-12-11T%02d:00:00", 20 - i));
            news.add(item);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FastNewsListActivity.class);
        FastNewsListActivity activity = Robolectric.buildActivity(FastNewsListActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Advances the main looper by 400 ms so that posted work, such as the first load, can run
        // before the poll begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // 15 items under the date rows of the 13th, 12th and 11th.
        waitFor(() -> list.getAdapter().getItemCount() == 18);

        // A large downward scroll reaches the end of the list, which loads the second page.
        laidOut(list).scrollBy(0, 100000);
        // 20 is the 18 rows above plus the last 2 items; no new date row is added, because they
        // fall under the 11th.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // The last page had fewer than 15 items: no more loads.
        laidOut(list).scrollBy(0, -100000);
        laidOut(list).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolls to position 1, the first item under the top date row, and lays the list out
        // again so that its view holder exists.
        list.scrollToPosition(1);
        laidOut(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.share).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), card.getComponent().getClassName());
        // The share link ends in the item's id, 5001, and the title is that seeded item's title.
        assertEquals("http://m.newsportal.example/article/news/5001", card.getStringExtra("share_url"));
        assertEquals("快讯1：某购物中心开业", card.getStringExtra("title"));

        // Builds the share screen from the Intent the share button started, and requires the QR
        // ImageView to hold a bitmap.
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, card).setup().get();
        ImageView qr = share.findViewById(R.id.qrcode_image);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
    }
}
