/*
 * Copies the content a picker returned into a new file in the app's cache folder, records that
 * file's absolute path in imagePath and then tells the callback. Callers set the callback first
 * and pass each picker result to handleResult. Readers of imagePath only ever see a path whose
 * copy finished without an I/O error.
 */
package com.bramerel.collage.musically.grid.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picker's answer into a file the decoders can read: the picked content is copied into the
 * cache folder, imagePath names the copy, and the callback is told.
 */
public class ImagePickHelper {

    public interface Callback {
        void onImageReady();
    }

    /**
     * Stays null until the first successful copy, and each later successful pick replaces it.
     */
    public String imagePath;
    private final Activity activity;
    private Callback callback;

    public ImagePickHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A result without content, or content that cannot be read, leaves imagePath as it was and
     * does not call back.
     */
    public void handleResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return;
        }
        // The millisecond stamp gives each pick its own name, so an earlier copy is not
        // overwritten by the next one.
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // imagePath is assigned only after the copy loop, so a failed read never points it at
            // a partly written file.
            return;
        }
        imagePath = file.getAbsolutePath();
        if (callback != null) {
            callback.onImageReady();
        }
    }
}
