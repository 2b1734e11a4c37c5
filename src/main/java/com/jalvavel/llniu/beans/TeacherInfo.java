/*
 * Carries the short form of a teacher: six fields that also appear in TeacherDetailInfo.TdataBean.
 * It can be written through Java serialization, because it implements Serializable and every field
 * is a String or an int. No serialVersionUID is declared, so the JVM computes one from the class
 * shape. Adding or renaming a field therefore makes copies serialized earlier fail to read back.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;

public class TeacherInfo implements Serializable {
    private String teacher_name;
    private int begin_teach_time;
    private String t_id;
    private String head_image;
    private String teacher_point;
    private String lev_name;

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public int getBegin_teach_time() {
        return begin_teach_time;
    }

    public void setBegin_teach_time(int begin_teach_time) {
        this.begin_teach_time = begin_teach_time;
    }

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public String getTeacher_point() {
        return teacher_point;
    }

    public void setTeacher_point(String teacher_point) {
        this.teacher_point = teacher_point;
    }

    public String getLev_name() {
        return lev_name;
    }

    public void setLev_name(String lev_name) {
        this.lev_name = lev_name;
    }
}
