/*
 * Checks that the browser screen loads its "url" extra into the content WebView, shows the share
 * button when "show_share" is set, and closes on the back button. It also checks that the screen
 * finishes straight away for an empty url. No server is started, because Robolectric's shadow
 * WebView records the loaded url instead of fetching it.
 */
package com.beldevo.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.beldevo.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Callers pass the address under the "url" extra, and this builds the same intent.
     */
    private static Intent browse(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url);
    }

    @Test
    public void opensTheUrlInItsInjectedWebViewWithTheShareButton() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                browse("http://m.retailhub.example/ad/1.htm").putExtra("show_share", true)).setup().get();
        WebView webView = browser.findViewById(R.id.content);
        // The shadow reports the last loadUrl call, so no network is involved.
        assertEquals("http://m.retailhub.example/ad/1.htm", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.topbar_more).getVisibility());
        browser.findViewById(R.id.topbar_back_btn).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void anEmptyUrlClosesTheScreen() {
        // The empty url finishes the screen during setup, so the flag is already set when setup
        // returns.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, browse("")).setup().get();
        assertTrue(browser.isFinishing());
    }
}
