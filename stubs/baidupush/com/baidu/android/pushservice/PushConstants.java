/* Stand-in for the Baidu push SDK: the login type and the broadcast actions/extras the stand-in push service sends. */
package com.baidu.android.pushservice;

public class PushConstants {

    /** 以 API Key 方式绑定 */
    public static final int LOGIN_TYPE_API_KEY = 0;

    // 广播 action（与 AndroidManifest 中 PushService 的 intent-filter 一致）
    /** 绑定结果和通知到达：extra method 区分 */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** 通知被点击：extras title、description、custom_content */
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    // ACTION_RECEIVE 的 method
    public static final String METHOD_BIND = "bind";
    public static final String METHOD_NOTIFICATION_ARRIVED = "notification_arrived";

    // extras
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_code";          // int
    public static final String EXTRA_APP_ID = "appid";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
}
