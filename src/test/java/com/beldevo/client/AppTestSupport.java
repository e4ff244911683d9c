package com.beldevo.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.base.AppConfig;
import app.base.AppGlobals;
import app.util.ClickUtils;

import com.beldevo.client.entity.User;
import com.lidroid.xutils.DbUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/** Starts the local server for a test and waits for background replies on the main looper. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the server on a free port, points the app at it and logs out any user an earlier test left. */
    public static LocalServer startServer() throws Exception {
        LocalServer server = LocalServer.start(0);
        System.setProperty("beldevo.server", server.url());
        // Each test has a new application and files directory, while AppGlobals keeps its database
        // from the first test of the class: point it at this test's database, the one screens open.
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(RuntimeEnvironment.getApplication());
        config.setDbName("beldevo2");
        config.setDbVersion(2);
        AppGlobals.daoConfig = config;
        AppGlobals.dbUtils = DbUtils.create(config);
        AppConfig.db = AppConfig.dbUtils = AppConfig.dbManager = AppGlobals.dbUtils;
        AppGlobals.dbUtils.deleteAll(User.class);
        // ClickUtils keeps the time of an earlier test's last click, while each test's clock starts anew
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        return server;
    }

    /** Stores the user row the login screens store, so the app sees that user as logged in. */
    public static User logIn(String userid, String netname) throws Exception {
        User user = new User();
        user.setUserid(userid);
        user.setNetname(netname);
        AppGlobals.dbUtils.deleteAll(User.class);
        AppGlobals.dbUtils.save(user);
        return user;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
