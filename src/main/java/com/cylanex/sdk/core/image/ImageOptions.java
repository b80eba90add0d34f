package com.cylanex.sdk.core.image;

import android.widget.ImageView;

/**
 * 图片加载选项
 */
public class ImageOptions {
    private ImageView.ScaleType imageScaleType;
    private int failureDrawableId;
    // GIF 只显示第一帧
    private boolean ignoreGif = true;
    /**
     * Width and height default to 0, meaning no downscaling; both must be positive for the size to
     * apply.
     */
    private int width;
    private int height;

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        /**
         * build returns this one instance without copying, so later builder calls also change
         * options already built.
         */
        private final ImageOptions options = new ImageOptions();

        public Builder setImageScaleType(ImageView.ScaleType type) {
            options.imageScaleType = type;
            return this;
        }

        /**
         * 加载失败时显示的图片
         */
        public Builder setFailureDrawableId(int resId) {
            options.failureDrawableId = resId;
            return this;
        }

        public Builder setIgnoreGif(boolean ignore) {
            options.ignoreGif = ignore;
            return this;
        }

        /**
         * 解码后的最大尺寸（dp）
         */
        public Builder setSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
