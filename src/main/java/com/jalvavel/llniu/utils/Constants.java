/*
 * Holds app-wide values: the third-party app identifiers, the Weibo OAuth redirect and scope, a
 * derived key, and mutable static fields shared across the whole process.
 */
package com.jalvavel.llniu.utils;

import android.graphics.Canvas;

import java.util.HashSet;
import java.util.Set;

/**
 * 常量类
 */
public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String Partner_ID = "YOUR_WECHAT_PARTNER_ID";

    public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";

    public static final String APP_ID_WB = "YOUR_WEIBO_APP_KEY";

    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * A comma-separated Weibo permission list; the pieces join at compile time into one constant.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    public static int playPosition = -1;//纪录当前播放音频的位置

    public static int messageNum = 0;//阅读过的消息的数量

    /**
     * -1 marks that no ticket is selected.
     */
    public static int ticketSelectItem = -1;//状态标识,购票界面选择的那个票

    public static Set<String> selectedCurse = new HashSet<>();

    public static int imageNums = 1;

    /**
     * The only canvas field, reached only through the static getter and setter.
     */
    private static Canvas canvas;

    public static Canvas getCanvas() {
        return canvas;
    }

    public static void setCanvas(Canvas canvas) {
        Constants.canvas = canvas;
    }

    /**
     * Computed once when the class is first loaded, by passing the key text through
     * Utils.Base64Encrypt.
     */
    public static final String AES_KEY = Utils.Base64Encrypt("YOUR_AES_KEY_16B");

}
