/* Stand-in for the Baidu push SDK: plays the push service for this app; tests deliver messages through its static methods. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

/**
 * Plays the push service with broadcasts limited to this app's package; PushManager.startWork and
 * the two test methods build the intents, newId gives random digit ids, and the user and channel
 * ids stay fixed per process.
 */
public class PushStandIn {

    private static final Random RANDOM = new Random();
    // 本机的 user id 和 channel id，每次绑定相同
    static final String USER_ID = newId(18);
    static final String CHANNEL_ID = newId(19);

    /** 推送一条通知：通知到达 → PushMessageReceiver.onNotificationArrived */
    public static void deliverNotification(Context context, String title, String description,
                                           String customContentJson) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_NOTIFICATION_ARRIVED);
        intent.putExtra(PushConstants.EXTRA_TITLE, title);
        intent.putExtra(PushConstants.EXTRA_DESCRIPTION, description);
        intent.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContentJson);
        send(context, intent);
    }

    /** 用户点击了通知 → PushMessageReceiver.onNotificationClicked */
    public static void clickNotification(Context context, String title, String description,
                                         String customContentJson) {
        Intent intent = new Intent(PushConstants.ACTION_NOTIFICATION_CLICK);
        intent.putExtra(PushConstants.EXTRA_TITLE, title);
        intent.putExtra(PushConstants.EXTRA_DESCRIPTION, description);
        intent.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContentJson);
        send(context, intent);
    }

    static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** length 位数字，首位不为 0 */
    static String newId(int length) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + RANDOM.nextInt(9));
        while (sb.length() < length) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
