/* Stand-in for the WeChat SDK: the base of a request the app sends; lets the app's calls run, no real client. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** 由调用方填写，标识一次请求 */
    public String transaction;
}
