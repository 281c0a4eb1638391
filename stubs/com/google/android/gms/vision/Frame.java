// Stand-in for play-services-vision's Frame (Play services are not rebuilt here): one camera image
// as NV21 (or grey) bytes, whose first width*height bytes are the luminance.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
    private ByteBuffer data;
    private final Metadata metadata = new Metadata();

    public ByteBuffer getGrayscaleImageData() {
        return data;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class Metadata {
        private int width;
        private int height;
        private int format;
        private int id;
        private long timestampMillis;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFormat() {
            return format;
        }

        public int getId() {
            return id;
        }

        public long getTimestampMillis() {
            return timestampMillis;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.data = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            frame.metadata.format = format;
            return this;
        }

        public Builder setId(int id) {
            frame.metadata.id = id;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            frame.metadata.timestampMillis = timestampMillis;
            return this;
        }

        /**
         * Returns the frame even when no image data was set, where the real builder throws
         * IllegalStateException.
         */
        public Frame build() {
            return frame;
        }
    }
}
