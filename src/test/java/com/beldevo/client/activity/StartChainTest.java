/*
 * Tests the launch chain: the welcome screen's privacy notice, the optional ad screen and the main
 * screen. It also covers the double back press that exits the main screen and the guide that saves
 * chosen tags. Each test gets a fresh local server whose "start" data is edited before the welcome
 * screen is built, to shape the server's reply. Robolectric records started intents but does not
 * start the activities. nextStarted waits for such an intent, and the test builds the next screen
 * from it by hand.
 */
package com.beldevo.client.activity;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.manager.ChannelManager;
import com.beldevo.client.revision2020.activity.GuideSettingActivity;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefUtils;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WelcomeActivity startWelcome() {
        // setup runs the whole create-to-resume lifecycle.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Commits the framework fragment transaction that shows the notice, so clickNotice can
        // find the dialog right away.
        welcome.getFragmentManager().executePendingTransactions();
        return welcome;
    }

    /**
     * The notice is a framework android.app.DialogFragment, not an androidx one, so it is looked
     * up in getFragmentManager.
     */
    private static void clickNotice(Activity activity, int buttonId) {
        android.app.DialogFragment notice = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("");
        notice.getDialog().findViewById(buttonId).performClick();
    }

    private static Intent nextStarted(Activity activity) {
        // peek does not remove the intent, so the wait loses nothing; get then takes it off the
        // queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void acceptingTheNoticeWithNoAdReachesMainActivity() {
        // An empty ad list means the server offers no ad, so the chain goes straight to the main
        // screen.
        server.area("start").add("ads", new JsonArray());
        WelcomeActivity welcome = startWelcome();
        clickNotice(welcome, R.id.again);
        // Accepting the notice stores the flag that the ad test sets up front to skip the dialog.
        assertTrue(PrefUtils.getBoolean(welcome, "privacy_notice", false));

        Intent next = nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup tabBar = main.findViewById(R.id.main_tab_bar);
        assertEquals(7, tabBar.getChildCount());
        // These preferences hold values from the server's start data, stored by the time the main
        // screen is up.
        assertEquals(3, PrefUtils.getInt(welcome, "perinfo_code"));
        assertEquals("100002,100003", PrefUtils.getString(welcome, "admin_users"));
    }

    @Test
    public void anAdErrorWithAMessageStillReachesMainActivity() {
        // An ad error code with a message must not stop the chain from reaching the main screen.
        server.area("start").addProperty("adCode", 2);
        server.area("start").addProperty("adMsg", "维护中");
        WelcomeActivity welcome = startWelcome();
        clickNotice(welcome, R.id.again);
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void theMainScreenClosesOnTheSecondBackPress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same key event is sent twice. The first press only shows the toast and keeps the
        // screen open; the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void decliningTheNoticeFinishes() {
        WelcomeActivity welcome = startWelcome();
        // The notice's other button declines, and the welcome screen finishes without starting
        // anything.
        clickNotice(welcome, R.id.scan);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void anAdFromTheServerOpensTheAdScreenThenMain() {
        // With the notice already accepted, no dialog appears, and the welcome screen goes
        // straight to asking for the ad.
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "privacy_notice", true);
        WelcomeActivity welcome = startWelcome();
        Intent ad = nextStarted(welcome);
        assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://img.retailhub.example/ad/launch-1.jpg", ad.getStringExtra("imgurl"));

        AdvertisementActivity adScreen = Robolectric.buildActivity(AdvertisementActivity.class, ad).setup().get();
        // Clicking the ad passes its link on to the main screen as "advurl" and finishes the ad
        // screen.
        adScreen.findViewById(R.id.img_container).performClick();
        Intent main = shadowOf(adScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("http://m.retailhub.example/ad/1.htm", main.getStringExtra("advurl"));
        assertTrue(adScreen.isFinishing());

        MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The main screen built with "advurl" opens the browser on that link as soon as it is
        // created.
        Intent browser = shadowOf(mainScreen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://m.retailhub.example/ad/1.htm", browser.getStringExtra("url"));
    }

    @Test
    public void backingOutOfTheAdScreenOpensNothingWhenItsTimerEnds() throws Exception {
        // Built with no intent data; the back press finishes the screen before its timer ends.
        AdvertisementActivity adScreen = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        adScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(adScreen.isFinishing());
        // The real sleep runs past the timer, and idling then runs whatever the looper has due. No
        // screen may be started after the back press.
        Thread.sleep(3500); // the screen's three-second timer
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(adScreen).getNextStartedActivity());
    }

    @Test
    public void theGuideSavesTheChosenTags() {
        GuideSettingActivity guide = Robolectric.buildActivity(GuideSettingActivity.class).setup().get();
        ViewGroup keys = guide.findViewById(R.id.keys_items);
        // The key tags arrive from the server after the screen is built, so the test waits until
        // some are shown.
        waitFor(() -> keys.getChildCount() > 0);
        ViewGroup categories = guide.findViewById(R.id.yetai_items);
        // Chooses the first category and the second key, then confirms with the enter button.
        categories.getChildAt(0).performClick();
        keys.getChildAt(1).performClick();
        guide.findViewById(R.id.enter).performClick();

        assertEquals("1", PrefUtils.getString(guide, "tag1"));
        assertEquals("直播带货", PrefUtils.getString(guide, "tag3"));
        boolean found = false;
        // The saved channels are scanned in full, and found turns true if any has id 1017, the
        // channel the choice adds.
        for (ChannelManager.Channel channel : ChannelManager.getInstance().loadChannels()) {
            found |= channel.getId() == 1017;
        }
        assertTrue(found);
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
