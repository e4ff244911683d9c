package com.beldevo.client.revision2020.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.User;
import com.lidroid.xutils.DbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.brand.list.BrandListFragment;
import app.ui.adapter.BrandDetailAdapter;
import server.LocalServer;

/** Jobs 17-18: the business tab opens the brand directory; its filters; the contacts' member gate. */
@RunWith(RobolectricTestRunner.class)
public class BusinessBrandTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.content_list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static int count(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.content_list);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * AppTestSupport.logIn, and the same row in the database of this test's application: the
     * detail screens open "beldevo2" through their own DaoConfig, while AppGlobals keeps the
     * handle of the first test's application.
     */
    static void logIn(String userid, String netname) throws Exception {
        User user = AppTestSupport.logIn(userid, netname);
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(RuntimeEnvironment.getApplication());
        config.setDbName("beldevo2");
        config.setDbVersion(2);
        DbUtils db = DbUtils.create(config);
        db.deleteAll(User.class);
        db.save(user);
    }

    static Activity open(Intent intent) {
        return Robolectric.buildActivity(BusinessChildActivity.class, intent).setup().get();
    }

    @Test
    public void businessTabOpensTheBrandListAndABrand() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_business).performClick();
        shadowOf(main.getMainLooper()).idle();
        main.findViewById(R.id.channel_three).performClick();
        Intent child = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessChildActivity.class.getName(), child.getComponent().getClassName());
        assertEquals(3, child.getIntExtra("type", 0));

        Activity brands = open(child);
        waitFor(() -> count(brands) == 3);
        list(brands).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(brands).getNextStartedActivity();
        assertEquals(PinPaiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(501, detail.getIntExtra("id", 0));

        brands.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(brands.isFinishing());
    }

    @Test
    public void provinceAndKeywordFiltersNarrowTheList() {
        Activity brands = open(new Intent(RuntimeEnvironment.getApplication(), BusinessChildActivity.class).putExtra("type", 3));
        waitFor(() -> count(brands) == 3);
        BrandListFragment fragment = (BrandListFragment) ((BusinessChildActivity) brands).getSupportFragmentManager()
                .findFragmentById(R.id.content_layout);
        fragment.onItemSelected(1, 0); // 福建
        waitFor(() -> count(brands) == 2);
        fragment.searchKeyword("福满");
        waitFor(() -> count(brands) == 1);
    }

    @Test
    public void contactsNeedALoginThenEnterpriseMembership() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinPaiDetailActivity.class).putExtra("id", 501);
        PinPaiDetailActivity anonymous = Robolectric.buildActivity(PinPaiDetailActivity.class, intent).setup().get();
        anonymous.onCompanyClick();
        Intent login = shadowOf(anonymous).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1007", login.getStringExtra("from"));

        logIn("100001", "林小零");
        PinPaiDetailActivity detail = Robolectric.buildActivity(PinPaiDetailActivity.class, intent).setup().get();
        detail.onCompanyClick();
        waitFor(() -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MemberDialogActivity.class.getName());
        });
        assertEquals(0, shadowOf(detail).getNextStartedActivity().getIntExtra("type", -1));
    }

    private static int replyRows(PinPaiDetailActivity detail) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) detail.findViewById(R.id.detail_recycler)).getAdapter();
        int rows = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            rows += type == BrandDetailAdapter.TYPE_REPLY || type == BrandDetailAdapter.TYPE_REPLY_FIRST ? 1 : 0;
        }
        return rows;
    }

    @Test
    public void aPostedCommentShowsInTheBrandsReplies() throws Exception {
        logIn("100001", "林小零");
        PinPaiDetailActivity detail = Robolectric.buildActivity(PinPaiDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PinPaiDetailActivity.class).putExtra("id", 501)).setup().get();
        waitFor(() -> replyRows(detail) == 1);
        ((EditText) detail.findViewById(R.id.reply_content)).setText("选址要求很实用");
        detail.findViewById(R.id.reply).performClick();
        waitFor(() -> replyRows(detail) == 2);
        synchronized (server.state()) {
            assertEquals(2, server.area("business").getAsJsonArray("brands").get(0).getAsJsonObject().get("ReplyNum").getAsInt());
        }
    }
}
