package net.renvifen.hamiapps.sdk.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import common.Logger;
import common.MiscUtility;

import config.AdConfig;

/**
 * Text view sized as a banner. An unconstrained width takes the full screen width. Unless the
 * height is fixed, the height is one eighth of the width.
 */
public class AdTextView extends TextView {

    public static final String TAG = AdTextView.class.getSimpleName();

    public Context context;

    public AdTextView(Context context) {
        super(context);
        this.context = context;
    }

    public AdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AdTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (AdConfig.DEBUG) {
            Logger.logDebug(TAG, "onDraw()");
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures through the superclass first, then replaces that result with
        // setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (AdConfig.DEBUG) {
            Logger.logDebug(TAG, "onMeasure()");
        }

        // The screen width caps the width only when the height isn't EXACTLY. With an EXACTLY
        // height, a given width can exceed the screen.
        int screenWidth = MiscUtility.getDisplayWidth2(context); // The device screen width in pixels

        if (AdConfig.DEBUG) {
            Logger.logDebug(TAG, "screenWidth=" + screenWidth);
        }

        // sizeWidth/Height: size in pixels
        int sizeWidth, sizeHeight;
        // modeWidth/Height: UNSPECIFIED, EXACTLY or AT_MOST
        int modeWidth, modeHeight;

        // The width requirements for this view
        sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        // The height requirements for this view
        sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        if (AdConfig.DEBUG) {
            switch (modeWidth) {
                case MeasureSpec.EXACTLY:
                    Logger.logDebug(TAG, "wMode=EXACTLY, width=" + sizeWidth);
                    break;
                case MeasureSpec.AT_MOST:
                    Logger.logDebug(TAG, "wMode=AT_MOST, width=" + sizeWidth);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    Logger.logDebug(TAG, "wMode=UNSPECIFIED, width=" + sizeWidth);
                    break;
            }

            switch (modeHeight) {
                case MeasureSpec.EXACTLY:
                    Logger.logDebug(TAG, "hMode=EXACTLY, height=" + sizeHeight);
                    break;
                case MeasureSpec.AT_MOST:
                    Logger.logDebug(TAG, "hMode=AT_MOST, height=" + sizeHeight);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    Logger.logDebug(TAG, "hMode=UNSPECIFIED, height=" + sizeHeight);
                    break;
            }
        }

        int measuredWidth, measuredheight;

        // An UNSPECIFIED width falls back to the screen width.
        if (modeWidth == MeasureSpec.AT_MOST || modeWidth == MeasureSpec.EXACTLY) {
            measuredWidth = sizeWidth; // Must be within the size bound
        } else {
            measuredWidth = screenWidth;
        }

        if (modeHeight == MeasureSpec.EXACTLY) {
            measuredheight = sizeHeight; // Must be within the size bound
        } else {
            // Width is capped to the screen; under AT_MOST the height may shrink to an eighth of it
            if (measuredWidth > screenWidth) {
                measuredWidth = screenWidth;
            }
            // For example, a width of 1080 gives 135. Under AT_MOST 100 the height becomes 100.
            // Under UNSPECIFIED the height stays one eighth of the width.
            measuredheight = (int) Math.floor(measuredWidth / 8.0);
            if (modeHeight == MeasureSpec.AT_MOST && measuredheight > sizeHeight) {
                measuredheight = sizeHeight;
            }
        }

        if (AdConfig.DEBUG) {
            Logger.logDebug(TAG, "measuredWidth=" + measuredWidth);
            Logger.logDebug(TAG, "measuredheight=" + measuredheight);
        }

        setMeasuredDimension(measuredWidth, measuredheight);
    }

}
