/*
 * Holds a result string and a nested msg with prepay_id, nonce_str, sign and timestamp strings.
 * The timestamp is not parsed, and getMsg returns null when no msg was given.
 */
package com.jalvavel.llniu.beans;

/**
 * 微信支付预支付信息
 */
public class WXPayInfo {

    private String result;
    private MsgBean msg;

    public String getResult() {
        return result;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String prepay_id;
        private String nonce_str;
        private String sign;
        private String timestamp;

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getSign() {
            return sign;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }
}
