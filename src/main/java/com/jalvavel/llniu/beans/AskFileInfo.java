/*
 * Immutable pair of a file type and its url, both fixed by the constructor and exposed only
 * through getters.
 */
package com.jalvavel.llniu.beans;

/**
 * 提问时添加的文件（type 为 "images"、"videos" 或 "add"）
 */
public class AskFileInfo {

    private String type;
    private String url;

    // id 由调用方传入，这里不用
    public AskFileInfo(long id, String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
