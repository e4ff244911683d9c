package com.beldevo.client.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.beldevo.client.activity.BaoliaoDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private static Intent target(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aColumnPushBecomesANotificationThatOpensTheColumnArticle() {
        DemoIntentService service = Robolectric.setupService(DemoIntentService.class);
        GTTransmitMessage msg = new GTTransmitMessage();
        msg.setPayload("{\"type\":29,\"objectId\":3001,\"Msg\":\"专栏更新\",\"ext\":\"社区店的三种活法\"}"
                .getBytes(StandardCharsets.UTF_8));
        service.onReceiveMessageData(service, msg);

        Notification n = notifications().get(0);
        assertEquals("专栏更新", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = target(n);
        assertEquals(SpecialColumnNewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3001, open.getIntExtra("id", 0));
    }

    @Test
    public void theReceiverPostsATipNotificationAndAnUnknownTypeOpensNothing() {
        Intent broadcast = new Intent().putExtra("action", 10001)
                .putExtra("payload", "{\"type\":99,\"objectId\":7,\"Msg\":\"新爆料\",\"ext\":\"\"}"
                        .getBytes(StandardCharsets.UTF_8));
        new GeTuiPushReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        Intent open = target(notifications().get(0));
        assertEquals(BaoliaoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("id", 0));

        broadcast.putExtra("payload", "{\"type\":5,\"objectId\":8,\"Msg\":\"其他\"}".getBytes(StandardCharsets.UTF_8));
        new GeTuiPushReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        assertEquals(2, notifications().size());
    }
}
