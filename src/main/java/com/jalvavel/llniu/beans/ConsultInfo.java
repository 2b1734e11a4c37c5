/*
 * Holds a news response with two lists, news_list and top_list, each returned as stored by its
 * getter and null when the data had no such list.
 */
package com.jalvavel.llniu.beans;

import java.util.List;

/**
 * 资讯
 */
public class ConsultInfo {

    private List<NewsListBean> news_list;
    private List<TopListBean> top_list;

    public List<NewsListBean> getNews_list() {
        return news_list;
    }

    public List<TopListBean> getTop_list() {
        return top_list;
    }

    /**
     * Every value stays a string, so the caller parses news_time and news_type. TopListBean
     * inherits all these fields, so its getNews_time returns null when no time is present.
     */
    public static class NewsListBean {
        private String news_id;
        private String news_title;
        private String news_image;
        private String news_url;
        private String news_type;
        private String news_time;

        public String getNews_id() {
            return news_id;
        }

        public String getNews_title() {
            return news_title;
        }

        public String getNews_image() {
            return news_image;
        }

        public String getNews_url() {
            return news_url;
        }

        public String getNews_type() {
            return news_type;
        }

        public String getNews_time() {
            return news_time;
        }
    }

    /**
     * 轮播：字段同列表项（没有 news_time）
     */
    public static class TopListBean extends NewsListBean {
    }
}
