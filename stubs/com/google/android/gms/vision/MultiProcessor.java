// Stand-in for play-services-vision's MultiProcessor (Play services are not rebuilt here): one
// tracker per detected item id, made by the factory when the id first shows; an id missing from a
// frame is reported missing, then done.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiProcessor<T> implements Detector.Processor<T> {

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    private final Factory<T> factory;
    private final Map<Integer, Tracker<T>> trackers = new HashMap<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public synchronized void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            seen.add(id);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(item);
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            tracker.onUpdate(detections, item);
        }
        for (Integer id : new ArrayList<>(trackers.keySet())) {
            // An id absent from a single frame is dropped at once here; the real MultiProcessor
            // waits out its gap of frames (setMaxGapFrames) before onDone.
            if (!seen.contains(id)) {
                Tracker<T> tracker = trackers.remove(id);
                tracker.onMissing(detections);
                tracker.onDone();
            }
        }
    }

    @Override
    public synchronized void release() {
        for (Tracker<T> tracker : trackers.values()) {
            tracker.onDone();
        }
        trackers.clear();
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<T>(factory);
        }
    }
}
