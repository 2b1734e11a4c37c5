/*
 * Holds a course waiting for review as three read-only strings: course name, teacher name and head
 * image.
 */
package com.jalvavel.llniu.beans;

/**
 * 待评价的课程
 */
public class RatedInfo {

    private String course_name;
    private String teacher_name;
    private String head_image;

    public String getCourse_name() {
        return course_name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getHead_image() {
        return head_image;
    }
}
