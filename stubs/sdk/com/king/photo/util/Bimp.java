// Stand-in for the small com.king.photo picker library: holds the photos picked so far, for the screens that use them.
package com.king.photo.util;

import java.util.ArrayList;

public class Bimp {

    /** The most photos one may pick. */
    public static final int max = 4;

    /** The photos picked, in order. */
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
