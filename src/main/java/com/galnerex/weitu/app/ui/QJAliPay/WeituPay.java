/*
 * Base for payment types: subclasses implement pay(comboId) and report success via
 * PaySucceedCallback; getPayCallBackPath returns null unless overridden.
 */
package com.galnerex.weitu.app.ui.QJAliPay;

import android.content.Context;

public abstract class WeituPay {
    protected Context context;

    public WeituPay(Context context) {
        this.context = context;
    }

    public abstract void pay(int comboId);


    public String getPayCallBackPath(int payType) {
        return null;
    }

    public interface PaySucceedCallback {
        void paySucceed();
    }

}
