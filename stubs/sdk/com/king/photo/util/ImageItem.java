// Stand-in for the small com.king.photo picker library: one picked photo, a file path whose bitmap is loaded
// (scaled down) on first use.
package com.king.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageItem {

    /** Longest side of a loaded bitmap, in pixels. */
    private static final int SIDE = 800;

    private String imagePath;
    private Bitmap bitmap;

    public ImageItem() {
    }

    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        bitmap = null;
    }

    /** The photo's bitmap, or null when the file cannot be read. */
    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
