/*
 * Holds one locally entered class time as three strings, weekday, time and courseNum, with plain
 * getters and setters; nothing here checks or parses the values.
 */
package com.jalvavel.llniu.beans;

/**
 * 添加的上课时间（本地）
 */
public class AddCurseTimeInfo {

    private String weekday;
    private String time;
    private String courseNum;

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCourseNum() {
        return courseNum;
    }

    public void setCourseNum(String courseNum) {
        this.courseNum = courseNum;
    }
}
