package com.beldevo.client.vip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.util.ClickUtils;

import com.beldevo.client.entity.User;


import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The VIP tests' waits (the screens start their loads with delayed posts) and user rows. */
public final class VipTests {

    private VipTests() {
    }

    /** Like AppTestSupport.waitFor, but lets the main looper's clock run, so delayed posts run too. */
    public static void waitFor(BooleanSupplier condition) {
        // The wait gives up after 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each turn moves the main looper's clock on 100 ms so delayed posts run, then sleeps
            // 20 ms so work on other threads can move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test.
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever the condition's success left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out at 1080x1920, so lists bind their visible rows. */
    public static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Scrolls the list to its end (what makes the refresh layout load the next page). */
    public static void scrollToEnd(Activity activity, RecyclerView list) {
        layOut(activity);
        // 100000 px is more than any list here; the scroll stops at the end, and the layout on
        // either side binds the rows it reaches.
        list.scrollBy(0, 100000);
        layOut(activity);
    }

    /** Binds and returns the row at position (scrolling it into view first). */
    public static View row(Activity activity, RecyclerView list, int position) {
        layOut(activity);
        // The scroll only takes effect in the next layout, after which the row's holder exists.
        list.scrollToPosition(position);
        layOut(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Stores the user row as the login reply gives it for a user who never was a member. */
    public static User logIn(String userid, String netname) throws Exception {
        return logIn(userid, netname, 1, "", -999999, "");
    }

    /** Stores a user row with these membership fields (what the login reply would have carried). */
    public static User logIn(String userid, String netname, int utype, String vipTime, int expireMin,
            String activeMsg) throws Exception {
        User user = new User();
        user.setUserid(userid);
        user.setNetname(netname);
        user.setUtype(utype);
        user.setVipTime(vipTime);
        user.setExpireMin(expireMin);
        user.setActiveMsg(activeMsg);
        // The test's database is open (AppTestSupport.startServer); the last click time is cleared,
        // as the first click after logging in would otherwise count as a double click.
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so no instance is passed; 0 makes the next click count as a first
        // one.
        lastClick.setLong(null, 0L);
        // The table is emptied first, so this user is the only row and is the one findFirst
        // returns.
        AppGlobals.dbUtils.deleteAll(User.class);
        AppGlobals.dbUtils.save(user);
        return user;
    }
}
