/*
 * Exercises the share sheet and the share-card screen built from the extras an article sends. Taps
 * on the Wechat button are observed through a PlatformActionListener set on ShareSDK's Wechat
 * platform object. That listener records only cancel callbacks and is cleared at the end. Delayed
 * finishing is driven by advancing the main looper's clock. Two more tests drop the time or the
 * link to check how the screens handle a missing value.
 */
package com.beldevo.client.revision2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldevo.client.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** The extras an article screen sends. */
    private static Intent articleShare() {
        // The Intent names ShareActivity explicitly, and the other tests start from it, removing
        // or blanking a single extra.
        return new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_url", "http://m.example/article/3001")
                .putExtra("share_title", "社区商业的新一轮更新")
                .putExtra("share_time", "2026-12-12T09:30:00")
                .putExtra("is_article", true);
    }

    @Test
    public void sharesTheLinkCopiesItAndMakesACard() {
        // Only onCancel adds to this list, so the size checks below expect each Wechat share to
        // end in a cancel callback.
        final List<String> shared = new ArrayList<>();
        // The listener is set on the shared platform object before the sheet is built and is
        // cleared again at the end of the test.
        ShareSDK.getPlatform(Wechat.NAME).setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            }

            public void onError(Platform platform, int action, Throwable t) {
            }

            public void onCancel(Platform platform, int action) {
                shared.add(platform.getName() + ":" + action);
            }
        });
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, articleShare()).setup().get();
        // With is_article set, the second_floor2 row is shown.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.second_floor2).getVisibility());

        sheet.findViewById(R.id.copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) sheet.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.example/article/3001", clipboard.getText().toString());

        // The WeChat button hands the page to WeChat's platform, then the sheet closes a second later.
        sheet.findViewById(R.id.wechat).performClick();
        // Advancing the clock by 1100 ms, past the 1000 ms delay, lets the delayed step run so the
        // share callback has been recorded and the sheet finishing can be checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Wechat.NAME + ":" + Platform.ACTION_SHARE, shared.get(0));
        assertTrue(sheet.isFinishing());

        ShareActivity again = Robolectric.buildActivity(ShareActivity.class, articleShare()).setup().get();
        again.findViewById(R.id.share_image).performClick();
        // The card screen's Intent is taken from the sheet rather than started, and it is then fed
        // to a ShareImageActivity built by hand.
        Intent card = shadowOf(again).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), card.getComponent().getClassName());
        // No description: the card's text is the title.
        assertEquals("社区商业的新一轮更新", card.getStringExtra("content"));
        assertEquals("http://m.example/article/3001", card.getStringExtra("share_url"));

        ShareImageActivity image = Robolectric.buildActivity(ShareImageActivity.class, card).setup().get();
        image.findViewById(R.id.wechat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The second entry comes from the card screen's own Wechat button, which also closes its
        // screen after the delay.
        assertEquals(2, shared.size());
        assertTrue(image.isFinishing());
        ShareSDK.getPlatform(Wechat.NAME).setPlatformActionListener(null);
    }

    @Test
    public void aCardWithoutATimeOpensWithAnEmptyTime() {
        Intent noTime = articleShare();
        noTime.removeExtra("share_time");
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, noTime).setup().get();
        sheet.findViewById(R.id.share_image).performClick();
        Intent card = shadowOf(sheet).getNextStartedActivity();
        ShareImageActivity image = Robolectric.buildActivity(ShareImageActivity.class, card).setup().get();
        // Without a share_time extra, the card still opens and its time view is empty.
        assertEquals("", ((TextView) image.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void aSheetWithoutALinkCloses() {
        // An empty share_url, rather than a missing one, is enough for the sheet to finish during
        // setup and leave second_floor hidden.
        Intent noUrl = articleShare().putExtra("share_url", "");
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, noUrl).setup().get();
        assertTrue(sheet.isFinishing());
        assertFalse(sheet.findViewById(R.id.second_floor).getVisibility() == View.VISIBLE);
    }
}
