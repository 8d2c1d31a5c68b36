/*
 * Checks the Alipay orders saved in the local order table in the background. Each saved order is
 * queried on the server one at a time, and orders whose state reply carries code 2000 are deleted
 * from the table. Each request's callback starts the request for the next index, so orders are
 * checked strictly in list order, and a failed request only skips that order.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.galnerex.weitu.app.protocol.AliPayOrderState;
import com.galnerex.weitu.app.protocol.DbOrderState;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;

import java.util.List;

/**
 * 数据库查询支付宝订单
 */
public class DBOrderSerivce extends IntentService {

    public DBOrderSerivce() {
        super("DBOrderSerivce");

    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing is sent when the table is empty or getData returns null.
        List<DbOrderState> list = OrderDBmanager.getInstans(this).getData();
        if (list != null && list.size() > 0) {
            Http(list, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Queries list[i] and, from its callback, moves on to i + 1 until the end. With three orders,
     * the calls run for i = 0, 1 and 2, then stop when count reaches 3. A null entry ends the
     * chain there, so later orders stay unchecked until the next run.
     */
    private void Http(final List<DbOrderState> list, final int i) {
        if (list.get(i) != null) {
            CircleManager.getInstall(this).getAliPayOrderState(list.get(i).getOrderId(), new OnAsyncResultListener<AliPayOrderState>() {
                @Override
                public void onCache(int code, AliPayOrderState aliPayOrderState) {

                }

                @Override
                public void onSuccess(AliPayOrderState reustlt) {
                    int count = i;
                    count ++;
                    if (reustlt != null) {
                        // Only code 2000 removes the order; any other reply keeps it in the table
                        // for a later run.
                        if (reustlt.code == 2000) {
                            OrderDBmanager.getInstans(DBOrderSerivce.this).delData(list.get(i));
                        }
                    }
                    if (count < list.size()) {
                        Http(list, count);
                    }
                }

                @Override
                public void onFailure(int code, String ex) {
                    int count = i;
                    count ++;
                    if (count<list.size()) {
                        Http(list,count);
                    }
                }
            });

        }
    }
}
