/*
 * Checks that each of four member list screens opens the right detail screen with the id of its
 * last item. openLast runs the same steps for every screen and returns the started intent. Reports
 * and resources lead to presentations, and columns and translations lead to articles.
 */
package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.beldevo.client.revision2020.activity.PresentationDetailActivity;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;

import org.junit.Test;
import org.robolectric.Robolectric;


/** The member home's menu lists: reports, resources, columns and translations. */
public class VipListActivitiesTest extends VipScreenTest {

    /** Opens the list, waits for its two items (after the banner row) and taps the last one. */
    private static Intent openLast(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = activity.findViewById(R.id.content_list);
        // Waiting for the full count first ensures row 2 exists. Otherwise row() would get no view
        // holder for it.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        VipTests.row(activity, list, 2).performClick();
        // getNextStartedActivity takes the intent out of the queue, so each screen's intent is
        // read only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void reportsAndResourcesOpenPresentations() {
        Intent report = openLast(ReportListActivity.class);
        assertEquals(PresentationDetailActivity.class.getName(), report.getComponent().getClassName());
        // Each list's last item has its own server id: 602 for reports and 612 for resources.
        assertEquals(602, report.getIntExtra("id", -1));
        Intent resource = openLast(ResourceListActivity.class);
        assertEquals(PresentationDetailActivity.class.getName(), resource.getComponent().getClassName());
        assertEquals(612, resource.getIntExtra("id", -1));
    }

    @Test
    public void columnsAndTranslationsOpenArticles() {
        Intent column = openLast(SpecialListActivity.class);
        assertEquals(ArticleDetailActivity.class.getName(), column.getComponent().getClassName());
        // 512 and 502 are the last items of the column and translation lists.
        assertEquals(512, column.getIntExtra("id", -1));
        Intent translation = openLast(TranslateListActivity.class);
        assertEquals(ArticleDetailActivity.class.getName(), translation.getComponent().getClassName());
        assertEquals(502, translation.getIntExtra("id", -1));
    }
}
