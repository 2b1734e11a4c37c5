/*
 * Wraps a response made of a result string and a msg block describing one activity. The msg block
 * holds the activity name, the two notify URL strings alipayNotifyurl and weixinNotifyurl, and a
 * list of ticket types. Callers read result and msg separately. Nothing here ties a particular
 * result value to msg being present, so msg can be null whatever result holds.
 */
package com.jalvavel.llniu.beans;

import java.util.List;

public class TicketInfo {

    private MsgBean msg;
    /**
     * Kept as a String with no parsing here. Its possible values are not defined in this class.
     */
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * A static nested class, so it can be created without an enclosing TicketInfo instance.
     */
    public static class MsgBean {
        private String activityName;
        private String alipayNotifyurl;
        private String weixinNotifyurl;
        /**
         * Null until setTicket is called. getTicket returns the same list object that was set, not
         * a copy.
         */
        private List<TicketBean> ticket;

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public String getAlipayNotifyurl() {
            return alipayNotifyurl;
        }

        public void setAlipayNotifyurl(String alipayNotifyurl) {
            this.alipayNotifyurl = alipayNotifyurl;
        }

        public String getWeixinNotifyurl() {
            return weixinNotifyurl;
        }

        public void setWeixinNotifyurl(String weixinNotifyurl) {
            this.weixinNotifyurl = weixinNotifyurl;
        }

        public List<TicketBean> getTicket() {
            return ticket;
        }

        public void setTicket(List<TicketBean> ticket) {
            this.ticket = ticket;
        }

        /**
         * One ticket type, tied to its activity through activity_key. Nothing here checks that
         * activity_key is the same across every entry in the list.
         */
        public static class TicketBean {
            private String ticket_key;
            private String activity_key;
            private String ticket_name;
            /**
             * ticket_count and selled_count are Strings, so a remaining count needs parsing first:
             * "100" and "37" give 63 after Integer.parseInt. No code here stops selled_count from
             * exceeding ticket_count.
             */
            private String ticket_count;
            private String selled_count;
            /**
             * The price is text as well. It must be parsed, for example with Double.parseDouble or
             * new BigDecimal, before any arithmetic.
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
    }
}
