/*
 * Frame that builds one VideoView, plays an ad video from a URL and installs a click listener
 * built from the ad settings stored under a count key. The constructor sets the mode flag before
 * configure, which hides the frame and creates the video view, so every later method relies on
 * videoView being non-null. The context is held weakly and read back by the click listener and the
 * open task.
 */
package app.ads;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

import logging.Logger;

/**
 * Frame holding a VideoView that plays an ad video and opens the ad's link when tapped.
 */
public class TwmVideoView extends FrameLayout {

    /**
     * Read through getContextRef by VideoClickListener and AdOpenTask; get() returns null once the
     * context has been collected.
     */
    public WeakReference contextRef = null;
    public VideoView videoView = null;

    public boolean fullScreen = false;


    public TwmVideoView(Context context) {
        this(context, false);
    }

    public TwmVideoView(Context context, boolean fullScreen) {
        super(context);
        // Must be assigned before configure, because configure and initVideoView branch on it.
        this.fullScreen = fullScreen;
        this.contextRef = new WeakReference(context);
        configure();
    }

    public static WeakReference getContextRef(TwmVideoView view) {
        return view.contextRef;
    }

    public final void configure() {
        if (fullScreen) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
        // Alpha is zero, so the frame is fully transparent and only the video shows.
        setBackgroundColor(0x00000000);
        initVideoView();
    }

    public boolean isPlaying() {
        return this.videoView.isPlaying();
    }

    public void playAd(String url, String clickUrl, String countKey, VideoEventListener mC) {
        this.videoView.setOnCompletionListener(mC);
        this.videoView.setOnPreparedListener(mC);
        this.videoView.setVideoURI(Uri.parse(url));
        // Parameters may be null for an unknown count key; the click listener then ignores taps.
        AdSettings.AdParams adParams = (AdSettings.AdParams) AdSettings.getInstance().get(countKey);
        setOnClickListener(new VideoClickListener(TwmVideoView.this, adParams, clickUrl, countKey));
        // Failures from start are only logged, so playAd returns normally.
        try {
            this.videoView.start();
        } catch (Exception e) {
            Logger.error("TWMVideoView", e.getMessage());
        }
    }

    public void pause() {
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
        }
    }

    public void resume() {
        if (!this.videoView.isPlaying()) {
            this.videoView.start();
        }
    }

    public final void initVideoView() {
        this.videoView
                = new VideoView((Context) this.contextRef.get());
        if (!fullScreen) {
            // -1 is MATCH_PARENT, so the video fills the frame in both directions, centered.
            FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER);
            addView(this.videoView, localLayoutParams);
        } else {
            addView(this.videoView);
        }
    }

    public void setTriListener(VideoEventListener mc) {
        Logger.debug("TWMVideoView", "setTriListener invoked!!");
        this.videoView.setOnPreparedListener(mc);
        this.videoView.setOnCompletionListener(mc);
        this.videoView.setOnErrorListener(mc);
    }

    public void setVideoURI(Uri uri) {
        Logger.debug("TWMVideoView", "setVideoURI(" + uri.getPath() + ") invoked!!");
        this.videoView.setVideoURI(uri);
    }
}
