package com.lib.valneria;

/**
 * Ids of the data-binding variables (the data-binding plugin generates this class). The bindings
 * pass these numbers to notifyPropertyChanged: 2 is dark and 4 is title.
 */
public class BR {
    public static final int _all = 0;

    public static final int badgeHelper = 1;

    public static final int dark = 2;

    public static final int clickListener = 3;

    public static final int title = 4;
}
