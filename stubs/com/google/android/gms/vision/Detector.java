// Stand-in for play-services-vision's Detector (Play services are not rebuilt here): detects the
// items of a frame and hands them to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        // Always true in this stub; the real detector reports false until its native parts are
        // available.
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        synchronized (this) {
            if (processor != null) {
                processor.receiveDetections(new Detections<T>(items, frame.getMetadata(), isOperational()));
            }
        }
    }

    public void release() {
        synchronized (this) {
            if (processor != null) {
                processor.release();
                processor = null;
            }
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;
        private final Frame.Metadata metadata;
        private final boolean operational;

        public Detections(SparseArray<T> items, Frame.Metadata metadata, boolean operational) {
            this.items = items;
            this.metadata = metadata;
            this.operational = operational;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }

        public Frame.Metadata getFrameMetadata() {
            return metadata;
        }

        public boolean detectorIsOperational() {
            return operational;
        }
    }
}
