/*
 * Two-callback contract, notified when playback shows and when it closes.
 */
package ads.core2;

public interface PlaybackListener {

    void onShow();

    void onClose();

}
