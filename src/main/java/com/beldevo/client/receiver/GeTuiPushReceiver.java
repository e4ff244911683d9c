/*
 * Handles push broadcasts that are keyed by an integer "action" extra. For the payload action, it
 * acknowledges the message to the push service and appends the raw JSON to the static messageLog.
 * It then maps the message type to a detail activity and posts a notification on the "beldevo"
 * channel, using the static notificationId counter. Notification building matches
 * DemoIntentService, but this class has its own counter and uses FLAG_CANCEL_CURRENT on the
 * PendingIntent.
 */
package com.beldevo.client.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.beldevo.client.R;
import com.beldevo.client.activity.BaoliaoDetailActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import com.beldevo.client.bean.GeTuiMessage;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

public class GeTuiPushReceiver extends BroadcastReceiver {

    /**
     * Grows by each payload followed by "#", so payloads A then B give "A#B#". Nothing in this
     * class reads or clears it.
     */
    public static StringBuilder messageLog = new StringBuilder();

    /**
     * Separate from DemoIntentService.baseNotificationId, although both start at 101 and post to
     * the same channel. The two counters can therefore produce the same id, and the later
     * notification with that id replaces the earlier one.
     */
    public static int notificationId = 101;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        // A missing "action" extra reads as 0 and falls through to default.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskId = bundle.getString("taskid");
                String messageId = bundle.getString("messageid");
                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null) {
                    String data = new String(payload);
                    GeTuiMessage geTuiMessage = new Gson().fromJson( data, GeTuiMessage.class);
                    // The raw text is appended even when its type matches no activity.
                    messageLog.append(data);
                    messageLog.append("#");
                    Intent intentt = null;
                    // Same first-match mapping as the service: an unmatched type gives a
                    // notification without a tap action.
                    if (geTuiMessage.getType() == GeTuiMessage.EnumCtype.INFORMATION.getValue()) {
                        intentt = new Intent(context, ArticleDetailActivity.class).putExtra("id", geTuiMessage.getObjectId());
                    } else if (geTuiMessage.getType() == GeTuiMessage.EnumCtype.GALLERY.getValue()) {
                        intentt = new Intent(context, PictureDetailActivity.class).putExtra("id", geTuiMessage.getObjectId());
                    } else if (geTuiMessage.getType() == GeTuiMessage.EnumCtype.VIDEO.getValue()) {
                        intentt = new Intent(context, VideoDetailActivity.class).putExtra("id", geTuiMessage.getObjectId());
                    } else if (geTuiMessage.getType() == GeTuiMessage.EnumCtype.SPECIALCOLUMN.getValue()) {
                        intentt = new Intent(context, SpecialColumnNewsDetailActivity.class).putExtra("id", geTuiMessage.getObjectId());
                    } else if (geTuiMessage.getType() == GeTuiMessage.EnumCtype.BAOLIAO.getValue()) {
                        intentt = new Intent(context, BaoliaoDetailActivity.class).putExtra("id", geTuiMessage.getObjectId());
                    }

                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request
                    // code. Within one process the request code already differs per message,
                    // because the counter advances after each notify.
                    PendingIntent pendingIntent = intentt == null ? null : PendingIntent.getActivity(context, notificationId, intentt,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "beldevo");
                    builder.setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setDefaults(6)
                            .setContentTitle(geTuiMessage.getMsg())
                            .setWhen(System.currentTimeMillis())
                            .setContentText(geTuiMessage.getExt())
                            .setSmallIcon(R.drawable.ic_launcher);

                    Notification notification = builder.build();

                    // The channel must exist before notify shows anything on O and later.
                    // Re-creating it later only refreshes its name and description.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("beldevo",
                                "beldevo", NotificationManager.IMPORTANCE_DEFAULT);
                        channel.setBypassDnd(true);//设置可绕过，请勿打扰模式
                        channel.canBypassDnd();//可否绕过
                        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示通知
                        channel.setDescription(geTuiMessage.getExt());//渠道描述
                        channel.setLightColor(Color.GREEN);//通知灯的颜色
                        // Each message renames the shared "beldevo" channel to its own text.
                        channel.setName(geTuiMessage.getMsg());
                        channel.setShowBadge(true);

                        long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                        channel.setVibrationPattern(pattern);
                        channel.enableVibration(true);
                        //创建渠道
                        manager.createNotificationChannel(channel);
                    }


                    // Post-increment: this notification uses the current value, and the next one
                    // gets one more.
                    manager.notify(notificationId++, notification);
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                break;
            default:
                break;
        }
    }
}
