/*
 * Tests the mine tab of the main screen against a server started by MineTestSupport, using its
 * click, type, settle and opened helpers. With no user, each gated entry opens the login screen
 * tagged with its source, while feedback and the about page open directly. Logging in from a gated
 * entry shows the user, stores the server's channels and then opens that entry. Logging out from
 * the settings screen deletes the user row and resets the cart count.
 */
package app.brand.list;

import static com.beldevo.client.MineTestSupport.click;
import static com.beldevo.client.MineTestSupport.opened;
import static com.beldevo.client.MineTestSupport.settle;
import static com.beldevo.client.MineTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import app.base.AppGlobals;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.MineTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.AppSettingActivity;
import com.beldevo.client.activity.FeedBackActivity;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.bean.ChannelManage;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.BeldevoActivity;
import com.beldevo.client.revision2020.activity.MyFavoriteListActivity;
import com.beldevo.client.revision2020.activity.NewLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainActivity openMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_mine);
        // The tab's content is inflated after the click, so the test waits until the user text
        // view exists.
        settle(() -> main.findViewById(R.id.user_text) != null);
        return main;
    }

    private static String userText(MainActivity main) {
        return ((TextView) main.findViewById(R.id.user_text)).getText().toString();
    }

    @Test
    public void withNoUserTheTabShowsTheLoginPromptAndGatesItsEntries() {
        MainActivity main = openMineTab();
        assertEquals("点击登录账号", userText(main));
        int[] gated = {R.id.message_entry_layout, R.id.favorite_entry_layout, R.id.history_layout,
                R.id.force_entry_layout, R.id.order_entry_layout, R.id.address_layout};
        // Each source tag belongs to the gated entry at the same index. opened checks that the
        // next started screen is the login screen and gives back its intent.
        String[] tags = {"1001", "1003", "1004", "1005", "1008", "1006"};
        for (int i = 0; i < gated.length; i++) {
            click(main, gated[i]);
            assertEquals(tags[i], opened(main, NewLoginActivity.class).getStringExtra("from"));
        }
        click(main, R.id.feedback_layout);
        opened(main, FeedBackActivity.class);
        click(main, R.id.beldevo_layout);
        BeldevoActivity about = Robolectric.buildActivity(BeldevoActivity.class,
                opened(main, BeldevoActivity.class)).setup().get();
        // The about page's root view holds the app name at child 1. Index 1 of
        // getCompoundDrawables is the top drawable, which must come from the launcher icon.
        ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        TextView name = (TextView) page.getChildAt(1);
        assertEquals(about.getString(R.string.app_name), name.getText().toString());
        assertEquals(R.drawable.ic_launcher, shadowOf(name.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void loggingInFromAGatedEntryShowsTheUserAppliesTheChannelsAndOpensTheEntry() throws Exception {
        MainActivity main = openMineTab();
        click(main, R.id.favorite_entry_layout);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class,
                opened(main, NewLoginActivity.class)).setup().get();
        type(login, R.id.username, "13900000002");
        type(login, R.id.password, "editor88");
        // The agreement box is ticked before the login button is pressed.
        click(login, R.id.read_and_agree1);
        click(login, R.id.login_btn);
        // The login screen finishes itself once the login reply has been handled.
        settle(login::isFinishing);

        assertEquals("100002", AppGlobals.dbUtils.findFirst(User.class).getUserid());
        assertEquals("周编辑", userText(main));
        // After login, the favourites entry that sent the user to log in is opened.
        opened(main, MyFavoriteListActivity.class);
        ChannelManage channels = ChannelManage.getManage(LinkApplication.getApp().getSQLHelper());
        // The logged-in user's channels replace the stored ones: three channels, with channel 17
        // first.
        assertEquals(3, channels.getUserChannel().size());
        assertEquals(17, channels.getUserChannel().get(0).getId());
    }

    @Test
    public void logOutFromTheSettingsDeletesTheUserRow() throws Exception {
        AppTestSupport.logIn("100001", "林小零");
        // A non-zero cart count is set so the logout can be seen resetting it to 0.
        AppGlobals.cartCount = 2;
        MainActivity main = openMineTab();
        assertEquals("林小零", userText(main));
        click(main, R.id.app_settings_layout);
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class,
                opened(main, AppSettingActivity.class)).setup().get();
        click(settings, R.id.exit_account);
        settle(settings::isFinishing);

        assertNull(AppGlobals.dbUtils.findFirst(User.class));
        assertEquals(0, AppGlobals.cartCount);
        assertEquals("点击登录账号", userText(main));
        // With the user gone, the settings entry is gated again and leads to the login screen.
        click(main, R.id.settings_layout);
        opened(main, NewLoginActivity.class);
    }
}
