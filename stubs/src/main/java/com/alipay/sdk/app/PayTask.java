/*
 * Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask.
 * Not the real payment service: no payment can be made here. payV2 always answers unpaid,
 * as a cancelled payment (resultStatus "6001"), and never reports a payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "No payment service is available; the payment was not made");
        return result;
    }
}
