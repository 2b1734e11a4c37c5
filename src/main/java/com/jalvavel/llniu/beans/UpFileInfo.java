package com.jalvavel.llniu.beans;

/**
 * 上传文件的返回结果（type 为 MIME 类型，url 为服务器相对路径）
 */
public class UpFileInfo {

    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
