// Stand-in for play-services-basement's com.google.android.gms.common.images.Size (Play services
// are not rebuilt here).
package com.google.android.gms.common.images;

/**
 * Equality is by identity; the library's Size compares dimensions.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
