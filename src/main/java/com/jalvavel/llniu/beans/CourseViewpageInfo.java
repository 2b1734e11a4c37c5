/*
 * Holds one banner slide as three read-only strings: an id, an image and a content url.
 */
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

    public String getNew_image() {
        return new_image;
    }

    public String getNew_content_url() {
        return new_content_url;
    }
}
