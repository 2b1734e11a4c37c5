/*
 * Groups a teacher's media into two lists, images in ilist and videos in vlist. Each element is a
 * small bean keyed by its own id and the owning t_id. The getters return the stored lists
 * themselves, and both lists start as null until set.
 */
package com.jalvavel.llniu.beans;

import java.util.List;

public class TeacherPhotoInfo {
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
     * An image entry with both a full pic_url and a mini_pic_url. Nothing here derives one from
     * the other, so each must be set separately, and either may be null.
     */
    public static class IlistBean {
        private String pic_id;
        private String t_id;
        private String pic_url;
        /**
         * pic_index is text. As Strings, "10" sorts before "2", so a numeric order needs the index
         * parsed first.
         */
        private String pic_index;
        /**
         * Only this image bean has a mini_pic_url. TeacherDetailInfo.PdataBean has the other four
         * fields but not this one.
         */
        private String mini_pic_url;

        public String getMini_pic_url() {
            return mini_pic_url;
        }

        public void setMini_pic_url(String mini_pic_url) {
            this.mini_pic_url = mini_pic_url;
        }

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
     * A video entry. It has the same fields as TeacherDetailInfo.VdataBean but is a separate type,
     * so converting between them means copying each field.
     */
    public static class VlistBean {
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
