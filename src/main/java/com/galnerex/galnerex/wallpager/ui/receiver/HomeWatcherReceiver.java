package com.galnerex.galnerex.wallpager.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnerex.weitu.app.common.StatisticsManger;
import com.galnerex.weitu.app.utils.LogUtils;

/**
 * Watches for the home key (the system's "close system dialogs" broadcast with reason "homekey"):
 * the app goes to the background, so the usage statistics record the stop and are saved, as when
 * the app is left by the back key.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String TAG = "HomeWatcherReceiver";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        LogUtils.i(TAG, "reason: " + reason);
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
            StatisticsManger.getInstall(context).stopApp("e", null);
            StatisticsManger.getInstall(context).exitApp();
        }
    }
}
