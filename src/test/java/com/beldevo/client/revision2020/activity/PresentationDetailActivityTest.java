/*
 * Covers PresentationDetailActivity's report screens and the VIP gate on ArticleDetailActivity,
 * against a LocalServer. open() builds a report screen and waits until its title is filled;
 * footText and introduce read the foot button and the first detail row. article and body use
 * ArticleDetailActivityTest's helpers to get a laid-out article and the HTML its WebView last
 * loaded. The tests move between logged-out, logged-in and member states with AppTestSupport.logIn
 * and VipTests.logIn, and they read or edit the server's content and account areas directly.
 */
package com.beldevo.client.revision2020.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.vip.VipTests;
import com.beldevo.client.vip.ui.activity.BeldevoVipActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PresentationDetailActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static PresentationDetailActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PresentationDetailActivity.class).putExtra("id", id);
        PresentationDetailActivity activity = Robolectric.buildActivity(PresentationDetailActivity.class, intent).setup().get();
        // A filled title shows that the detail response has been applied, so later reads of the
        // foot button see the loaded state.
        AppTestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.title)).getText().length() > 0);
        return activity;
    }

    private static String footText(PresentationDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.foot_action)).getText().toString();
    }

    /** The detail row's introduction, as "title:text". */
    private static String introduce(PresentationDetailActivity activity) {
        // Laying the list out gives it child 0. The two TextViews are joined with ":" so that one
        // assert checks both.
        View row = ArticleDetailActivityTest.layOut((RecyclerView) activity.findViewById(R.id.detail_recycler)).getChildAt(0);
        return ((TextView) row.findViewById(R.id.presentation_introduce_title)).getText() + ":"
                + ((TextView) row.findViewById(R.id.presentation_introduce)).getText();
    }

    /** The VIP article's list, laid out once loaded. */
    private static RecyclerView article(int id) {
        RecyclerView list = ArticleDetailActivityTest.open(id).get().findViewById(R.id.detail_recycler);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return ArticleDetailActivityTest.layOut(list);
    }

    private static String body(RecyclerView article) {
        // The data of the WebView's last loadDataWithBaseURL call, which is the HTML the article
        // shows.
        return shadowOf(ArticleDetailActivityTest.findWebView(article)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aFreeReportIsDownloadedFromTheServerAndShown() throws Exception {
        PresentationDetailActivity activity = open(2001);
        assertEquals("开始阅读", footText(activity));
        activity.findViewById(R.id.foot_action).performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadPDFActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("2020便利店发展报告", read.getStringExtra("title"));

        ReadPDFActivity reader = Robolectric.buildActivity(ReadPDFActivity.class, read).setup().get();
        assertEquals("2020便利店发展报告", ((TextView) reader.findViewById(R.id.title)).getText().toString());
        // DownloadManager.downloadPdf saves the served file under the app's "pdf" folder
        File file = new File(reader.getExternalFilesDir("pdf"), "report-2001.pdf");
        AppTestSupport.waitFor(file::exists);
        // ISO-8859-1 maps each byte to one char, so the binary file can be searched as a String
        // without any decoding errors.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("2020 Convenience Store Report"));
        // the share button hands the downloaded file on to a PDF viewer
        reader.findViewById(R.id.share).performClick();
        Intent view = shadowOf(reader).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading back through the content resolver shows that the shared URI resolves to the same
        // bytes as the downloaded file.
        try (InputStream shared = reader.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), shared.readAllBytes());
        }
    }

    @Test
    public void thePaidAndVipReportsStayClosed() throws Exception {
        // logged out: ordering a pre-order report asks for login first
        PresentationDetailActivity anonymous = open(2002);
        assertEquals("预购报告", footText(anonymous));
        anonymous.findViewById(R.id.foot_action).performClick();
        // Logged out, the foot click starts the login flow tagged with from "502".
        assertEquals("502", shadowOf(anonymous).getNextStartedActivity().getStringExtra("from"));

        AppTestSupport.logIn("100001", "林小零");
        PresentationDetailActivity preorder = open(2002);
        assertEquals("报告简介:2020社区团购研究（预购）的内容介绍。", introduce(preorder));
        // Once logged in, the pre-order report offers a trial read, and its foot button opens a
        // pay panel instead of a reader.
        assertEquals(View.VISIBLE, preorder.findViewById(R.id.try_read).getVisibility());
        preorder.findViewById(R.id.foot_action).performClick();
        assertEquals(View.VISIBLE, preorder.findViewById(R.id.detail_pay_layout).getVisibility());
        preorder.findViewById(R.id.pay_action).performClick();
        // The pay click must create exactly one server order with totalfee 9900 and paid 0.
        AppTestSupport.waitFor(() -> server.area("content").getAsJsonArray("orders").size() == 1);
        JsonObject order = server.area("content").getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(9900, order.get("totalfee").getAsInt());
        assertEquals(0, order.get("paid").getAsInt());
        // WeChat pays nothing here: the report is still not bought when opened again
        assertEquals("预购报告", footText(open(2002)));

        // a VIP report without a member offers membership instead of the file
        PresentationDetailActivity vip = open(2003);
        assertEquals("开通会员", footText(vip));
        vip.findViewById(R.id.foot_action).performClick();
        Intent next = shadowOf(vip).getNextStartedActivity();
        assertEquals(BeldevoVipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("92", next.getStringExtra("type"));
    }

    @Test
    public void onlyAMemberReadsVipArticlesAndReportsInFull() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        // Logged in without membership: report 611 shows its introduction label, 601 asks for
        // membership, and article 501 shows the membership prompt without its body text.
        assertEquals("资料简介:门店陈列资料包的内容介绍。", introduce(open(611)));
        assertEquals("开通会员", footText(open(601)));
        RecyclerView cut = article(501);
        assertTrue(ArticleDetailActivityTest.shows(cut, "开通会员") && !body(cut).contains("正文。"));

        // a member, as the server holds one, reads the whole article and gets the report's file
        JsonObject user = server.area("account").getAsJsonArray("users").get(0).getAsJsonObject();
        user.addProperty("utype", 10);
        user.addProperty("expireMin", 100);
        VipTests.logIn("100001", "林小零", 10, "2027-01-01", 100, "");
        assertEquals("开始阅读", footText(open(601)));
        RecyclerView full = article(501);
        // As a member, the article shows its body and no "全文共计" row.
        assertTrue(body(full).contains("正文。") && !ArticleDetailActivityTest.shows(full, "全文共计"));
    }

    @Test
    public void aMemberLoggedInOnAnotherDeviceIsSentToLoginFromAVipReport() throws Exception {
        // Only the local login claims membership here. Opening the VIP report is followed by a
        // redirect, which must go to login, and the report screen finishes itself.
        VipTests.logIn("100002", "周小二", 10, "2027-01-01", 100, "");
        PresentationDetailActivity vip = open(2003);
        AppTestSupport.waitFor(() -> shadowOf(vip).peekNextStartedActivity() != null);
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(vip.isFinishing());
    }
}
