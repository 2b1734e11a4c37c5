/*
 * Reads and writes single values in one private preferences file named by FILE_NAME. The typed
 * editor or getter call is chosen by the runtime class of the value or default. setParam has
 * Integer and Boolean branches and treats everything else as a String. getParam has only Boolean
 * and String branches.
 */
package com.jalvavel.llniu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具，保存的类型由值（或默认值）的类型决定
 */
public class SharedPreferencesUtils {

    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "share_data";

    /**
     * 保存数据，支持 String、Integer、Boolean
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Any value that is not an Integer or a Boolean is cast to String; a value of another
            // type throws ClassCastException here.
            editor.putString(key, (String) object);
        }

        // apply() updates the in-memory copy immediately and writes to disk in the background,
        // reporting no success or failure.
        editor.apply();
    }

    /**
     * 读取数据，按默认值的类型（Boolean 或 String）取
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else {
            return sp.getString(key, (String) defaultObject);
        }
    }
}
