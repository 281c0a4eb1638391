// Stand-in for play-services-vision's Barcode (Play services are not rebuilt here).
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int EAN_13 = 32;
    public static final int QR_CODE = 256;
    public static final int TEXT = 7;

    public int format;
    /**
     * Always TEXT here; the real detector sets the parsed type, such as URL.
     */
    public int valueFormat = TEXT;
    public String rawValue;
    public String displayValue;
    public Point[] cornerPoints = new Point[0];

    public Rect getBoundingBox() {
        if (cornerPoints.length == 0) {
            return new Rect();
        }
        Rect box = new Rect(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[0].x, cornerPoints[0].y);
        for (Point p : cornerPoints) {
            box.union(p.x, p.y);
        }
        return box;
    }
}
