package callback;

/**
 * The one callback of the cloud jobs (login, backup, restore). onSuccess and onFailure are the
 * outcome; onError is the failure under its other name and onComplete the success, so an
 * implementer overrides only the pair it needs.
 */
public interface BackupCallback {

    default void onSuccess(String message) {
    }

    default void onFailure(String error) {
    }

    default void onError(String error) {
        onFailure(error);
    }

    default void onComplete(Object result) {
        onSuccess(null);
    }
}
