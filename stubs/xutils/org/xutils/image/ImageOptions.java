/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载选项, 由 Builder 构建.
 */
public class ImageOptions {

    /**
     * Holds decode and placeholder settings filled in by Builder. Unlike xUtils3, the autoRotate
     * and useMemCache flags are dropped, so images are never rotated by EXIF and are always
     * memory-cached.
     */
    int width;
    int height;
    boolean crop;
    boolean circular;
    Bitmap.Config config;
    ImageView.ScaleType imageScaleType;
    ImageView.ScaleType placeholderScaleType;
    int loadingDrawableId;
    int failureDrawableId;

    ImageOptions() {
    }

    /** 内存缓存的键里区分解码结果的部分. */
    String cacheKey() {
        return width + "x" + height + (crop ? "c" : "") + (circular ? "o" : "") + (config == null ? "" : config.name());
    }

    public static class Builder {

        private final ImageOptions options = new ImageOptions();

        /** 目标尺寸 (像素): 解码后缩小到其内 (crop 时居中裁成这个尺寸). */
        public Builder setSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public Builder setCrop(boolean crop) {
            options.crop = crop;
            return this;
        }

        public Builder setCircular(boolean circular) {
            options.circular = circular;
            return this;
        }

        /** 不读 EXIF 方向, 不做旋转. */
        public Builder setAutoRotate(boolean autoRotate) {
            return this;
        }

        /** 内存缓存总是开着 (调用处都设为 true). */
        public Builder setUseMemCache(boolean useMemCache) {
            return this;
        }

        public Builder setConfig(Bitmap.Config config) {
            options.config = config;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType imageScaleType) {
            options.imageScaleType = imageScaleType;
            return this;
        }

        public Builder setPlaceholderScaleType(ImageView.ScaleType placeholderScaleType) {
            options.placeholderScaleType = placeholderScaleType;
            return this;
        }

        public Builder setLoadingDrawableId(int loadingDrawableId) {
            options.loadingDrawableId = loadingDrawableId;
            return this;
        }

        public Builder setFailureDrawableId(int failureDrawableId) {
            options.failureDrawableId = failureDrawableId;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
