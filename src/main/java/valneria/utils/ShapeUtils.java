package valneria.utils;

import android.graphics.drawable.GradientDrawable;

public class ShapeUtils {
    /**
     * 創建圓角形drawable
     * @param fillColor 填充顏色
     * @param borderColor 邊框顏色
     * @param cornerRadius 圓角半徑
     * @return GradientDrawable對象
     */
    public static GradientDrawable createRoundedDrawable(int fillColor, int borderColor, float cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        // The stroke width is a fixed 5 pixels. cornerRadius is also in pixels, not dp.
        shape.setStroke(5, borderColor);
        shape.setCornerRadius(cornerRadius);
        return shape;
    }
}
