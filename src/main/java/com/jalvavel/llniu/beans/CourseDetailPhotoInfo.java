/*
 * Holds two lists for a course: idata with one image url per item, and vdata with a video url and
 * its preview image per item.
 */
package com.jalvavel.llniu.beans;

import java.util.List;

/**
 * 课程的全部图片和视频
 */
public class CourseDetailPhotoInfo {

    /**
     * Each getter returns its list as stored, which is null when the data lacked it.
     */
    private List<IdataBean> idata;
    private List<VdataBean> vdata;

    public List<IdataBean> getIdata() {
        return idata;
    }

    public List<VdataBean> getVdata() {
        return vdata;
    }

    public static class IdataBean {
        private String image_url;

        public String getImage_url() {
            return image_url;
        }
    }

    public static class VdataBean {
        private String video_url;
        private String video_image;

        public String getVideo_url() {
            return video_url;
        }

        public String getVideo_image() {
            return video_image;
        }
    }
}
