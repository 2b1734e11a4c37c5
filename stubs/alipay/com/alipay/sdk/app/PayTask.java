/* Stand-in for the Alipay SDK: answers a payment as the client would, by default "6001" (user cancelled, unpaid); no real client. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** 支付结果码：9000 成功，6001 用户取消（默认，未支付），4000 失败。只有测试会改它。 */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** 返回 resultStatus={..};memo={..};result={..} */
    public String pay(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        String memo;
        String result = "";
        if ("9000".equals(status)) {
            memo = "支付成功";
            result = orderInfo;
        } else if ("6001".equals(status)) {
            memo = "用户中途取消";
        } else {
            memo = "支付未完成";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
