/* Stand-in for the WeChat SDK: the web page a share message points to; no real client. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
