// Stand-in for com.andrognito.patternlockview.utils.PatternLockUtils (library not served).
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternLockUtils {

    private PatternLockUtils() {
    }

    /** Each dot becomes its index row * dotCount + column, written one after another ("0124"). */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            sb.append(dot.getRow() * patternLockView.getDotCount() + dot.getColumn());
        }
        return sb.toString();
    }
}
