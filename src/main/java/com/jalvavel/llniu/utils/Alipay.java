/*
 * Builds an Alipay order string from the caller's fields plus fixed merchant and service values
 * and passes it to PayTask.pay inside a Runnable. A second Runnable maps the returned status to
 * one listener call: success, waiting or cancel. setListener must be called before pay, because
 * that Runnable calls mListener directly.
 */
package com.jalvavel.llniu.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import org.xutils.x;

/**
 * 支付宝支付：拼订单信息，在子线程调起支付，结果回到主线程通知
 */
public class Alipay {

    // 商户PID
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    // 商户收款账号
    private static final String SELLER = "YOUR_ALIPAY_SELLER_ID";

    /**
     * Kept for the object's lifetime and given to a new PayTask on each pay call.
     */
    private Activity mActivity;

    private OnAlipayListener mListener;

    public Alipay(Activity activity) {
        mActivity = activity;
    }

    public void setListener(OnAlipayListener listener) {
        mListener = listener;
    }

    /**
     * @param subject   商品名称
     * @param body      商品详情
     * @param price     金额
     * @param orderNo   商户订单号
     * @param notifyUrl 服务器异步通知地址
     */
    public void pay(String subject, String body, String price, String orderNo, String notifyUrl) {
        final String orderInfo = getOrderInfo(subject, body, price, orderNo, notifyUrl);
        x.task().run(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                final String resultStatus = getResultStatus(alipay.pay(orderInfo, true));
                x.task().autoPost(new Runnable() {
                    @Override
                    public void run() {
                        // An empty status from getResultStatus, or any code other than 9000 and
                        // 8000, ends in onCancel.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 支付成功
                            mListener.onSuccess();
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            // 支付结果确认中
                            mListener.onWait();
                        } else {
                            // 支付失败或取消
                            mListener.onCancel();
                        }
                    }
                });
            }
        });
    }

    /**
     * 创建订单信息
     */
    private String getOrderInfo(String subject, String body, String price, String orderNo, String notifyUrl) {
        // Each value is wrapped in double quotes and joined with &, so an orderNo of A1 adds
        // &out_trade_no="A1".
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + orderNo + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }

    /**
     * 从 resultStatus={9000};memo={...};result={...} 中取出 resultStatus
     */
    private String getResultStatus(String result) {
        // For resultStatus={9000};memo={};result={} the first item matches, and the text between
        // "={" and the last "}" is 9000. When no item starts with resultStatus, the empty string
        // is returned and pay reports a cancel.
        for (String item : result.split(";")) {
            if (item.startsWith("resultStatus")) {
                return item.substring(item.indexOf("={") + 2, item.lastIndexOf("}"));
            }
        }
        return "";
    }

    /**
     * Each completed pay call ends in exactly one of these three methods.
     */
    public interface OnAlipayListener {
        void onSuccess();

        void onCancel();

        void onWait();
    }
}
