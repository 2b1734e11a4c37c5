/*
 * Holds an event's detail data: a need_ticket value held as text, an int state, a list of ticket
 * beans and a list of share beans. The outer class and both nested classes implement Serializable.
 * The whole object graph can therefore be written by Java serialization, as long as the list
 * objects assigned are serializable too. Each nested bean carries its own activity_key, and
 * nothing here checks that these keys agree.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 线下活动详情
 */
public class EventDetailsInfo implements Serializable {

    private String need_ticket;
    /**
     * state is a primitive int, so an object whose setter was never called reports 0 rather than
     * null. A caller cannot tell an unset state from an actual 0.
     */
    private int state;
    /**
     * listTic and shareInfo default to null, and their getters return the stored list itself.
     * Callers must therefore null-check, and any change to a returned list alters this object.
     */
    private List<ListTicBean> listTic;
    private List<ShareInfoBean> shareInfo;

    public String getNeed_ticket() {
        return need_ticket;
    }

    public void setNeed_ticket(String need_ticket) {
        this.need_ticket = need_ticket;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<ListTicBean> getListTic() {
        return listTic;
    }

    public void setListTic(List<ListTicBean> listTic) {
        this.listTic = listTic;
    }

    public List<ShareInfoBean> getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(List<ShareInfoBean> shareInfo) {
        this.shareInfo = shareInfo;
    }

    public static class ListTicBean implements Serializable {

        private String ticket_key;
        private String activity_key;
        private String ticket_name;
        /**
         * ticket_count and selled_count are strings, so their difference needs both parsed first;
         * for example, "100" and "30" give 70. A non-numeric value makes Integer.parseInt throw
         * NumberFormatException.
         */
        private String ticket_count;
        private String selled_count;
        /**
         * ticket_price is text. Float.parseFloat("19.9") gives an approximation, while new
         * BigDecimal("19.9") keeps the exact digits.
         */
        private String ticket_price;
        private String ticket_code;

        public String getTicket_key() {
            return ticket_key;
        }

        public void setTicket_key(String ticket_key) {
            this.ticket_key = ticket_key;
        }

        public String getActivity_key() {
            return activity_key;
        }

        public void setActivity_key(String activity_key) {
            this.activity_key = activity_key;
        }

        public String getTicket_name() {
            return ticket_name;
        }

        public void setTicket_name(String ticket_name) {
            this.ticket_name = ticket_name;
        }

        public String getTicket_count() {
            return ticket_count;
        }

        public void setTicket_count(String ticket_count) {
            this.ticket_count = ticket_count;
        }

        public String getSelled_count() {
            return selled_count;
        }

        public void setSelled_count(String selled_count) {
            this.selled_count = selled_count;
        }

        public String getTicket_price() {
            return ticket_price;
        }

        public void setTicket_price(String ticket_price) {
            this.ticket_price = ticket_price;
        }

        public String getTicket_code() {
            return ticket_code;
        }

        public void setTicket_code(String ticket_code) {
            this.ticket_code = ticket_code;
        }
    }

    public static class ShareInfoBean implements Serializable {
        private String activity_key;
        private String share_title;
        private String share_content;
        private String share_image;
        private String share_url;
        /**
         * shared_count is held as text, so any increment has to parse the value and write the new
         * text back.
         */
        private String shared_count;

        public String getActivity_key() {
            return activity_key;
        }

        public void setActivity_key(String activity_key) {
            this.activity_key = activity_key;
        }

        public String getShare_title() {
            return share_title;
        }

        public void setShare_title(String share_title) {
            this.share_title = share_title;
        }

        public String getShare_content() {
            return share_content;
        }

        public void setShare_content(String share_content) {
            this.share_content = share_content;
        }

        public String getShare_image() {
            return share_image;
        }

        public void setShare_image(String share_image) {
            this.share_image = share_image;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getShared_count() {
            return shared_count;
        }

        public void setShared_count(String shared_count) {
            this.shared_count = shared_count;
        }
    }
}
