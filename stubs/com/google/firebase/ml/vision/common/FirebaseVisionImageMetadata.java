// Stand-in for Firebase ML Vision's FirebaseVisionImageMetadata (library not served): size and pixel format of a camera frame.
package com.google.firebase.ml.vision.common;

import android.graphics.ImageFormat;

public class FirebaseVisionImageMetadata {

    /** YUV 4:2:0 with the full-size luminance plane first, as camera preview frames come. */
    public static final int IMAGE_FORMAT_NV21 = ImageFormat.NV21;

    private final int width;
    private final int height;
    private final int format;

    private FirebaseVisionImageMetadata(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public static class Builder {
        private int width;
        private int height;
        private int format = IMAGE_FORMAT_NV21;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Image width and height must be positive");
            }
            if (format != IMAGE_FORMAT_NV21) {
                throw new IllegalArgumentException("Unsupported image format: " + format);
            }
            return new FirebaseVisionImageMetadata(width, height, format);
        }
    }
}
