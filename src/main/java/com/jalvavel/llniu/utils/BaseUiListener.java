/*
 * Implements the Tencent IUiListener callbacks for QQ operations by only logging each outcome
 * under the "activity_key" tag, and subclasses can override them. The stored context is never read
 * here, and onComplete does not call doComplete.
 */
package com.jalvavel.llniu.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {
    private Context context;

    public BaseUiListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        Log.i("activity_key", "QQ---onComplete");
    }


    protected void doComplete(JSONObject values) {
        Log.i("activity_key", "QQ---doComplete");
    }

    @Override
    public void onError(UiError e) {
        Log.i("activity_key", "QQ---onError");
    }

    @Override
    public void onCancel() {
        Log.i("activity_key", "QQ---onCancel");
    }

}
