/*
 * Tests the settings and feedback screens against the local server. It covers the image load mode,
 * clearing the image cache, the privacy page link, the permission settings round trip, the update
 * check with and without a newer version, and sending feedback. Each test starts with no user
 * logged in and fresh static state from MineTestSupport.start. Every click on a settings row goes
 * through tap, which clears the app's double-click guard first.
 */
package com.beldevo.client.activity;

import static com.beldevo.client.MineTestSupport.click;
import static com.beldevo.client.MineTestSupport.nextStarted;
import static com.beldevo.client.MineTestSupport.opened;
import static com.beldevo.client.MineTestSupport.settle;
import static com.beldevo.client.MineTestSupport.toastShows;
import static com.beldevo.client.MineTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.util.ClickUtils;
import app.util.PrefUtils;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.MineTestSupport;
import com.beldevo.client.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Resets the channel table and the permission helper's application, then starts the server
        // with no user logged in.
        server = MineTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A click on a settings row, with the app's double-click guard cleared first. */
    private static void tap(View view) throws Exception {
        // Setting lastClickTime to 0 lets each tap pass the double-click guard even when it
        // follows the previous tap closely.
        Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
    }

    @Test
    public void imageModeCacheAndPrivacyPage() throws Exception {
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        // With no user logged in, the exit row is hidden; the next test shows it once a user is
        // stored.
        assertEquals(View.GONE, settings.findViewById(R.id.exit_layout).getVisibility());
        tap(settings.findViewById(R.id.layout_select_pic_show));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.bottom_layout).getVisibility());
        click(settings, R.id.radbtn_none);
        // The "no images" choice is stored as -1 both in the default preferences and in the
        // application's imageLoadMode field.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(settings).getInt("image_load_mode", 0));
        assertEquals(-1, LinkApplication.getApp().imageLoadMode);
        assertEquals(settings.getString(R.string.radbtn_none),
                ((TextView) settings.findViewById(R.id.tv_image_selector)).getText().toString());

        // A 2048-byte file is placed in the image cache folder under the external downloads
        // directory, so the clear has something to delete.
        File cached = new File(settings.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "androidretailnews/DCIM/a.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);
        tap(settings.findViewById(R.id.layout_clear_cache));
        toastShows("缓存已清除");
        assertFalse(cached.exists());
        // After clearing, the size label reads "0M".
        assertEquals("0M", ((TextView) settings.findViewById(R.id.cache_size)).getText().toString());

        tap(settings.findViewById(R.id.layout_private));
        assertEquals("http://m.retailnews.example/perinfo.htm",
                opened(settings, BrowserActivity.class).getStringExtra("url"));
    }

    @Test
    public void permissionSettingAndUpdateCheck() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.exit_layout).getVisibility());
        tap(settings.findViewById(R.id.permission));
        Intent detail = nextStarted(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, detail.getAction());
        // Handing the settings screen's result back with result code 0 and no data makes the
        // activity store the "permission" preference as true.
        org.robolectric.Shadows.shadowOf(settings).receiveResult(detail, 0, null);
        settle(() -> PrefUtils.getBoolean(settings, "permission", false));

        tap(settings.findViewById(R.id.layout_update_ver));
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title is built from the version the server reports.
        assertEquals("v6.1.2更新日志：", ((TextView) dialog.findViewById(R.id.tv_verrsion)).getText().toString());
        tap(dialog.findViewById(R.id.tv_confirm));
        Intent download = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.retailnews.example/app-6.1.2.apk", download.getDataString());
        // The dialog closes after its confirm button opens the download link.
        settle(() -> !dialog.isShowing());

        // Lowering the server's lastVersion to 600 makes the next check report that no newer
        // version exists.
        server.area("mine").getAsJsonObject("version").addProperty("lastVersion", 600);
        tap(settings.findViewById(R.id.layout_update_ver));
        toastShows("当前已是最新版本");
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Sending with empty content is refused with a toast before any request is made.
        click(feedback, R.id.send);
        toastShows("内容不能为空");
        type(feedback, R.id.content, "希望增加夜间模式");
        type(feedback, R.id.contact, "13800000001");
        click(feedback, R.id.send);
        // The screen finishes after a successful send, and the server then holds the text as the
        // first entry of its feedback list.
        settle(feedback::isFinishing);
        assertEquals("希望增加夜间模式", server.area("mine").getAsJsonArray("feedback").get(0)
                .getAsJsonObject().get("content").getAsString());
    }
}
