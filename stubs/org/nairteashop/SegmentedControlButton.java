// Stand-in for the SegmentedControlButton widget (org.nairteashop), which no registry serves: one
// segment of a segmented control, a RadioButton in a RadioGroup drawn as a plain labelled tab
// (no round radio mark) whose checked state the background shows.
package org.nairteashop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

public class SegmentedControlButton extends RadioButton {

    public SegmentedControlButton(Context context) {
        this(context, null);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
    }
}
