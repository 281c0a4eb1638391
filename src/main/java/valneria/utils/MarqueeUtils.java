/*
 * Static helpers that set up a TextView either to scroll overflowing text as a single-line
 * marquee, or to shrink its font to fit, between a lower bound and its current size.
 */
package valneria.utils;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * 工具類，用於處理TextView的跑馬燈效果
 */
public class MarqueeUtils {

    /**
     * 為TextView啟用跑馬燈效果
     * @param textView 要設置的TextView
     */
    public static void enableMarquee(TextView textView) {
        // The marquee scrolls only when the view is single-line and selected; focusability keeps
        // it able to take focus.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSingleLine(true);
        textView.setSelected(true);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
    }

    /**
     * 為TextView設置自動調整文字大小的功能。
     * @param textView 要設置的TextView
     */
    public static void enableAutoSizeText(TextView textView) {
        // Type 1 is the uniform auto-size mode.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, 1);
        // getTextSize is in pixels, and unit 0 is pixels: a 40px text shrinks between 20 and 40 in
        // 2px steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, (int) textView.getTextSize() / 2, (int) textView.getTextSize(), 2, 0);
    }

    /**
     * 為TextView設置自動調整文字大小並應用縮放係數。
     * @param textView 要設置的TextView
     * @param textScale 縮放係數，用於調整文字大小
     */
    public static void enableScaledAutoSizeText(TextView textView, float textScale) {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, 1);
        // With textScale 0.75, a 40px text ranges from 30 to 40. The minimum has to stay below the
        // maximum, so textScale of 1 or more makes this call throw IllegalArgumentException.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, (int) (textView.getTextSize() * textScale), (int) textView.getTextSize(), 2, 0);
    }

}
