/*
 * Sets up process-wide services once when the app starts: it initializes xUtils, builds the shared
 * configuration for the local message database, stores the device's Android ID in shared
 * preferences and starts push registration. Other code reads the database configuration through
 * the static getter.
 */
package com.jalvavel.llniu;

import android.app.Application;
import android.provider.Settings;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 应用入口：初始化 xUtils、消息数据库配置和百度推送
 */
public class MyAppliction extends Application {

    private static final String PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

    /**
     * Static so any class can open the message database; it stays null until onCreate has run.
     */
    private static DbManager.DaoConfig daoConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the DaoConfig is built so xUtils is ready before anything opens a DbManager.
        x.Ext.init(this);
        daoConfig = new DbManager.DaoConfig()
                .setDbName("llniu_message.db")
                .setDbVersion(1);
        // 登录时作为 clientKey 上传
        SharedPreferencesUtils.setParam(this, "android_id",
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "");
        // 绑定推送，PushService.onBind 保存 channelId
        PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY, PUSH_API_KEY);
    }

    public static DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }
}
