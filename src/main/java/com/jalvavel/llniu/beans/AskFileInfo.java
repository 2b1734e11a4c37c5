package com.jalvavel.llniu.beans;

/**
 * 提问时添加的文件（type 为 "images"、"videos" 或 "add"）
 */
public class AskFileInfo {

    private long id;
    private String type;
    private String url;

    public AskFileInfo(long id, String type, String url) {
        this.id = id;
        this.type = type;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
