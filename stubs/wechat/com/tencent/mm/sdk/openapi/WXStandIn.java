/* Stand-in for the WeChat SDK: plays the installed client; keeps each request (lastRequest) and answers a PayReq through the app's wxapi.WXPayEntryActivity with payErrCode (default -2, unpaid). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXStandIn implements IWXAPI {

    /** 支付的回答：0 成功，-1 出错，-2 用户取消（默认，未支付）。只有测试会改它。 */
    public static int payErrCode = -2;

    /** 最近一次 sendReq 收到的请求（分享或支付） */
    public static BaseReq lastRequest;

    private final Context mContext;

    WXStandIn(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastRequest = req;
        if (req instanceof PayReq) {
            // 客户端支付完回到应用的 <包名>.wxapi.WXPayEntryActivity
            String packageName = mContext.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        BaseResp resp = new BaseResp();
        resp.errCode = payErrCode;
        handler.onResp(resp);
        return true;
    }
}
