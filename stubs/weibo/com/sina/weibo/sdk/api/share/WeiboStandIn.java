/* Stand-in for the Weibo SDK: plays the installed client; keeps each share request (lastRequest), calls nothing by itself, and answers errCode 0 for an intent carrying a kept request's answer. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboStandIn implements IWeiboShareAPI {

    /** 最近一次 sendRequest 收到的请求 */
    public static BaseRequest lastRequest;

    private static final String EXTRA_TRANSACTION = "weibo_stand_in_transaction";

    /** 客户端分享完回到应用时带回的 Intent（对应 request 的回答） */
    public static Intent answerFor(BaseRequest request) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TRANSACTION, request.transaction);
        return intent;
    }

    WeiboStandIn() {
    }

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return true;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        return 10351;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        lastRequest = request;
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                               WeiboAuthListener listener) {
        lastRequest = request;
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        if (intent == null || lastRequest == null) {
            return false;
        }
        String transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        if (transaction == null || !transaction.equals(lastRequest.transaction)) {
            return false;
        }
        BaseResponse resp = new BaseResponse();
        resp.errCode = 0;
        resp.transaction = transaction;
        response.onResponse(resp);
        return true;
    }
}
