/*
 * Holds five text fields for one record entry, with a getter and setter for each. It implements
 * Serializable so Java serialization can write an instance. Nothing is validated, and unset fields
 * read back as null.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;

/**
 * 我的上课记录
 */
public class MyCourseRecordInfo implements Serializable {

    private String record_id;
    private String course_name;
    /**
     * time_length and begin_time are plain strings, and this class does no time parsing. Ordering
     * records by begin_time with compareTo is chronological only if every value uses one
     * fixed-width format.
     */
    private String time_length;
    private String begin_time;
    /**
     * record_state is text, so checks against it must compare strings with equals rather than with
     * ==.
     */
    private String record_state;

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getTime_length() {
        return time_length;
    }

    public void setTime_length(String time_length) {
        this.time_length = time_length;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getRecord_state() {
        return record_state;
    }

    public void setRecord_state(String record_state) {
        this.record_state = record_state;
    }
}
