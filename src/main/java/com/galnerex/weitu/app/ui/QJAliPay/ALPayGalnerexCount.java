/*
 * Runs an Alipay payment for a combo in three asynchronous stages. First, pay asks CircleManager
 * for an order. Second, it hands that order's orderInfo to PayTask.payV2 on a new background
 * thread, and that thread posts the SDK result map to mHandler. Third, the handler maps the result
 * status to a toast and, in every branch, asks the server for the order's state, using the id
 * saved in the id field during the first stage. The state query calls paySucceedCallback and shows
 * a success toast only when the server answers code 2000; any other outcome stores the order id
 * through OrderDBmanager.
 */
package com.galnerex.weitu.app.ui.QJAliPay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galnerex.weitu.app.protocol.AliPayOrder;
import com.galnerex.weitu.app.protocol.AliPayOrderState;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.enjoyplaying.OrderDBmanager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.Map;

public class ALPayGalnerexCount extends WeituPay {

    /**
     * Only SDK_PAY_FLAG is sent and handled in this class; a message with any other what value
     * reaches the default branch and is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private Activity context;
    private PaySucceedCallback paySucceedCallback;

    public ALPayGalnerexCount(Activity context, PaySucceedCallback paySucceedCallback) {
        super(context);
        this.context = context;
        this.paySucceedCallback = paySucceedCallback;
    }

    @Override
    public void pay(int comboId) {
        // onCache is left empty, so only onSuccess and onFailure drive the flow; every failure
        // path shows a toast and stops without starting a payment.
        CircleManager.getInstall(context).getAliPayorder(comboId,
                new OnAsyncResultListener<AliPayOrder>() {
                    @Override
                    public void onCache(int _id, AliPayOrder reustlt) {

                    }

                    @Override
                    public void onSuccess(final AliPayOrder reustlt) {
                        if (reustlt != null) {
                            if (reustlt.data != null) {
                                // Saved in a field because the handler runs later and receives
                                // only the SDK result map, yet needs this id for the order state
                                // query.
                                id = reustlt.data.id;
                                // PayTask.payV2 blocks, so it runs off the main thread
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(context);
                                        Map<String, String> result = alipay.payV2(reustlt.data.orderInfo, true);
                                        Log.i("msp", result.toString());

                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        // Posting the map through a Message moves result
                                        // processing off the payment thread and onto the handler's
                                        // thread.
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                SystemUtils.showToastShort(context, "获取订单失败" + reustlt.msg);
                            }
                        } else {
                            SystemUtils.showToastShort(context, "获取订单失败");
                        }
                    }


                    @Override
                    public void onFailure(int code, String message) {
                        SystemUtils.showToastShort(context, "获取订单失败" + message);
                    }
                });
    }

    private String id = "";
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this object, and handleMessage and its toasts run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        getAliPayOrderState(id);
                    } else {
                        // Each status other than 9000 gets a toast chosen by its code; an unlisted
                        // or null status falls through to the final generic toast.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, "正在处理中，请等待", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(context, "用户取消", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            Toast.makeText(context, "网络连接出错", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "5000")) {
                            Toast.makeText(context, "重复请求", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                        // 判断resultStatus 为非"9000"则代表可能支付失败，仍向服务端查询订单状态
                        getAliPayOrderState(id);

                    }

                    break;
                }
                default:
                    break;
            }
        }
    };


    private void getAliPayOrderState(String orderid) {
        CircleManager.getInstall(context).getAliPayOrderState(orderid,
                new OnAsyncResultListener<AliPayOrderState>() {
                    @Override
                    public void onCache(int _id, AliPayOrderState reustlt) {

                    }

                    @Override
                    public void onSuccess(AliPayOrderState reustlt) {
                        // A null result or any code other than 2000 takes the same path as a
                        // failed request.
                        if (reustlt != null && reustlt.code == 2000) {
                            paySucceedCallback.paySucceed();
                            SystemUtils.showToastShort(context, "充值成功");
                        } else {
                            // Both non-success paths record the order id locally, so an order that
                            // could not be confirmed here is kept through OrderDBmanager instead
                            // of being dropped.
                            OrderDBmanager.getInstans(context).addID(orderid);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        OrderDBmanager.getInstans(context).addID(orderid);
                    }
                });
    }

}
