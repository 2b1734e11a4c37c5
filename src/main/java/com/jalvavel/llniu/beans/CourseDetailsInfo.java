/*
 * Groups a course's detail data: one CdataBean with course fields, four lists of nested beans, and
 * a comment count held as text. The outer class and all five nested classes implement
 * Serializable. Java serialization needs this because writing the outer object also writes every
 * bean reachable from its fields. Each nested class is a plain holder whose getters return what
 * the setters stored. The lists are kept by reference, so a caller that changes a returned list
 * changes the list held here. Nothing cross-checks the c_id values carried in the nested beans
 * against cdata or against each other.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 课程详情
 */
public class CourseDetailsInfo implements Serializable{
    /**
     * commentcount is a String with no tie to commentdata. A list of three comments can sit beside
     * any commentcount value, and numeric use needs Integer.parseInt.
     */
    private String commentcount;
    private CdataBean cdata;
    /**
     * The list fields stay null until their setters run, so callers that iterate them must handle
     * null as well as an empty list. The list object assigned must itself be serializable
     * (ArrayList is), or serializing this object fails.
     */
    private List<VdataBean> vdata;
    private List<IdataBean> idata;
    private List<FeaturelistBean> featurelist;
    private List<CommentdataBean> commentdata;

    public CdataBean getCdata() {
        return cdata;
    }

    public void setCdata(CdataBean cdata) {
        this.cdata = cdata;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing elements through the
     * result changes this object.
     */
    public List<VdataBean> getVdata() {
        return vdata;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setVdata(List<VdataBean> vdata) {
        this.vdata = vdata;
    }

    public List<IdataBean> getIdata() {
        return idata;
    }

    public void setIdata(List<IdataBean> idata) {
        this.idata = idata;
    }

    public List<FeaturelistBean> getFeaturelist() {
        return featurelist;
    }

    public void setFeaturelist(List<FeaturelistBean> featurelist) {
        this.featurelist = featurelist;
    }

    public List<CommentdataBean> getCommentdata() {
        return commentdata;
    }

    public void setCommentdata(List<CommentdataBean> commentdata) {
        this.commentdata = commentdata;
    }

    /**
     * CdataBean has the same fourteen fields as CourseInfo but is a separate type. Neither
     * converts to the other, so moving data between them means copying field by field.
     */
    public static class CdataBean implements Serializable {

        private String c_id;
        private String course_name;
        private String course_image;
        private String target_user;
        private String course_other;
        private String course_form;
        private String course_idea;
        private String phone_click_count;
        private String buy_click_count;
        /**
         * hour_length, hour_price and hour_count hold text, so they cannot be multiplied directly.
         * For example, "150" and "2" must be parsed to 150 and 2 before their product of 300 can
         * be formed.
         */
        private String hour_length;
        private String hour_price;
        private String hour_count;
        private String discount_remark;
        /**
         * course_index is text, so ordering by it with String.compareTo is lexicographic and puts
         * "10" before "9". Numeric order requires parsing it to an int first.
         */
        private String course_index;

        public String getC_id() {
            return c_id;
        }

        public void setC_id(String c_id) {
            this.c_id = c_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getCourse_image() {
            return course_image;
        }

        public void setCourse_image(String course_image) {
            this.course_image = course_image;
        }

        public String getTarget_user() {
            return target_user;
        }

        public void setTarget_user(String target_user) {
            this.target_user = target_user;
        }

        public String getCourse_other() {
            return course_other;
        }

        public void setCourse_other(String course_other) {
            this.course_other = course_other;
        }

        public String getCourse_form() {
            return course_form;
        }

        public void setCourse_form(String course_form) {
            this.course_form = course_form;
        }

        public String getCourse_idea() {
            return course_idea;
        }

        public void setCourse_idea(String course_idea) {
            this.course_idea = course_idea;
        }

        public String getPhone_click_count() {
            return phone_click_count;
        }

        public void setPhone_click_count(String phone_click_count) {
            this.phone_click_count = phone_click_count;
        }

        public String getBuy_click_count() {
            return buy_click_count;
        }

        public void setBuy_click_count(String buy_click_count) {
            this.buy_click_count = buy_click_count;
        }

        public String getHour_length() {
            return hour_length;
        }

        public void setHour_length(String hour_length) {
            this.hour_length = hour_length;
        }

        public String getHour_price() {
            return hour_price;
        }

        public void setHour_price(String hour_price) {
            this.hour_price = hour_price;
        }

        public String getHour_count() {
            return hour_count;
        }

        public void setHour_count(String hour_count) {
            this.hour_count = hour_count;
        }

        public String getDiscount_remark() {
            return discount_remark;
        }

        public void setDiscount_remark(String discount_remark) {
            this.discount_remark = discount_remark;
        }

        public String getCourse_index() {
            return course_index;
        }

        public void setCourse_index(String course_index) {
            this.course_index = course_index;
        }
    }

    /**
     * VdataBean carries its own c_id and show_count. They are stored independently of cdata, and
     * nothing checks that this c_id equals cdata's.
     */
    public static class VdataBean implements Serializable {

        private String video_id;
        private String c_id;
        private String video_title;
        private String video_url;
        private String video_image;
        /**
         * show_count is a String, so increasing it means parsing, adding and writing the text
         * back; for example, "41" becomes "42".
         */
        private String show_count;

        public String getVideo_id() {
            return video_id;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public String getC_id() {
            return c_id;
        }

        public void setC_id(String c_id) {
            this.c_id = c_id;
        }

        public String getVideo_title() {
            return video_title;
        }

        public void setVideo_title(String video_title) {
            this.video_title = video_title;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getVideo_image() {
            return video_image;
        }

        public void setVideo_image(String video_image) {
            this.video_image = video_image;
        }

        public String getShow_count() {
            return show_count;
        }

        public void setShow_count(String show_count) {
            this.show_count = show_count;
        }
    }

    /**
     * IdataBean has the same layout as VdataBean minus the video-specific fields, and its c_id is
     * likewise unchecked against cdata.
     */
    public static class IdataBean implements Serializable {

        private String image_id;
        private String c_id;
        private String image_title;
        private String image_url;
        private String show_count;

        public String getImage_id() {
            return image_id;
        }

        public void setImage_id(String image_id) {
            this.image_id = image_id;
        }

        public String getC_id() {
            return c_id;
        }

        public void setC_id(String c_id) {
            this.c_id = c_id;
        }

        public String getImage_title() {
            return image_title;
        }

        public void setImage_title(String image_title) {
            this.image_title = image_title;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getShow_count() {
            return show_count;
        }

        public void setShow_count(String show_count) {
            this.show_count = show_count;
        }
    }

    /**
     * feature_index is text like course_index, so a string comparison would put "2" after "10".
     */
    public static class FeaturelistBean implements Serializable {
        private String feature_id;
        private String c_id;
        private String feature_content;
        private String feature_index;

        public String getFeature_id() {
            return feature_id;
        }

        public void setFeature_id(String feature_id) {
            this.feature_id = feature_id;
        }

        public String getC_id() {
            return c_id;
        }

        public void setC_id(String c_id) {
            this.c_id = c_id;
        }

        public String getFeature_content() {
            return feature_content;
        }

        public void setFeature_content(String feature_content) {
            this.feature_content = feature_content;
        }

        public String getFeature_index() {
            return feature_index;
        }

        public void setFeature_index(String feature_index) {
            this.feature_index = feature_index;
        }
    }

    /**
     * CommentdataBean has no id or c_id field, so entries can be told apart only by their content
     * fields.
     */
    public static class CommentdataBean implements Serializable {

        private String user_name;
        private String head_image;
        private String user_evaluate_time;
        private String user_evaluate_content;
        /**
         * user_evaluate_star is a String. To average it, each value must be parsed, and the
         * arithmetic type matters: for "4" and "5", (4 + 5) / 2 in int gives 4, while using double
         * gives 4.5.
         */
        private String user_evaluate_star;

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getHead_image() {
            return head_image;
        }

        public void setHead_image(String head_image) {
            this.head_image = head_image;
        }

        public String getUser_evaluate_time() {
            return user_evaluate_time;
        }

        public void setUser_evaluate_time(String user_evaluate_time) {
            this.user_evaluate_time = user_evaluate_time;
        }

        public String getUser_evaluate_content() {
            return user_evaluate_content;
        }

        public void setUser_evaluate_content(String user_evaluate_content) {
            this.user_evaluate_content = user_evaluate_content;
        }

        public String getUser_evaluate_star() {
            return user_evaluate_star;
        }

        public void setUser_evaluate_star(String user_evaluate_star) {
            this.user_evaluate_star = user_evaluate_star;
        }
    }
}
