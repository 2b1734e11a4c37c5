/* Stand-in for the Weibo SDK: plays the installed client; keeps each share request (lastRequest) and calls nothing back. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboStandIn implements IWeiboShareAPI {

    /** 最近一次 sendRequest 收到的请求 */
    public static BaseRequest lastRequest;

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
        // Fixed value; the real SDK reports the API level of the installed Weibo client.
        return 10351;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        // Only records the request; the real SDK hands it to the Weibo client, which never happens
        // here.
        lastRequest = request;
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                               WeiboAuthListener listener) {
        lastRequest = request;
        return true;
    }

    /** 没有客户端带回的回答 */
    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        return false;
    }
}
