/*
 * Holds the result string of an order submission and the order_id it returns.
 */
package com.jalvavel.llniu.beans;

/**
 * 提交订单的返回结果
 */
public class SubmitOrdeRInfo {

    private String result;
    private String order_id;

    public String getResult() {
        return result;
    }

    public String getOrder_id() {
        return order_id;
    }
}
