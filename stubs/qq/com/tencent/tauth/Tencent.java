/* Stand-in for the QQ SDK: accepts a share as the installed client would and keeps it (QQStandIn.lastShareParams); no real client. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        QQStandIn.lastShareParams = params;
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("appid", mAppId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onComplete(response);
    }

    /** 分享结果已在 shareToQQ 里交给 listener，这里没有要处理的结果 */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
