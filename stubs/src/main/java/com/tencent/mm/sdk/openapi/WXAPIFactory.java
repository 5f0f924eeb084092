package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (no registry serves it; there is no WeChat app or
 * billing service here): the API it gives refuses, as when WeChat is not installed, so no
 * payment is made.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
