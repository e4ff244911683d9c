/*
 * Checks HotPointActivity, which hosts a HotPointFragment in main_fragment. The tests cover the
 * list it loads from the LocalServer, the article a row opens, and that destroying the activity
 * removes the fragment from RequestDispatcher's listeners. ChannelFragment2Test's helpers find the
 * fragment's list and capture the intent a clicked row starts.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.brand.list.ChannelFragment2Test;
import app.brand.list.HotPointFragment;
import app.download.RequestDispatcher;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HotPointActivityTest {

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
    public void listsTheHotArticlesAndOpensOne() {
        // Started as the home menu's "hot" entry starts it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HotPointActivity.class);
        HotPointActivity activity = Robolectric.buildActivity(HotPointActivity.class, open).setup().get();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals(HotPointFragment.class, page.getClass());
        // Advances the main looper's clock by 400 ms so that messages posted with a delay during
        // startup run before polling begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Only the articles of type 3 are hot.
        waitFor(() -> ChannelFragment2Test.listOf(page).getAdapter().getItemCount() == 2);

        RecyclerView list = ChannelFragment2Test.listOf(page);
        // Row 1, the second hot article, must open ArticleDetailActivity with id 3102.
        Intent article = ChannelFragment2Test.clicked(activity, list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3102, article.getIntExtra("id", 0));
    }

    @Test
    public void aClosedListNoLongerListensForReplies() throws Exception {
        ActivityController<HotPointActivity> controller = Robolectric.buildActivity(HotPointActivity.class).setup();
        Fragment page = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        controller.destroy();
        // Reads the singleton's private listeners field by reflection, so renaming that field
        // breaks this test. After destroy, the page must no longer be in the list.
        Field listeners = RequestDispatcher.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(RequestDispatcher.getInstance())).contains(page));
    }
}
