/*
 * Resizes a bitmap by one factor on both axes with filtering, rounding each side; 100 pixels at
 * factor 0.45 become 45.
 */
package app.render;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the renderer.
 */
public final class BitmapScaler {
    /**
     * Returns the bitmap scaled by factor, at least one pixel each way.
     */
    public static Bitmap scale(Bitmap bitmap, float factor) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
