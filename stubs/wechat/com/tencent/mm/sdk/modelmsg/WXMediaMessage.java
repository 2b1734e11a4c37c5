/* Stand-in for the WeChat SDK: a share message (page, title, description, thumbnail); no real client. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public String description;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** 缩略图无人读取，不保存 */
    public void setThumbImage(Bitmap bitmap) {
    }
}
