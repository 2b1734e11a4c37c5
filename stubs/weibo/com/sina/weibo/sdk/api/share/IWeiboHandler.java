/* Stand-in for the Weibo SDK: the app's receiver of share answers; no real client. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
