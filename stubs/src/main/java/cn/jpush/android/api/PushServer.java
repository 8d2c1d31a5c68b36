/*
 * Part of the stand-in for the JPush push service; not the real service and not part of the SDK's
 * API. The server side: sending a notification to an alias (or to every device) shows it on this
 * device when the app has initialised push (JPushInterface.init) and, for an alias, this device
 * has set that alias. The notification's tap sends JPushInterface.ACTION_NOTIFICATION_OPENED to
 * the app's package; its arrival sends ACTION_NOTIFICATION_RECEIVED.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class PushServer {

    private static final String CHANNEL_ID = "push";
    private static int lastId;

    private PushServer() {
    }

    /**
     * Sends a notification with a title, a text and the extras (a JSON object as text, may be
     * null) to the devices with that alias, or to every device when alias is null. Returns
     * whether this device got it.
     */
    public static boolean send(String alias, String title, String alert, String extras) {
        Context context = JPushInterface.context();
        if (context == null || (alias != null && !alias.equals(JPushInterface.alias()))) {
            return false;
        }
        int id;
        synchronized (PushServer.class) {
            id = ++lastId;
        }
        String pkg = context.getPackageName();
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.setPackage(pkg);
        opened.addCategory(pkg);
        opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        opened.putExtra(JPushInterface.EXTRA_ALERT, alert);
        opened.putExtra(JPushInterface.EXTRA_EXTRA, extras == null ? "{}" : extras);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(alert)
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(id, builder.build());

        Intent received = new Intent(opened);
        received.setAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        context.sendBroadcast(received);
        return true;
    }
}
