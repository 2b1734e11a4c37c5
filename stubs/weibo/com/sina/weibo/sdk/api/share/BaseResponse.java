/* Stand-in for the Weibo SDK: the answer to a share request; no real client. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    /** 0 成功 */
    public int errCode;
}
