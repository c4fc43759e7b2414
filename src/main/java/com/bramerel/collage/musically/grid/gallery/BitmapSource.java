/*
 * Wraps one file path: getSampleSource says whether a sampled load has a real file to read,
 * loadSampledBitmap hands the path and target size to ImageUtils, and loadBitmap decodes the file
 * at full size.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bramerel.collage.musically.grid.image.ImageUtils;

import java.io.File;

/**
 * A picture stored in a file, loaded whole or sampled down.
 */
public class BitmapSource {
    private final String path;

    public BitmapSource(String path) {
        this.path = path;
    }

    /** The file a sampled load reads, or null when there is no such file. */
    public String getSampleSource() {
        return path != null && new File(path).isFile() ? path : null;
    }

    public Bitmap loadSampledBitmap(int targetSize) {
        return ImageUtils.decodeSampledBitmap(path, targetSize);
    }

    public Bitmap loadBitmap() {
        // BitmapFactory returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }
}
