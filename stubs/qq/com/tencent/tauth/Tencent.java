/* Stand-in for the QQ SDK: accepts a share as the installed client would and keeps it (QQStandIn.lastShareParams); no real client. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        QQStandIn.lastShareParams = params;
        listener.onComplete(new JSONObject());
    }

    /** 分享结果已在 shareToQQ 里交给 listener，这里没有要处理的结果 */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
