/*
 * Follows the company browser through three screens: the format tabs on the list, one company's
 * detail, and that company's file list. Each screen is built from the intent the previous screen
 * started. Tapping a tab reloads the list, so the test waits for row 1's title to change before
 * opening it.
 */
package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;

import org.junit.Test;
import org.robolectric.Robolectric;


public class BusinessListActivityTest extends VipScreenTest {

    @Test
    public void browsesFormatsCompaniesAndTheirFiles() {
        BusinessListActivity companies = Robolectric.buildActivity(BusinessListActivity.class).setup().get();
        RecyclerView list = companies.findViewById(R.id.content_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3); // the format tabs + 2 supermarkets
        // Row 0 holds the format tabs, and the companies start at row 1.
        ViewGroup tabs = VipTests.row(companies, list, 0).findViewById(R.id.business_yetais);
        tabs.getChildAt(1).findViewById(R.id.key_name).performClick(); // 百货
        waitFor(() -> "示例百货".contentEquals(((TextView) VipTests.row(companies, list, 1).findViewById(R.id.p_title)).getText()));
        VipTests.row(companies, list, 1).performClick();
        Intent start = shadowOf(companies).getNextStartedActivity();
        // 41 is the server id of the first company under the chosen format, and it travels as the
        // int extra id.
        assertEquals(41, start.getIntExtra("id", -1));

        BusinessDetailActivity company = Robolectric.buildActivity(BusinessDetailActivity.class, start).setup().get();
        TextView format = company.findViewById(R.id.yetai);
        waitFor(() -> format.getText().length() > 0);
        // The label pads its caption with spaces, so the test compares the whole text and not just
        // the format.
        assertEquals("业        态：百货", format.getText().toString());
        company.findViewById(R.id.detail).performClick();

        // The detail button starts the file list, which is then built directly from that intent.
        Intent files = shadowOf(company).getNextStartedActivity();
        BusinessDetailListActivity detail = Robolectric.buildActivity(BusinessDetailListActivity.class, files).setup().get();
        RecyclerView content = detail.findViewById(R.id.content_list);
        waitFor(() -> content.getAdapter().getItemCount() == 1); // class 1 (基本情况)
    }
}
