/*
 * Stand-in for the JPush SDK entry point cn.jpush.android.api.JPushInterface.
 * Not the real push service: no connection to a push server. The device's alias is kept in
 * memory, and PushServer (the stand-in's server side) delivers a notification to this device
 * when it is sent to that alias (or to every device). Tapping the notification sends the
 * ACTION_NOTIFICATION_OPENED broadcast with the EXTRA_* values to the app, as the real SDK does.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static Context appContext;
    private static String alias;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Gives this device the alias (replacing the one before); the callback hears code 0 on the
     * main looper. An empty alias clears it.
     */
    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            alias = newAlias == null || newAlias.length() == 0 ? null : newAlias;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, null);
                }
            });
        }
    }

    static synchronized Context context() {
        return appContext;
    }

    static synchronized String alias() {
        return alias;
    }
}
