/* Stand-in for the Weibo SDK: the web page part of a share message; no real client. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;

    /** 缩略图无人读取，不保存 */
    public void setThumbImage(Bitmap bitmap) {
    }
}
