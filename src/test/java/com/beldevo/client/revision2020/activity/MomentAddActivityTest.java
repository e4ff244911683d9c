/*
 * Robolectric tests for posting a moment with photos. The photos are written as PNG files into the
 * public Pictures/shop folder and chosen in PhotoPickerActivity, and the picker's result is handed
 * back to MomentAddActivity by hand. setUp clears the AppGlobals database statics and reopens the
 * database, starts the local server, and grants the camera permission. The first test checks the
 * post against the server's "moments" area and the moments tab feed. The second test checks that
 * picking a second time adds only the new picture. Picker views are reached by child index: child
 * 1 of the root is the grid, and child 1 of child 0 returns the selection.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lidong.photopicker.PhotoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.base.AppGlobals;
import app.brand.list.MomentsFeedTest;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MomentAddActivityTest {

    /**
     * Local server whose "moments" area records posts and uploads.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Statics outlive a Robolectric test, files don't: open this test's database as the screens do.
        AppGlobals.daoConfig = null;
        AppGlobals.dbUtils = null;
        AppGlobals.initDb(RuntimeEnvironment.getApplication());
        server = AppTestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Draws a 40x30 bitmap filled with one colour and saves it as a PNG; PNG is lossless, so the
     * quality value 100 has no effect. It returns the file size, so the caller can compare the
     * bytes written with the bytes the server records.
     */
    private static long writePicture(File dir, String name, int color) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.length();
    }

    @Test
    public void postingFourPhotosUploadsTwoBatchesAndShowsInTheFeed() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shop");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        long bytes = 0;
        for (int i = 0; i < 4; i++) {
            // Each file gets a different colour: i = 0 gives 0xFF102030 and i = 3 gives
            // 0xFF405060.
            bytes += writePicture(dir, "shelf-" + i + ".png", 0xFF102030 + i * 0x101010);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the moments tab and idles the looper so the tab is shown before
        // moment_to_add is tapped.
        main.findViewById(R.id.main_tab_moments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.moment_to_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Builds the posting screen from the Intent that the main screen started.
        MomentAddActivity add = Robolectric.buildActivity(MomentAddActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // The "add picture" tile opens the picker; four pictures are ticked there.
        GridView images = add.findViewById(R.id.moment_images);
        // With no pictures yet, position 0 is the add tile.
        images.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Ticks grid positions 1 to 4, one for each written picture.
        GridView cells = (GridView) root.getChildAt(1);
        for (int i = 1; i <= 4; i++) {
            cells.performItemClick(null, i, i);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result back along with the original request Intent, as the system
        // would after the picker finishes.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // 5 is the four pictures plus the add tile.
        assertEquals(5, images.getAdapter().getCount());

        ((EditText) add.findViewById(R.id.moment_title)).setText("店里新上的货架");
        ((EditText) add.findViewById(R.id.moment_content)).setText("四张照片，看看陈列效果。");
        add.findViewById(R.id.commit).performClick();
        // Polls until the posting screen finishes after commit; only then is the success toast
        // checked.
        waitFor(add::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        JsonObject posted;
        // Reads both arrays while holding the monitor of server.state(), so the two reads come
        // from one state.
        synchronized (server.state()) {
            JsonArray moments = server.area("moments").getAsJsonArray("moments");
            // The last moment in the array is the one just posted.
            posted = moments.get(moments.size() - 1).getAsJsonObject();
            JsonArray uploads = server.area("moments").getAsJsonArray("uploads");
            long uploaded = 0;
            // The loop skips the first two upload entries. The sizes of the remaining four must
            // add up to the bytes written to disk.
            for (int i = 2; i < uploads.size(); i++) {
                uploaded += uploads.get(i).getAsJsonObject().get("size").getAsLong();
            }
            assertEquals(6, uploads.size());
            assertEquals(bytes, uploaded);
        }
        assertEquals("100001", posted.get("userid").getAsString());
        assertEquals("四张照片，看看陈列效果。", posted.get("content").getAsString());
        // pics is a comma-separated string, and it must name four files.
        assertEquals(4, posted.get("pics").getAsString().split(",").length);

        // The posting screen's event 10007 refreshes the feed, which now starts with the new moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Wraps the first page of the moments tab. The wait reads its first row again on each poll
        // until the new title shows.
        MomentsPage feed = new MomentsPage(main);
        waitFor(() -> "店里新上的货架".equals(feed.firstTitle()));
    }

    @Test
    public void pickingAgainAddsOnlyTheNewPicture() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shop");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        for (int i = 0; i < 3; i++) {
            writePicture(dir, "shelf-" + i + ".png", 0xFF102030 + i * 0x101010);
        }
        // Started directly, with "hasCamera" set to true, instead of through the main screen.
        MomentAddActivity add = Robolectric.buildActivity(MomentAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentAddActivity.class).putExtra("hasCamera", true))
                .setup().get();
        GridView images = add.findViewById(R.id.moment_images);

        // Two pictures, then the "add picture" tile again for a third; the picker returns all three.
        for (int[] ticks : new int[][] {{1, 2}, {3}}) {
            // The add tile is the last position, count - 1, once pictures are present.
            images.performItemClick(null, images.getAdapter().getCount() - 1, 0);
            ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
            PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
            ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            for (int i : ticks) {
                ((GridView) root.getChildAt(1)).performItemClick(null, i, i);
            }
            ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
            shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        }
        // 4 is the three distinct pictures plus the add tile; it is not five pictures, because the
        // two picks overlap.
        assertEquals(4, images.getAdapter().getCount());
    }

    /** The newest-first page of the moments tab. */
    private static class MomentsPage {
        /**
         * The RecyclerView of the moments tab, page 0.
         */
        private final RecyclerView list;

        MomentsPage(MainActivity main) {
            list = MomentsFeedTest.page(main, 0);
        }

        String firstTitle() {
            // Measures and lays out the list's parent at 1080x1920. Without this, row 0 has no
            // view holder. The method returns null until that row exists, so a waitFor on it keeps
            // polling.
            View refresh = (View) list.getParent();
            refresh.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            refresh.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row == null ? null : ((TextView) row.itemView.findViewById(R.id.title)).getText().toString();
        }
    }
}
