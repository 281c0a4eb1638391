package sync;

import bus.RxBusProvider;

import valneria.config.event.LifeCycleEvent;

/**
 * Asks the running screens to sync with the cloud again, e.g. right after a login: the START
 * event makes the home screen refresh and run its cloud sync (points, VIP state, badges, feeds).
 */
public final class SyncManager {

    private SyncManager() {
    }

    public static void sync() {
        try {
            RxBusProvider.get().post(LifeCycleEvent.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
