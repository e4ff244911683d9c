/*
 * Checks the first-run guide pager in Robolectric: it confirms three pages, jumps to the last one
 * and taps its start button, then expects MainActivity to be launched and the guide to finish.
 */
package com.beldevo.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.beldevo.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkGuideActivityTest {

    @Test
    public void theLastGuidePageStartsTheMainScreen() {
        LinkGuideActivity guide = Robolectric.buildActivity(LinkGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages. Passing false skips the scroll animation, so no
        // animation frames have to run.
        pager.setCurrentItem(2, false);
        // Drains the main looper so the page change settles before the button on that page is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        guide.findViewById(R.id.go_start).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
