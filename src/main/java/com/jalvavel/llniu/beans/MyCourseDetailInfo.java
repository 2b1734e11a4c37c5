/*
 * Holds a course detail made of one CdataBean and a list of ClasslistBean entries. All three
 * classes implement Serializable, so Java serialization can write the object graph. This CdataBean
 * is a different type from CourseDetailsInfo.CdataBean despite the shared simple name. It carries
 * MyCourseInfo's ten text fields plus a float price. The classlist getter returns the stored list
 * itself, not a copy, and the list is null until set.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 我的课程详情
 */
public class MyCourseDetailInfo implements Serializable {

    private CdataBean cdata;
    private List<ClasslistBean> classlist;

    public CdataBean getCdata() {
        return cdata;
    }

    public void setCdata(CdataBean cdata) {
        this.cdata = cdata;
    }

    public List<ClasslistBean> getClasslist() {
        return classlist;
    }

    public void setClasslist(List<ClasslistBean> classlist) {
        this.classlist = classlist;
    }

    /**
     * A CourseDetailsInfo.CdataBean cannot be assigned here. Their fields differ, and only the
     * simple name is shared.
     */
    public static class CdataBean implements Serializable {

        private String course_name;
        private String u_id;
        private String t_id;
        private String lev_name;
        private String course_form;
        private String course_image;
        private String hour_length;
        /**
         * course_hours and use_hours are both text, so their difference needs both parsed first;
         * for example, "20" minus "8" gives 12.
         */
        private String course_hours;
        private String use_hours;
        private String teacher_name;
        /**
         * price is a primitive float, so an unset value reads as 0.0f. A float keeps only about
         * seven significant digits: 123456.78f is stored as 123456.78125, and sums or formatted
         * output carry that rounding.
         */
        private float price;

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getLev_name() {
            return lev_name;
        }

        public void setLev_name(String lev_name) {
            this.lev_name = lev_name;
        }

        public String getCourse_form() {
            return course_form;
        }

        public void setCourse_form(String course_form) {
            this.course_form = course_form;
        }

        public String getCourse_image() {
            return course_image;
        }

        public void setCourse_image(String course_image) {
            this.course_image = course_image;
        }

        public String getHour_length() {
            return hour_length;
        }

        public void setHour_length(String hour_length) {
            this.hour_length = hour_length;
        }

        public String getCourse_hours() {
            return course_hours;
        }

        public void setCourse_hours(String course_hours) {
            this.course_hours = course_hours;
        }

        public String getUse_hours() {
            return use_hours;
        }

        public void setUse_hours(String use_hours) {
            this.use_hours = use_hours;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }
    }

    /**
     * ClasslistBean repeats course_name and u_id from CdataBean. Each entry keeps its own copy,
     * and nothing keeps them in step with cdata.
     */
    public static class ClasslistBean implements Serializable {

        private String course_name;
        private String u_id;
        /**
         * day_index and include_hours are strings. Sorting by day_index with compareTo puts "10"
         * before "2" unless it is parsed first.
         */
        private String day_index;
        private String begin_time;
        private String include_hours;

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getDay_index() {
            return day_index;
        }

        public void setDay_index(String day_index) {
            this.day_index = day_index;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(String begin_time) {
            this.begin_time = begin_time;
        }

        public String getInclude_hours() {
            return include_hours;
        }

        public void setInclude_hours(String include_hours) {
            this.include_hours = include_hours;
        }
    }
}
