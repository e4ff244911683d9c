/*
 * Exercises the business directory screens under Robolectric: the market and service lists on
 * MainActivity's business tab, goods and their maker, the membership application form, and the
 * case list with its download gate. It reuses BusinessBrandTest's static helpers to open the tab,
 * find the shown list, count rows and lay lists out. Its logIn stores users where the detail
 * screens read them. Each test gets its own LocalServer, and the server's JSON is read or changed
 * under server.state(). One test holds that lock across two filter picks to order the category's
 * response after the sub-category pick.
 */
package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static com.beldevo.client.revision2020.activity.BusinessBrandTest.count;
import static com.beldevo.client.revision2020.activity.BusinessBrandTest.list;
import static com.beldevo.client.revision2020.activity.BusinessBrandTest.businessTab;
import static com.beldevo.client.revision2020.activity.BusinessBrandTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.base.AppGlobals;
import app.ui.adapter.GoodsDetailAdapter;
import app.brand.list.CaseListFragment;
import app.brand.list.ContactTipsDialog;
import app.brand.list.MarketListFragment;
import app.brand.list.SearchFragment;
import app.brand.list.ServiceSearchFragment;
import server.LocalServer;

/** Jobs 17, 19-23: markets, services, goods and makers, membership, cases (retail companies: BusinessListActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class BusinessDirectoryTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Detail screens fill this title only after their data arrives, so tests wait on it as the
     * sign that loading is done.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Returns "" instead of throwing while row 0 has no holder, so waitFor can compare it during
     * loading.
     */
    private static String firstRow(View listScreen) {
        RecyclerView.ViewHolder row = list(listScreen).findViewHolderForAdapterPosition(0);
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void marketProjectsFoundWithTheKeyboardsSearchAndTheirPhoneContactForMembersOnly() throws Exception {
        SearchFragment tab = businessTab();
        View markets = tab.getView();
        // The tab opens on the market list, which has 2 rows before any filter is applied.
        waitFor(() -> count(markets) == 2);
        MarketListFragment filters = (MarketListFragment) shown(tab);
        // Index 12 leaves 1 market and index 0 brings both back, so each province pick replaces
        // the previous one rather than adding to it.
        filters.onItemSelected(12, 0); // 浙江
        waitFor(() -> count(markets) == 1);
        filters.onItemSelected(0, 0); // 全国
        waitFor(() -> count(markets) == 2);
        EditText box = markets.findViewById(R.id.search_content);
        box.setText("滨江");
        // Focus comes first, then the IME search action, so the keyboard path runs the query
        // instead of the search button.
        box.requestFocus();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(markets) == 1 && firstRow(markets).equals("滨江汇购物中心"));
        list(markets).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(tab.getActivity()).getNextStartedActivity();
        // This intent carries market id 601, and the same intent later builds both market detail
        // screens.
        assertEquals(601, detail.getIntExtra("id", 0));

        // Uses BusinessBrandTest.logIn so that the detail screen's own database also holds the
        // user.
        BusinessBrandTest.logIn("100002", "编辑二");
        MarketDetailActivity notMember = Robolectric.buildActivity(MarketDetailActivity.class, detail).setup().get();
        waitFor(() -> title(notMember).equals("滨江汇购物中心"));
        notMember.onPhoneClick();
        waitFor(() -> shadowOf(notMember).peekNextStartedActivity() != null);
        Intent apply = shadowOf(notMember).getNextStartedActivity();
        assertEquals(MemberDialogActivity.class.getName(), apply.getComponent().getClassName());
        // The market phone gate sends type 1 to the membership dialog, whereas the brand contacts
        // gate in BusinessBrandTest sends 0.
        assertEquals(1, apply.getIntExtra("type", -1));

        // Adding the user id to the server's members array makes the next logged-in user a member.
        synchronized (server.state()) {
            server.area("business").getAsJsonArray("members").add("100003");
        }
        BusinessBrandTest.logIn("100003", "店长三");
        MarketDetailActivity member = Robolectric.buildActivity(MarketDetailActivity.class, detail).setup().get();
        member.onPhoneClick();
        // For a member, the phone click shows a ContactTipsDialog fragment instead of starting an
        // activity.
        waitFor(() -> member.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ContactTipsDialog));
    }

    @Test
    public void serviceProvidersMostViewedFirstAndByIndustry() {
        SearchFragment tab = businessTab();
        View services = tab.getView();
        // The services tag lists 2 providers, and the title of the screen opened from row 0 checks
        // the most-viewed-first order.
        services.findViewById(R.id.tv_tag_zt).performClick();
        waitFor(() -> shown(tab) instanceof ServiceSearchFragment && count(services) == 2);
        list(services).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity service = Robolectric.buildActivity(ServiceDetailActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        waitFor(() -> title(service).equals("云栈收银系统")); // most viewed first
        // Clicking other_layout narrows the services to a single row, and its title is checked.
        services.findViewById(R.id.other_layout).performClick();
        waitFor(() -> count(services) == 1 && firstRow(services).equals("明道零售咨询"));
    }

    @Test
    public void goodsOpenTheirMakerAndTheMakersGoods() {
        // Goods 801. Both the maker's detail screen and the maker's goods list are built from
        // intents that the goods screen starts.
        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class,
                intent(GoodsDetailActivity.class).putExtra("id", 801)).setup().get();
        waitFor(() -> title(goods).equals("有机燕麦片"));
        goods.onCompanyClick();
        Intent maker = shadowOf(goods).getNextStartedActivity();
        Activity company = Robolectric.buildActivity(CompanyDetailActivity.class, maker).setup().get();
        waitFor(() -> ((TextView) company.findViewById(R.id.com_name)).getText().toString().equals("禾谷食品有限公司"));

        goods.onListClick();
        Activity makersGoods = Robolectric.buildActivity(CompanyGoodsListActivity.class,
                shadowOf(goods).getNextStartedActivity()).setup().get();
        // count finds content_list anywhere in the decor view, so it works on a whole activity as
        // well as on the tab.
        waitFor(() -> count(makersGoods.getWindow().getDecorView()) == 2);
    }

    @Test
    public void postedGoodsCommentsKeepOneMoreCommentsRow() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class,
                intent(GoodsDetailActivity.class).putExtra("id", 801)).setup().get();
        waitFor(() -> title(goods).equals("有机燕麦片"));
        RecyclerView list = goods.findViewById(R.id.detail_recycler);
        // Each round reopens the reply box with show_reply before typing, then waits for the text
        // in the laid-out list before the next post, so the posts do not overlap.
        for (String text : new String[]{"燕麦评论1", "燕麦评论2", "燕麦评论3", "燕麦评论4", "燕麦评论5"}) {
            goods.findViewById(R.id.show_reply).performClick();
            ((EditText) ArticleDetailActivityTest.own(goods, R.id.reply_content)).setText(text);
            ArticleDetailActivityTest.own(goods, R.id.reply).performClick();
            waitFor(() -> ArticleDetailActivityTest.shows(ArticleDetailActivityTest.layOut(list), text));
        }
        // After five posts there must be exactly one TYPE_REPLY_MORE row.
        int more = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            more += list.getAdapter().getItemViewType(i) == GoodsDetailAdapter.TYPE_REPLY_MORE ? 1 : 0;
        }
        assertEquals(1, more);
    }

    @Test
    public void membershipApplicationIsSentAndAnIncompleteOneRefused() {
        MemberDialogActivity empty = Robolectric.buildActivity(MemberDialogActivity.class,
                intent(MemberDialogActivity.class).putExtra("type", 0)).setup().get();
        // The empty form fails with a toast. The later check that the server holds exactly one
        // application shows that this submit stored nothing.
        empty.findViewById(R.id.submit).performClick();
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));

        MemberDialogActivity dialog = Robolectric.buildActivity(MemberDialogActivity.class,
                intent(MemberDialogActivity.class).putExtra("type", 0)).setup().get();
        ((EditText) dialog.findViewById(R.id.company_name)).setText("示例零售有限公司");
        ((EditText) dialog.findViewById(R.id.company_person)).setText("林小零");
        ((EditText) dialog.findViewById(R.id.company_pos)).setText("店长");
        ((EditText) dialog.findViewById(R.id.company_way)).setText("13800000000");
        // On success the filled form toasts and finishes. The dialog's type extra 0 is stored on
        // the server as type "1".
        dialog.findViewById(R.id.submit).performClick();
        waitFor(dialog::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.state()) {
            JsonArray applications = server.area("business").getAsJsonArray("applications");
            assertEquals(1, applications.size());
            assertEquals("1", applications.get(0).getAsJsonObject().get("type").getAsString());
        }
    }

    @Test
    public void aSubCategoryPickedWhileItsCategoryLoadsNarrowsTheMarkets() {
        SearchFragment tab = businessTab();
        View markets = tab.getView();
        waitFor(() -> count(markets) == 2);
        MarketListFragment filters = (MarketListFragment) shown(tab);
        // Same ordering as in BusinessBrandTest: inside the lock, the first pick is flushed before
        // the second one, and the later sub-category leaves a single market.
        synchronized (server.state()) { // the category's list comes after the sub-category is picked
            filters.onItemSelected(1, 2); // 品牌集合: both markets
            shadowOf(Looper.getMainLooper()).idle();
            filters.onItemSelected(1, 3); // 奢侈品集合
        }
        waitFor(() -> count(markets) == 1 && firstRow(markets).equals("滨江汇购物中心"));
    }

    @Test
    public void casesFilterByTypeAndDownloadOnlyForAllowedUsers() throws Exception {
        Activity cases = Robolectric.buildActivity(CaseListActivity.class).setup().get();
        // Cases list without a login: there are 3 rows, and the filter at index 3 leaves 1 row
        // whose intent carries id 1102.
        waitFor(() -> count(cases.getWindow().getDecorView()) == 3);
        CaseListFragment fragment = (CaseListFragment) ((CaseListActivity) cases).getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment);
        fragment.onItemSelected(3, 0); // 百货
        waitFor(() -> count(cases.getWindow().getDecorView()) == 1);
        list(cases.getWindow().getDecorView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(cases).getNextStartedActivity();
        assertEquals(1102, detail.getIntExtra("id", 0));

        User user = AppTestSupport.logIn("100001", "林小零");
        Activity caseDetail = Robolectric.buildActivity(CaseDetailActivity.class, detail).setup().get();
        waitFor(() -> title(caseDetail).equals("百货店会员体系重建"));
        // A plain logged-in user can open the case, but foot_action only toasts and starts
        // nothing.
        caseDetail.findViewById(R.id.foot_action).performClick();
        assertEquals("您无查看权限", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(caseDetail).getNextStartedActivity() == null);

        // The changed user replaces the row in AppGlobals.dbUtils, which is the handle this screen
        // reads when clicked. The same activity, without being rebuilt, then starts an ACTION_VIEW
        // for the case's PDF.
        user.setUtype(7);
        user.setUright("yxqh");
        AppGlobals.dbUtils.deleteAll(User.class);
        AppGlobals.dbUtils.save(user);
        caseDetail.findViewById(R.id.foot_action).performClick();
        Intent download = shadowOf(caseDetail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://files.example/case1102.pdf", download.getDataString());
    }
}
