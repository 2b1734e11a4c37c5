/* Stand-in for the Weibo SDK: the base of a request the app sends; no real client. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    /** 由调用方填写，标识一次请求 */
    public String transaction;
}
