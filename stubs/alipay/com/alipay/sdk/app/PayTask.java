/* Stand-in for the Alipay SDK: answers a payment as the client would, by default "6001" (user cancelled, unpaid); no real client. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** 支付结果码：9000 成功，6001 用户取消（默认，未支付）。只有测试会改它。 */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** 返回 resultStatus={..};memo={..};result={..}，应用只读 resultStatus */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
