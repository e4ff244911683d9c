/*
 * Turns each push payload delivered by the GeTui SDK service into a system notification.
 * onReceiveMessageData parses the payload JSON into a GeTuiMessage and maps its type to one of
 * five detail activities, passing the object id as the "id" extra. It wraps that intent in a
 * PendingIntent and posts a notification on the "beldevo" channel, creating the channel first on
 * Android O and later. The static counter baseNotificationId supplies both the PendingIntent
 * request code and the notification id, then advances. onReceiveClientId only logs the id and
 * posts a MessagePushInit event, and the remaining callbacks do nothing.
 */
package com.beldevo.client.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.beldevo.client.R;
import com.beldevo.client.activity.BaoliaoDetailActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import com.beldevo.client.bean.GeTuiMessage;
import com.beldevo.client.bean.MessagePushInit;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 */
public class DemoIntentService extends GTIntentService {

    /**
     * Shared by every message this class handles: it is read as the request code, then used and
     * incremented by notify. Starting at 101, the first message uses 101 for both and leaves 102
     * for the next, so within one process each notification gets its own id and none replaces
     * another. It resets to 101 when the process restarts.
     */
    public static int baseNotificationId = 101;

    public DemoIntentService() {

    }

    /**
     * The service pid is received but not acted on.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // A null payload is only logged and produces no notification.
        byte[] payload = msg.getPayload();

        if (payload == null) {
            Log.e("GTIntentService", "receiver payload = null");
        } else {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);

            Log.d("GTIntentService", "receiver payload = " + data);
            Log.d("GTIntentService", "----------------------------------------------------------------------------------------------");
            GeTuiMessage geTuiMessage = new Gson().fromJson(data, GeTuiMessage.class);

            Intent intent = null;
            // The first matching type wins. A type matching none of the five leaves intent null,
            // and the notification is still shown but has no tap action.
            if (geTuiMessage.getType() == GeTuiMessage.EnumCtype.INFORMATION.getValue()) {
                intent = new Intent(context, ArticleDetailActivity.class).putExtra("id", geTuiMessage.getObjectId());
            } else if (geTuiMessage.getType() == GeTuiMessage.EnumCtype.GALLERY.getValue()) {
                intent = new Intent(context, PictureDetailActivity.class).putExtra("id", geTuiMessage.getObjectId());
            } else if (geTuiMessage.getType() == GeTuiMessage.EnumCtype.VIDEO.getValue()) {
                intent = new Intent(context, VideoDetailActivity.class).putExtra("id", geTuiMessage.getObjectId());
            } else if (geTuiMessage.getType() == GeTuiMessage.EnumCtype.SPECIALCOLUMN.getValue()) {
                intent = new Intent(context, SpecialColumnNewsDetailActivity.class).putExtra("id", geTuiMessage.getObjectId());
            } else if (geTuiMessage.getType() == GeTuiMessage.EnumCtype.BAOLIAO.getValue()) {
                intent = new Intent(context, BaoliaoDetailActivity.class).putExtra("id", geTuiMessage.getObjectId());
            }

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The request code is read before notify increments the counter, so it equals this
            // notification's id.
            PendingIntent pendingIntent = intent == null ? null : PendingIntent.getActivity(context, baseNotificationId, intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "beldevo");
            builder.setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(6)
                    .setContentTitle(geTuiMessage.getMsg())
                    .setWhen(System.currentTimeMillis())
                    .setContentText(geTuiMessage.getExt())
                    .setSmallIcon(R.drawable.ic_launcher);

            Notification notification = builder.build();

            // On O and later a notification only appears if its channel exists, so the channel is
            // created before notify. For an id that already exists, the call updates the name and
            // description, while the other settings only take effect when the channel is first
            // created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("beldevo",
                        "beldevo", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setBypassDnd(true);//设置可绕过，请勿打扰模式
                channel.canBypassDnd();//可否绕过
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示通知
                channel.setDescription(geTuiMessage.getExt());//渠道描述
                channel.setLightColor(Color.GREEN);//通知灯的颜色
                channel.setName(geTuiMessage.getMsg());
                channel.setShowBadge(true);

                long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                channel.setVibrationPattern(pattern);
                channel.enableVibration(true);
                //创建渠道
                manager.createNotificationChannel(channel);
            }


            manager.notify(baseNotificationId++, notification);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The client id is only logged. The posted event does not carry it and just tells
        // subscribers that an id was received.
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        EventBus.getDefault().post(new MessagePushInit(""));

    }



    /**
     * Online-state changes and, below, command results are ignored.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }
}
