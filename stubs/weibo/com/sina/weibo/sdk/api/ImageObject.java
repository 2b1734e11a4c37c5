/* Stand-in for the Weibo SDK: the image part of a share message; no real client. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    /** 图片无人读取，不保存 */
    public void setImageObject(Bitmap bitmap) {
    }
}
