// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.opensdk.openapi). Paying with WeChat
// needs the WeChat app, which this device doesn't have: the link registers nothing, reports
// API level 0 (no supporting app) and sends no request, so nothing gets paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
