/*
 * Tests how the e-book detail screen chooses its foot button from the stored user and the server's
 * answer, and where the button leads. open waits until the button has text, because the text is
 * set only after the server replies. A non-member gets the membership action and is sent to the
 * membership screen with the book's type and id. A book the server opens shows the read action
 * with a download link. A stored member row still gets the membership action, and the screen
 * closes after starting login.
 */
package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public class EbookDetailActivityTest extends VipScreenTest {

    private static EbookDetailActivity open(int id) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EbookDetailActivity.class).putExtra("id", id);
        EbookDetailActivity detail = Robolectric.buildActivity(EbookDetailActivity.class, start).setup().get();
        TextView foot = detail.findViewById(R.id.foot_action);
        // Because open does this wait, callers may read foot_action as soon as it returns.
        waitFor(() -> foot.getText().length() > 0);
        return detail;
    }

    @Test
    public void listOpensABookClosedToANonMemberWhoIsSentToMembership() throws Exception {
        VipTests.logIn("100001", "林小零");
        EbookListActivity books = Robolectric.buildActivity(EbookListActivity.class).setup().get();
        RecyclerView list = books.findViewById(R.id.content_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3); // banner + 2 e-books
        // Row 1 is the first e-book after the banner. Its id, 701, is the id the detail screen is
        // then opened with.
        VipTests.row(books, list, 1).performClick();
        Intent start = shadowOf(books).getNextStartedActivity();
        assertEquals(701, start.getIntExtra("id", -1));

        EbookDetailActivity detail = open(701);
        RecyclerView rows = detail.findViewById(R.id.detail_recycler);
        waitFor(() -> rows.getAdapter().getItemCount() > 1); // detail and the recommendation
        assertEquals("开通会员", ((TextView) detail.findViewById(R.id.foot_action)).getText().toString());
        detail.findViewById(R.id.try_collect).performClick();
        // The favorite is checked on the server, by content type 99 and data id 701.
        waitFor(() -> AppTestSupport.mineRow(server, "favorites", "ctype", "99", "dataID", "701") != null);

        // For a non-member the foot button opens membership, passing type 99 and id 701 as strings
        // rather than ints.
        detail.findViewById(R.id.foot_action).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(BeldevoVipActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("99", buy.getStringExtra("type"));
        assertEquals("701", buy.getStringExtra("id"));
    }

    @Test
    public void aBookTheServerOpensCanBeRead() throws Exception {
        // No user is stored for book 702, yet the server opens it, so the read action appears and
        // its download URL is passed to the next screen.
        EbookDetailActivity detail = open(702);
        assertEquals("开始阅读", ((TextView) detail.findViewById(R.id.foot_action)).getText().toString());
        detail.findViewById(R.id.foot_action).performClick();
        assertEquals("http://file.store.example/ebook702.pdf",
                shadowOf(detail).getNextStartedActivity().getStringExtra("download_url"));
    }

    @Test
    public void aMemberLoggedInElsewhereIsSentToLogin() throws Exception {
        // utype 10 with 100 minutes left describes a member. The screen still shows the membership
        // action, then closes after starting login.
        VipTests.logIn("100002", "周小二", 10, "2027-01-01", 100, "");
        EbookDetailActivity detail = open(701);
        assertEquals("开通会员", ((TextView) detail.findViewById(R.id.foot_action)).getText().toString());
        waitFor(detail::isFinishing);
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertNotNull(login);
        assertTrue(login.getComponent().getClassName().equals(NewLoginActivity.class.getName()));
    }
}
