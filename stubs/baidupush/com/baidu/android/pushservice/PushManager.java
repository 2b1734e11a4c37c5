/* Stand-in for the Baidu push SDK: startWork binds as the push service would, answering onBind through a broadcast to this app. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    /** 绑定成功：向本应用发出 bind 广播（errorCode 0、appid、userId、channelId、requestId） */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf(apiKey.hashCode() & 0x7fffffff));
        intent.putExtra(PushConstants.EXTRA_USER_ID, PushStandIn.USER_ID);
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, PushStandIn.CHANNEL_ID);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, PushStandIn.newId(10));
        PushStandIn.send(context, intent);
    }
}
