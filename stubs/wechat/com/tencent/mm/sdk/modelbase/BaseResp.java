/* Stand-in for the WeChat SDK: the answer handed back to the app's IWXAPIEventHandler; no real client. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    /** 0 成功，-1 出错，-2 用户取消 */
    public int errCode;
}
