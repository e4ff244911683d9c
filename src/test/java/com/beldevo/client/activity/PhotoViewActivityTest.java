/*
 * Checks the photo viewer opened with a comma-joined URL list and a start index. It expects three
 * pages with index 1 current, an "n / total" indicator, a PhotoViewFragment holding the second
 * URL, an indicator that follows page changes, and a back button that finishes the screen.
 */
package com.beldevo.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ui.fragment.PhotoViewFragment;

import com.beldevo.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    @Test
    public void showsTheTappedPhotoOfTheCommaJoinedListWithItsIndex() {
        // as the moment screens start it: the photo URLs joined by commas and the tapped index
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putExtra("image_urls", "http://img.example/1.jpg,http://img.example/2.jpg,http://img.example/3.jpg")
                .putExtra("image_index", 1);
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The indicator counts from one, so index 1 of 3 reads "2 / 3".
        assertEquals("2 / 3", ((TextView) activity.findViewById(R.id.indicator)).getText().toString());
        boolean shown = false;
        // The fragment manager can hold fragments for neighbouring pages too, so the test passes
        // if any PhotoViewFragment carries the second URL.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof PhotoViewFragment && "http://img.example/2.jpg".equals(f.getArguments().getString("url"));
        }
        assertTrue(shown);
        // Moving to the last page should turn the indicator into "3 / 3".
        pager.setCurrentItem(2);
        assertEquals("3 / 3", ((TextView) activity.findViewById(R.id.indicator)).getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
