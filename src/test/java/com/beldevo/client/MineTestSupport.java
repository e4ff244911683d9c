package com.beldevo.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;


import com.beldevo.client.bean.ChannelManage;
import com.qw.soul.permission.SoulPermission;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/** Steps the mine area's tests share: waiting with the clock moving, typing, clicking, reading. */
public final class MineTestSupport {

    private MineTestSupport() {
    }

    /**
     * Starts the local server with no user logged in. What the app keeps for the whole process (the
     * database handle, the channel table, the permission helper's application) is set up afresh for
     * this test's application, as each test has its own.
     */
    public static LocalServer start() throws Exception {
        // The channel table is held for the whole process, so it is cleared so that the next use
        // builds it for this test's application rather than a previous test's.
        ChannelManage.channelManage = null;
        // The permission helper keeps its application in a private field with no setter, so
        // reflection is the only way to unbind it from the previous test.
        Field application = SoulPermission.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(SoulPermission.getInstance(), null);
        return AppTestSupport.startServer();
    }

    /** Lets the main looper's clock run (delayed refreshes, timers) until the condition holds. */
    public static void settle(BooleanSupplier condition) {
        // The limit is 10 seconds of real time, not looper time. A condition that never holds
        // fails here instead of hanging the run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass moves the main looper's clock 100 ms, so delayed posts and timers fire
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The 20 ms of real sleep leaves room for the server's and the app's worker threads to
            // post their results back to the main looper.
            LockSupport.parkNanos(20_000_000L);
        }
        // Runs whatever is due at the current clock once the condition holds, so callers see the
        // screen after the change has landed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the toast with this text shows. */
    public static void toastShows(String text) {
        settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The next screen the activity started, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Peek waits without consuming. Get removes the intent, so the next call sees the screen
        // started after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen the activity started, checked to be that screen. */
    public static Intent opened(Activity activity, Class<?> screen) {
        Intent next = nextStarted(activity);
        Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Lays the list out once its adapter holds count rows, then returns the row at position. */
    public static View row(RecyclerView list, int count, int position) {
        settle(() -> list.getAdapter().getItemCount() == count);
        // RecyclerView only has view holders for laid-out rows. Without a layout at a fixed
        // 1080x1920 size, the lookup returns null. A position past what fits on that screen is
        // also null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
