package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay SDK (no registry serves it; there is no billing service here): every
 * payment answers unpaid, with a result whose status is not success (9000).
 */
public class AliPay {

    public AliPay(Activity activity, Handler handler) {
    }

    public void setSandBox(boolean sandBox) {
    }

    /** Blocking in the real SDK; answers at once here. */
    public String pay(String orderInfo) {
        return "resultStatus={4000};memo={payment service not available};result={}";
    }
}
