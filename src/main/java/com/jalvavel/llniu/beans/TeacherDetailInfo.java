/*
 * Holds the full profile of one teacher as a tree of plain value objects: one TdataBean with the
 * teacher's own fields, plus six lists of nested beans for pictures, history entries, successes,
 * results, courses and videos. Nothing is computed here. Every getter hands back exactly the
 * reference its setter stored, so the lists are shared with whoever set them, and changes made
 * through one holder show in the other. Each nested bean repeats a t_id, and no code here checks
 * that it matches the t_id in tdata. None of these classes implements Serializable, unlike
 * TeacherInfo, so they cannot go through Java object serialization as they stand.
 */
package com.jalvavel.llniu.beans;

import java.util.List;

public class TeacherDetailInfo {
    /**
     * A single object rather than a list. It is null until setTdata is called, so a caller
     * chaining getTdata().getTeacher_name() must handle that null first.
     */
    private TdataBean tdata;
    /**
     * Each list field starts as null, not as an empty list, because no initializer or constructor
     * sets it. Iterating getPdata() before setPdata throws a NullPointerException.
     */
    private List<PdataBean> pdata;
    private List<HdataBean> hdata;
    private List<CdataBean> cdata;
    private List<RdataBean> rdata;
    /**
     * Holds course summaries. The same course fields also appear in WriteOrderInfo.CinfoBean, but
     * no code here converts between the two, so a field added to one bean does not reach the
     * other.
     */
    private List<ClistBean> clist;
    private List<VdataBean> vdata;

    public TdataBean getTdata() {
        return tdata;
    }

    /**
     * Stores the reference as given, with no null check and no copy. Passing null clears the whole
     * teacher block.
     */
    public void setTdata(TdataBean tdata) {
        this.tdata = tdata;
    }

    public List<PdataBean> getPdata() {
        return pdata;
    }

    /**
     * The list is kept by reference, so a later add or remove on the caller's list changes what
     * getPdata returns.
     */
    public void setPdata(List<PdataBean> pdata) {
        this.pdata = pdata;
    }

    public List<HdataBean> getHdata() {
        return hdata;
    }

    public void setHdata(List<HdataBean> hdata) {
        this.hdata = hdata;
    }

    public List<CdataBean> getCdata() {
        return cdata;
    }

    public void setCdata(List<CdataBean> cdata) {
        this.cdata = cdata;
    }

    public List<RdataBean> getRdata() {
        return rdata;
    }

    public void setRdata(List<RdataBean> rdata) {
        this.rdata = rdata;
    }

    public List<ClistBean> getClist() {
        return clist;
    }

    public void setClist(List<ClistBean> clist) {
        this.clist = clist;
    }

    public List<VdataBean> getVdata() {
        return vdata;
    }

    public void setVdata(List<VdataBean> vdata) {
        this.vdata = vdata;
    }

    /**
     * The teacher's own fields. All are Strings except begin_teach_time, so any numeric use of
     * teacher_point or the other text fields needs parsing first.
     */
    public static class TdataBean {
        private String t_id;
        private String teacher_name;
        private String head_image;
        /**
         * An int, so arithmetic on it needs no parsing. An unset value reads as 0, so a 0 here
         * cannot be told apart from a value that was never set.
         */
        private int begin_teach_time;
        private String teach_feature;
        /**
         * Kept as text. Integer.parseInt throws NumberFormatException on null or non-numeric
         * content, so a caller converting it must handle that case.
         */
        private String teacher_point;
        private String teacher_province;
        private String teacher_city;
        /**
         * TeacherInfo carries a field with the same name, and nothing here keeps the two in step.
         */
        private String lev_name;

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public String getHead_image() {
            return head_image;
        }

        public void setHead_image(String head_image) {
            this.head_image = head_image;
        }

        public int getBegin_teach_time() {
            return begin_teach_time;
        }

        public void setBegin_teach_time(int begin_teach_time) {
            this.begin_teach_time = begin_teach_time;
        }

        public String getTeach_feature() {
            return teach_feature;
        }

        public void setTeach_feature(String teach_feature) {
            this.teach_feature = teach_feature;
        }

        public String getTeacher_point() {
            return teacher_point;
        }

        public void setTeacher_point(String teacher_point) {
            this.teacher_point = teacher_point;
        }

        public String getTeacher_province() {
            return teacher_province;
        }

        public void setTeacher_province(String teacher_province) {
            this.teacher_province = teacher_province;
        }

        public String getTeacher_city() {
            return teacher_city;
        }

        public void setTeacher_city(String teacher_city) {
            this.teacher_city = teacher_city;
        }

        public String getLev_name() {
            return lev_name;
        }

        public void setLev_name(String lev_name) {
            this.lev_name = lev_name;
        }
    }

    /**
     * One picture entry. pic_index is a String, so String ordering puts "10" before "9", and a
     * numeric order needs the index parsed to an int before comparing.
     */
    public static class PdataBean {
        private String pic_id;
        /**
         * Repeats the owning teacher's id. The list order in pdata is whatever order the list was
         * built in; nothing sorts by pic_index.
         */
        private String t_id;
        private String pic_url;
        private String pic_index;

        public String getPic_id() {
            return pic_id;
        }

        public void setPic_id(String pic_id) {
            this.pic_id = pic_id;
        }

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public String getPic_index() {
            return pic_index;
        }

        public void setPic_index(String pic_index) {
            this.pic_index = pic_index;
        }
    }

    /**
     * One history entry spanning begin_day to end_day. Both days are Strings, and no code here
     * parses them or checks that begin_day comes before end_day.
     */
    public static class HdataBean {
        private String history_id;
        private String t_id;
        private String begin_day;
        private String end_day;
        private String history_content;

        public String getHistory_id() {
            return history_id;
        }

        public void setHistory_id(String history_id) {
            this.history_id = history_id;
        }

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getBegin_day() {
            return begin_day;
        }

        public void setBegin_day(String begin_day) {
            this.begin_day = begin_day;
        }

        public String getEnd_day() {
            return end_day;
        }

        public void setEnd_day(String end_day) {
            this.end_day = end_day;
        }

        public String getHistory_content() {
            return history_content;
        }

        public void setHistory_content(String history_content) {
            this.history_content = history_content;
        }
    }

    /**
     * One success entry. successe_time is text with no parsing here, so entries stay in the order
     * the cdata list was set in rather than by time.
     */
    public static class CdataBean {
        private String successe_id;
        private String t_id;
        private String successe_time;
        private String successe_content;

        public String getSuccesse_id() {
            return successe_id;
        }

        public void setSuccesse_id(String successe_id) {
            this.successe_id = successe_id;
        }

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getSuccesse_content() {
            return successe_content;
        }

        public void setSuccesse_content(String successe_content) {
            this.successe_content = successe_content;
        }

        public String getSuccesse_time() {
            return successe_time;
        }

        public void setSuccesse_time(String successe_time) {
            this.successe_time = successe_time;
        }
    }

    /**
     * One result entry with a name, content and day. As with the other list beans, result_day is
     * not parsed, and the t_id is not checked against tdata.
     */
    public static class RdataBean {
        private String result_id;
        private String t_id;
        private String result_name;
        private String result_content;
        private String result_day;

        public String getResult_id() {
            return result_id;
        }

        public void setResult_id(String result_id) {
            this.result_id = result_id;
        }

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getResult_name() {
            return result_name;
        }

        public void setResult_name(String result_name) {
            this.result_name = result_name;
        }

        public String getResult_content() {
            return result_content;
        }

        public void setResult_content(String result_content) {
            this.result_content = result_content;
        }

        public String getResult_day() {
            return result_day;
        }

        public void setResult_day(String result_day) {
            this.result_day = result_day;
        }
    }

    /**
     * A course summary with fifteen fields, all Strings, including prices, lengths and click
     * counts. A caller computing a course cost must parse first: "120" and "10" become 120.0 and
     * 10.0 with Double.parseDouble, giving 1200.0, while joining the Strings would give "12010".
     */
    public static class ClistBean {
        private String c_id;
        private String t_id;
        private String course_image;
        private String course_name;
        private String hour_price;
        private String discount_remark;
        private String course_other;
        private String course_index;
        private String course_form;
        private String hour_length;
        private String target_user;
        private String course_idea;
        /**
         * The click counters are kept as text. Incrementing one means parsing it, adding one and
         * writing the result back through the setter. The bean itself does no synchronization.
         */
        private String phone_click_count;
        private String buy_click_count;
        private String hour_count;

        public String getC_id() {
            return c_id;
        }

        public void setC_id(String c_id) {
            this.c_id = c_id;
        }

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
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
     * Has the same four-field shape as TeacherPhotoInfo.VlistBean but is a distinct class. A
     * VdataBean cannot be passed where a VlistBean is expected without copying each field across.
     */
    public static class VdataBean {
        private String video_id;
        private String t_id;
        private String video_url;
        private String video_index;

        public String getVideo_id() {
            return video_id;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getVideo_index() {
            return video_index;
        }

        public void setVideo_index(String video_index) {
            this.video_index = video_index;
        }
    }
}
