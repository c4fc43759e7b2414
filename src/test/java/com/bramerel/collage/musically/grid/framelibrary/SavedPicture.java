/*
 * Construction presses save, runs background tasks and decodes the file named in the save screen's
 * imagePath extra. pixelAt then scales screen points into that file.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.Start;

import static org.robolectric.Shadows.shadowOf;

/** The picture the editor's save button writes, and what it holds where a screen point lands. */
class SavedPicture {
    final FrameActivity editor;
    final Bitmap file;
    final float scale;

    SavedPicture(FrameActivity editor) {
        this.editor = editor;
        editor.findViewById(R.id.button_save_pip_image).performClick();
        Start.finishTasks();
        file = BitmapFactory.decodeFile(shadowOf(editor).getNextStartedActivityForResult().intent.getStringExtra("imagePath"));
        float[] fit = new float[9];
        editor.thumbMatrix.getValues(fit);
        // File pixels per screen pixel: the file's width over the overlay's drawn width, which is
        // the overlay width times thumbMatrix's x scale. A 1000 px overlay drawn at 0.5 and saved
        // 1000 wide gives 2.
        scale = file.getWidth() / (editor.overlayBitmap.getWidth() * fit[Matrix.MSCALE_X]);
    }

    int pixelAt(float x, float y) {
        // Screen points are taken relative to the editor view's offsets before scaling; with a
        // scale of 2, offsetX + 100 lands on file x 200.
        return file.getPixel((int) ((x - editor.editorView.offsetX) * scale), (int) ((y - editor.editorView.offsetY) * scale));
    }
}
