package com.jalvavel.llniu.beans;

import java.util.List;

/**
 * 课程的全部图片和视频
 */
public class CourseDetailPhotoInfo {

    private List<IdataBean> idata;
    private List<VdataBean> vdata;

    public List<IdataBean> getIdata() {
        return idata;
    }

    public void setIdata(List<IdataBean> idata) {
        this.idata = idata;
    }

    public List<VdataBean> getVdata() {
        return vdata;
    }

    public void setVdata(List<VdataBean> vdata) {
        this.vdata = vdata;
    }

    public static class IdataBean {
        private String image_url;

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }

    public static class VdataBean {
        private String video_url;
        private String video_image;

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
    }
}
