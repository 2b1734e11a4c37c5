/* Stand-in for the QQ SDK: the share Bundle keys and flags the app uses; no real client. */
package com.tencent.connect.share;

public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "share_to_qq_key_type";
    public static final String SHARE_TO_QQ_TITLE = "share_to_qq_title";
    public static final String SHARE_TO_QQ_SUMMARY = "share_to_qq_summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "share_to_qq_target_url";
    public static final String SHARE_TO_QQ_IMAGE_URL = "share_to_qq_image_url";
    public static final String SHARE_TO_QQ_APP_NAME = "share_to_qq_app_name";
    public static final String SHARE_TO_QQ_EXT_INT = "share_to_qq_ext_int";

    /** 图文分享 */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    /** 打开 QQ 空间分享 */
    public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;
}
