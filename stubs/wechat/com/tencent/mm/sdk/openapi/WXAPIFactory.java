/* Stand-in for the WeChat SDK: hands out the stand-in client API; no real client. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXStandIn(context);
    }
}
