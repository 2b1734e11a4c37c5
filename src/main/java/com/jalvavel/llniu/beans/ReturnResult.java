package com.jalvavel.llniu.beans;

/**
 * 通用的接口返回结果
 */
public class ReturnResult {

    private String result;
    private String msg;
    private int state;
    private String url;
    private String order_id;

    @Override
    public String toString() {
        return "ReturnResult{" +
                "result='" + result + '\'' +
                ", msg='" + msg + '\'' +
                ", state=" + state +
                ", url='" + url + '\'' +
                ", order_id='" + order_id + '\'' +
                '}';
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
