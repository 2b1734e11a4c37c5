/*
 * Holds the custom payload of a push message: type, title, content, a push time and an opt object
 * with the ids and url that belong to the message. Strings in opt stay null when a message does
 * not carry them.
 */
package com.jalvavel.llniu.beans;

/**
 * 推送消息的自定义内容
 */
public class MessageBean {

    private String msg_type;
    private String title;
    private String content;
    /**
     * A long, so an absent value reads as 0; its unit is not fixed by this class.
     */
    private long push_time;
    private OptBean opt;

    public String getMsg_type() {
        return msg_type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getPush_time() {
        return push_time;
    }

    public OptBean getOpt() {
        return opt;
    }

    public static class OptBean {
        private String url;
        private String activity_key;
        private String t_id;
        private String ask_id;
        /**
         * The only int in opt, so a missing value reads as 0 rather than null.
         */
        private int is_me;
        private String course_name;
        private String record_id;
        private String u_id;
        private String news_id;

        public String getUrl() {
            return url;
        }

        public String getActivity_key() {
            return activity_key;
        }

        public String getT_id() {
            return t_id;
        }

        public String getAsk_id() {
            return ask_id;
        }

        public int getIs_me() {
            return is_me;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getRecord_id() {
            return record_id;
        }

        public String getU_id() {
            return u_id;
        }

        public String getNews_id() {
            return news_id;
        }
    }
}
