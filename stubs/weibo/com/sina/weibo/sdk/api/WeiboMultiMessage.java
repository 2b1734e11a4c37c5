/* Stand-in for the Weibo SDK: a share message made of text, web page and image; no real client. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public WebpageObject mediaObject;
    public ImageObject imageObject;
}
