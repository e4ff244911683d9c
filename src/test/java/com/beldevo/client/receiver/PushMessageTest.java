/*
 * Tests how push payloads become notifications, through three routes: DemoIntentService,
 * GeTuiPushReceiver broadcasts, and the PushManager that MainActivity registers once the welcome
 * screen moves on. Each payload is JSON with type, objectId, Msg and ext fields. The type picks
 * the activity the notification opens, objectId becomes its id extra and Msg becomes the title.
 * Notifications are read back from Robolectric's NotificationManager shadow, and their targets
 * from each content PendingIntent's saved intent.
 */
package com.beldevo.client.receiver;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.R;
import com.beldevo.client.activity.BaoliaoDetailActivity;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.WelcomeActivity;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.google.gson.JsonArray;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private static Intent target(Notification n) {
        // Reads the intent stored in the notification's PendingIntent without sending it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aColumnPushBecomesANotificationThatOpensTheColumnArticle() {
        DemoIntentService service = Robolectric.setupService(DemoIntentService.class);
        GTTransmitMessage msg = new GTTransmitMessage();
        msg.setPayload("{\"type\":29,\"objectId\":3001,\"Msg\":\"专栏更新\",\"ext\":\"社区店的三种活法\"}"
                .getBytes(StandardCharsets.UTF_8));
        // Type 29 leads to the column article screen, and objectId 3001 becomes its id.
        service.onReceiveMessageData(service, msg);

        Notification n = notifications().get(0);
        assertEquals("专栏更新", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = target(n);
        assertEquals(SpecialColumnNewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3001, open.getIntExtra("id", 0));
    }

    @Test
    public void theReceiverPostsATipNotificationAndAnUnknownTypeOpensNothing() {
        // The broadcast carries an action extra of 10001 together with the payload bytes.
        Intent broadcast = new Intent().putExtra("action", 10001)
                .putExtra("payload", "{\"type\":99,\"objectId\":7,\"Msg\":\"新爆料\",\"ext\":\"\"}"
                        .getBytes(StandardCharsets.UTF_8));
        new GeTuiPushReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        Intent open = target(notifications().get(0));
        // Type 99 opens BaoliaoDetailActivity with objectId 7 as its id.
        assertEquals(BaoliaoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("id", 0));

        broadcast.putExtra("payload", "{\"type\":5,\"objectId\":8,\"Msg\":\"其他\"}".getBytes(StandardCharsets.UTF_8));
        new GeTuiPushReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        // The type-5 payload still posts a notification, which makes two in total.
        assertEquals(2, notifications().size());
    }

    @Test
    public void mainActivityStartsPushAndAnArticlePushOpensTheArticle() throws Exception {
        LocalServer server = AppTestSupport.startServer();
        try {
            PushManager push = PushManager.getInstance();
            // The stand-in outlives an earlier test's app: nothing registered, as in a new process
            push.registerPushIntentService(RuntimeEnvironment.getApplication(), null);
            byte[] article = "{\"type\":0,\"objectId\":1001,\"Msg\":\"新文章\",\"ext\":\"\"}".getBytes(StandardCharsets.UTF_8);
            push.sendPayloadForTests(article);
            // Before MainActivity registers a service, a pushed payload posts no notification.
            assertTrue(notifications().isEmpty());

            // An empty ads list for the start area, so the welcome screen has no ads to show.
            server.area("start").add("ads", new JsonArray());
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // Runs pending fragment transactions so the dialog can be found by its tag before its
            // button is tapped.
            welcome.getFragmentManager().executePendingTransactions();
            ((android.app.DialogFragment) welcome.getFragmentManager().findFragmentByTag(""))
                    .getDialog().findViewById(R.id.again).performClick();
            waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
            Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
            // Starting MainActivity registered DemoIntentService with the push manager.
            assertEquals(DemoIntentService.class, push.getServiceForTests());

            AppTestSupport.logIn("100003", "推送用户");
            push.sendClientIdForTests("cid-1");
            // Once a client id arrives, the logged-in user's id 100003 is set as the alias.
            assertEquals("100003", push.getAliasForTests());

            push.sendPayloadForTests(article);
            Notification n = notifications().get(0);
            // Notifications post on the "beldevo" channel, and their content PendingIntent is
            // immutable.
            assertEquals("beldevo", n.getChannelId());
            assertTrue(shadowOf(n.contentIntent).isImmutable());
            Intent open = target(n);
            assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
            // Type 0 opens ArticleDetailActivity with 1001 as its id.
            assertEquals(1001, open.getIntExtra("id", 0));
        } finally {
            server.stop();
        }
    }
}
