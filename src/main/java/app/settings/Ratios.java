/*
 * Holds one public mutable float, factor, starting at 1.15, which any code can read or change.
 */
package app.settings;

public class Ratios {
    public static float factor = 1.15F;
}
