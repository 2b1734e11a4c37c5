/*
 * Holds two lists, one of IlistBean entries and one of VlistBean entries, each entry made of four
 * String values including t_id and an index string. The outer class only stores and returns the
 * list references, so each list stays null until set, and edits made through a returned list show
 * up in this object.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;
import java.util.List;

public class PhotoInfo implements Serializable{


    /**
     * ilist and vlist are independent: nothing links their lengths or orders, so an entry in one
     * has no matching position in the other.
     */
    private List<IlistBean> ilist;
    private List<VlistBean> vlist;

    public List<IlistBean> getIlist() {
        return ilist;
    }

    public void setIlist(List<IlistBean> ilist) {
        this.ilist = ilist;
    }

    public List<VlistBean> getVlist() {
        return vlist;
    }

    public void setVlist(List<VlistBean> vlist) {
        this.vlist = vlist;
    }

    /**
     * Both nested classes are static and Serializable, so the lists can be serialized without an
     * outer instance. The index fields are text, so sorting them as strings puts "10" before "9".
     */
    public static class VlistBean implements Serializable {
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

    public static class IlistBean implements Serializable {
        private String pic_id;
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
}
