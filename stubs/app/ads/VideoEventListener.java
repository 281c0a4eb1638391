// Stand-in for the TWM ad SDK's video event listener (not published): the MediaPlayer callbacks
// TwmVideoView hands to its VideoView.
package app.ads;

import android.media.MediaPlayer;

public interface VideoEventListener extends MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
}
