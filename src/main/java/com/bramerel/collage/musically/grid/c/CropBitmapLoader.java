/*
 * Finds and decodes the picture to crop in two passes over its file: the first reads only its
 * size, the second decodes pixels at a sample size chosen from that size.
 */
package com.bramerel.collage.musically.grid.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Loads the picture to crop from a file when none is handed in, sampled down to fit MAX_SIZE.
 */
public class CropBitmapLoader {
    static final int MAX_SIZE = 1280;

    /** The folder a relative output path is found in. */
    public static File getOutputDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * Decodes outputPath (relative paths inside outputDir) with the power-of-two sample size that
     * fits it in MAX_SIZE; outScale[0] gets how many source pixels one loaded pixel stands for and
     * outSample[0] the sample size. Returns null when there is no path or it cannot be decoded.
     */
    public static Bitmap loadBitmap(String outputPath, File outputDir, int[] outScale, int[] outSample) {
        if (outputPath == null) {
            return null;
        }
        File file = new File(outputPath);
        // A relative path is read inside outputDir, such as the cache folder that getOutputDir
        // gives.
        if (!file.isAbsolute()) {
            file = new File(outputDir, outputPath);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        // Integer division, doubling until the longer side fits: a 4000 by 3000 picture gives
        // 4000, 2000, then 1000, so it loads at sample 4 as about 1000 by 750. When the first pass
        // cannot read the file, its size is -1 and the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        outScale[0] = options.inSampleSize;
        outSample[0] = options.inSampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
