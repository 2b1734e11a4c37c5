/*
 * Receives Baidu push callbacks and turns them into stored messages, dialogs and screen launches.
 * onBind saves the binding identifiers to SharedPreferences. onNotificationArrived passes the
 * custom JSON to saveMessage, and onNotificationClicked passes it to startPushActivity. Both parse
 * the JSON into a MessageBean and treat a "msg" type titled "活动" as an event: on arrival it shows
 * a dialog instead of being saved, and a click opens EventDetailsActivity. Other notifications are
 * saved to the database as unread and followed by a "start_refresh_message" broadcast, and clicks
 * on them open MyMessageActivity; the tag and unbind callbacks do nothing.
 */
package com.jalvavel.llniu.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;
import com.jalvavel.llniu.MyAppliction;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MessageBean;
import com.jalvavel.llniu.beans.MessageInfo;
import com.jalvavel.llniu.student.EventDetailsActivity;
import com.jalvavel.llniu.student.MyMessageActivity;
import com.jalvavel.llniu.view.DialogSystemManager;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Push消息处理receiver。
 */
public class PushService extends PushMessageReceiver {
    /**
     * 绑定请求的结果回调，将返回值保存到SharedPreferences。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.e(TAG, responseString);
        // All five values are stored whatever errorCode is, so a failed bind also replaces earlier
        // identifiers; only errorCode 0 is logged as success.
        SharedPreferencesUtils.setParam(context, "errorCode", errorCode);
        SharedPreferencesUtils.setParam(context, "appid", appid);
        SharedPreferencesUtils.setParam(context, "userId", userId);
        SharedPreferencesUtils.setParam(context, "channelId", channelId);
        SharedPreferencesUtils.setParam(context, "requestId", requestId);
        // 绑定成功
        if (errorCode == 0) {
            Log.e(TAG, "绑定成功");
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        // Pass-through messages are only logged, neither stored nor shown.
        Log.i("onMessage", "s->" + message);
        Log.i("onMessage", "s1->" + customContentString);
    }


    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        Log.i("onNotificationClicked", "click-s->" + title);
        Log.i("onNotificationClicked", "click-s1->" + description);
        Log.i("onNotificationClicked", "click-s2->" + customContentString);

        // The click and the arrival each parse the same custom content on their own.
        startPushActivity(context, customContentString);
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {

        Log.i("onNotificationArrived", "s->" + title);
        Log.i("onNotificationArrived", "s1->" + description);
        Log.i("onNotificationArrived", "s2->" + customContentString);

        saveMessage(context,customContentString);
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

    //------------------------------------------------

    private void startPushActivity(Context context, String customContentString) {
        // Gson returns null for null or empty input, which falls to the message-list branch below.
        MessageBean messageBean =  new Gson().fromJson(customContentString, MessageBean.class);
        // 活动消息打开活动详情，其余打开消息列表
        if (messageBean != null && "msg".equals(messageBean.getMsg_type()) && "活动".equals(messageBean.getTitle())) {
            // The application context with FLAG_ACTIVITY_NEW_TASK is used because starting an
            // activity from outside an activity requires a new task.
            Intent mIntent = new Intent(context.getApplicationContext(), EventDetailsActivity.class);
            Bundle bundle = new Bundle();

            // eventUrl and eventId are added only when present, while push=1 is always added.
            if (messageBean.getOpt() != null && messageBean.getOpt().getUrl() != null) {
                bundle.putString("eventUrl", messageBean.getOpt().getUrl());
            }
            if (messageBean.getOpt() != null && messageBean.getOpt().getActivity_key() != null) {
                bundle.putString("eventId", messageBean.getOpt().getActivity_key());
            }
            bundle.putInt("push", 1);
            mIntent.putExtras(bundle);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(mIntent);

        } else {
            // Every non-event click, including one with null content, opens the message list with
            // msg=push.
            Intent mIntent = new Intent(context.getApplicationContext(), MyMessageActivity.class);
            mIntent.putExtra("msg", "push");
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(mIntent);
        }
    }

    /**
     * Fetched anew for each saved message; the field holds the most recent one.
     */
    private DbManager mDbManager;

    private void saveMessage(Context context, String customContentString) {

        Log.i("saveMessage", "click-s->" + customContentString);
        MessageBean messageBean = new Gson().fromJson(customContentString, MessageBean.class);
        // Created before the null check, but filled and saved only for a non-null bean that is not
        // an event.
        MessageInfo msg = new MessageInfo();
        if (messageBean != null) {
            try {
                // 活动消息不保存，只弹出提示
                if ("msg".equals(messageBean.getMsg_type()) && "活动".equals(messageBean.getTitle())) {
                    Log.i("saveMessage", "don't save activity");

                    // Returning here skips the newMsg flag and the refresh broadcast, so event
                    // notices leave the message list untouched.
                    showEventDialog(context, messageBean);
                    return;
                }

                // Set before the database write, so the flag stays true even if the save throws
                // DbException.
                SharedPreferencesUtils.setParam(context, "newMsg", true);

                Log.i("saveMessage", "save");

                mDbManager = x.getDb(MyAppliction.getDaoConfig());

                msg.setIsRead("n");
                msg.setMsgContent(messageBean.getContent());
                msg.setMsgTime(messageBean.getPush_time() + "");
                msg.setMsgTitle(messageBean.getTitle());
                msg.setMsgType(messageBean.getMsg_type());
                // Tags the row with the current user id from preferences, or the empty text when
                // none is stored.
                msg.setuId(SharedPreferencesUtils.getParam(context, "u_id", "") + "");
                // Each optional opt field is copied only when present, leaving the others unset on
                // the row.
                if (messageBean.getOpt() != null) {
                    if (messageBean.getOpt().getT_id() != null) {
                        msg.setTeacherId(messageBean.getOpt().getT_id() + "");
                    }
                    if (messageBean.getOpt().getAsk_id() != null) {
                        msg.setAskId(messageBean.getOpt().getAsk_id() + "");
                    }
                    // An is_me of 0 leaves msgOpt unset.
                    if (messageBean.getOpt().getIs_me() != 0) {
                        msg.setMsgOpt(messageBean.getOpt().getIs_me() + "");
                    }
                    if (messageBean.getOpt().getCourse_name() != null) {
                        msg.setCourseName(messageBean.getOpt().getCourse_name());
                    }
                    if (messageBean.getOpt().getRecord_id() != null) {
                        msg.setRecordId(messageBean.getOpt().getRecord_id());

                    }
                    if (messageBean.getOpt().getU_id() != null) {
                        msg.setUserId(messageBean.getOpt().getU_id());
                    }
                    if (messageBean.getOpt().getNews_id() != null) {
                        msg.setNewsId(messageBean.getOpt().getNews_id());
                    }
                    if (messageBean.getOpt().getUrl() != null) {
                        msg.setNewsUrl(messageBean.getOpt().getUrl());
                    }
                }
                // A DbException is only printed, and the broadcast below is still sent.
                mDbManager.save(msg);

            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // Sent after every non-event notification, even when the bean was null or the save failed,
        // so registered receivers reload in either case.
        Intent refreshMeg = new Intent();
        refreshMeg.putExtra("refresh", 0);
        refreshMeg.setAction("start_refresh_message");
        context.sendBroadcast(refreshMeg);

    }

    private void showEventDialog(final Context context, final MessageBean messageBean) {

        // The dialog is shown only when at least one live BaseActivity is counted, and never on
        // API 23 or later, where the method returns with no notice at all.
        if (BaseActivity.getLiveActivitySize() >= 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            final DialogSystemManager dialog = new DialogSystemManager(context.getApplicationContext());
            dialog.setButton("忽略", "查看");
            dialog.showLoadingDialog(messageBean.getTitle(), messageBean.getContent());
            // On confirm, opens EventDetailsActivity with the same extras startPushActivity uses;
            // FLAG_ACTIVITY_NEW_TASK is set because the captured context is the receiver's, not an
            // activity.
            dialog.setmListener(new DialogSystemManager.OnOkClickListener() {
                @Override
                public void isOk() {
                    Intent mIntent = new Intent(context, EventDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("push", 1);
                    if (messageBean.getOpt() != null && messageBean.getOpt().getUrl() != null) {
                        bundle.putString("eventUrl", messageBean.getOpt().getUrl());
                    }
                    if (messageBean.getOpt() != null && messageBean.getOpt().getActivity_key() != null) {
                        bundle.putString("eventId", messageBean.getOpt().getActivity_key());
                    }
                    mIntent.putExtras(bundle);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }
            });
        }

    }
}
