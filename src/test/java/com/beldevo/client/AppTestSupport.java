package com.beldevo.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import app.base.AppGlobals;
import app.util.ClickUtils;

import com.beldevo.client.entity.User;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.Lists;
import server.LocalServer;

/** Starts the local server for a test and waits for background replies on the main looper. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the server on a free port, points the app at it and logs out any user an earlier test left. */
    public static LocalServer startServer() throws Exception {
        LocalServer server = LocalServer.start(0);
        System.setProperty("beldevo.server", server.url());
        // Each test has its own app data folder, while the database handle stays in AppGlobals'
        // statics from the first test: open this test's database, as the screens' own DbUtils do.
        AppGlobals.daoConfig = null;
        AppGlobals.dbUtils = null;
        AppGlobals.initDb(RuntimeEnvironment.getApplication());
        AppGlobals.dbUtils.deleteAll(User.class);
        // ClickUtils keeps the time of an earlier test's last click, while each test's clock starts anew
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // FileProvider keeps the folders it resolved for an earlier test's app data folder
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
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

    /**
     * The first row of one of the server's "mine" lists (favorites, history, follows) whose fields
     * hold the given texts (field, text, field, text ...); null when there is none.
     */
    public static JsonObject mineRow(LocalServer server, String list, String... fieldsAndTexts) {
        synchronized (server.state()) {
            for (JsonElement e : server.area("mine").getAsJsonArray(list)) {
                boolean all = true;
                for (int i = 0; i < fieldsAndTexts.length; i += 2) {
                    all &= Lists.text(e.getAsJsonObject(), fieldsAndTexts[i]).equals(fieldsAndTexts[i + 1]);
                }
                if (all) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
            return null;
        }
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
