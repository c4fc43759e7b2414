/*
 * Derives decode and output picture sizes; computeMaxSize reads only the screen, while
 * computeOutputSize relies on the free heap figure that update last measured.
 */
package com.bramerel.collage.musically.grid.collage;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size limits for decoding and saving pictures, from the screen and the free heap.
 */
public class CollageUtils {

    /** Free heap in bytes as last measured by update. */
    static long freeMemory = Runtime.getRuntime().maxMemory();

    /** Measures the free heap again, after bitmaps were loaded or released. */
    public static void update(Context context) {
        Runtime runtime = Runtime.getRuntime();
        freeMemory = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /**
     * The longer side each of count photos may be decoded at: the screen's longer side, at least
     * minSize, shared by the photos' areas.
     */
    public static int computeMaxSize(Context context, int count, float minSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float size = Math.max(minSize, Math.max(metrics.widthPixels, metrics.heightPixels));
        // Dividing by the square root of count keeps the total area: on a 1080 by 1920 screen,
        // four photos get 960 each. A count below 1 counts as 1.
        return (int) (size / Math.sqrt(Math.max(1, count)));
    }

    /**
     * The longer side of a saved picture: maxSize, or less when a square of that side (4 bytes a
     * pixel) would take more than a quarter of the free heap.
     */
    public static int computeOutputSize(Context context, int maxSize) {
        // A side s needs 4·s² bytes, and keeping that under a quarter of the free heap gives s ≤
        // √(free/16): 64 MiB free allows 2048. Before any update, the whole maximum heap counts as
        // free.
        int limit = (int) Math.sqrt(freeMemory / 4 / 4);
        return Math.min(maxSize, limit);
    }
}
