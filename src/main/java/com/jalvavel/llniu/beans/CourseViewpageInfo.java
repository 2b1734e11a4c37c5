package com.jalvavel.llniu.beans;

/**
 * 课程首页轮播图
 */
public class CourseViewpageInfo {

    private String new_id;
    private String new_image;
    private String new_content_url;

    public String getNew_id() {
        return new_id;
    }

    public void setNew_id(String new_id) {
        this.new_id = new_id;
    }

    public String getNew_image() {
        return new_image;
    }

    public void setNew_image(String new_image) {
        this.new_image = new_image;
    }

    public String getNew_content_url() {
        return new_content_url;
    }

    public void setNew_content_url(String new_content_url) {
        this.new_content_url = new_content_url;
    }
}
