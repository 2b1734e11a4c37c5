/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载选项, 由 Builder 构建.
 */
public class ImageOptions {

    int width;
    int height;
    boolean crop;
    boolean circular;
    boolean autoRotate;
    boolean useMemCache = true;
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

        public Builder() {
        }

        /** 目标尺寸 (像素): 解码时按它缩小. */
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

        /** 保存但不处理 (不读取 EXIF 方向). */
        public Builder setAutoRotate(boolean autoRotate) {
            options.autoRotate = autoRotate;
            return this;
        }

        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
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
            ImageOptions o = new ImageOptions();
            o.width = options.width;
            o.height = options.height;
            o.crop = options.crop;
            o.circular = options.circular;
            o.autoRotate = options.autoRotate;
            o.useMemCache = options.useMemCache;
            o.config = options.config;
            o.imageScaleType = options.imageScaleType;
            o.placeholderScaleType = options.placeholderScaleType;
            o.loadingDrawableId = options.loadingDrawableId;
            o.failureDrawableId = options.failureDrawableId;
            return o;
        }
    }
}
