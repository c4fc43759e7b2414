/*
 * Shared helpers: one decodes an image file to a bounded size in two steps to keep memory low, the
 * other shows an interstitial ad that has finished loading while the activity is still open.
 */
package com.bramerel.collage.musically.grid.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;

public class ImageUtils {

    /**
     * Decodes the file with its longer side at most maxSize (no limit when maxSize is 0 or less):
     * sampled by a power of two first, then scaled down the rest of the way. Returns null when the
     * file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Only the bounds were read here, and a file the decoder cannot parse reports no positive
        // size, so it ends as null before any pixels are decoded.
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles only while halving once more would still leave the longer side at or above
        // maxSize: 3000 px with maxSize 1000 stops at 2 (1500 px), because 4 would give 750.
        while (maxSize > 0 && longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        // Finishes the reduction exactly: the 1500 × 1125 result above gets scale 1000 / 1500,
        // giving 1000 × 750, while an exact power-of-two fit gets scale 1 and is returned
        // unchanged.
        float scale = maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max keeps a very thin image at least one pixel wide, and the sampled bitmap is
        // recycled only once the scaled copy exists.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        bitmap.recycle();
        return scaled;
    }

    /**
     * Shows the interstitial once it has loaded, unless the activity is closing; tag names the
     * place that asked, for the log.
     */
    public static void showInterstitial(InterstitialAd interstitialAd, Activity activity, String tag) {
        if (interstitialAd != null && interstitialAd.isLoaded() && !activity.isFinishing()) {
            Log.i(tag, "showing interstitial");
            interstitialAd.show();
        }
    }
}
