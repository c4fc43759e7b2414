/*
 * Checks how the editor opens. A picked photo must show inside frame 1, with both a border pixel
 * and the window centre matching. A file that cannot be decoded must bring up the loading error
 * message and close the editor.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.content.Intent;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void pickedPhotoOpensInsideFrameOne() throws Exception {
        FrameActivity editor = Start.openEditor(Start.picture(300, 240, Color.GREEN));
        Bitmap shot = Start.screenshot(editor);
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_sunset_photo_frames_01);

        float[] ring = {5, frame.getHeight() / 2f};
        float[] window = {frame.getWidth() / 2f, frame.getHeight() / 2f};
        // thumbMatrix maps frame bitmap pixels to the screen, so the frame's own border pixel and
        // the green window can be looked for where they are drawn.
        editor.thumbMatrix.mapPoints(ring);
        editor.thumbMatrix.mapPoints(window);
        assertEquals(frame.getPixel(5, frame.getHeight() / 2), shot.getPixel((int) ring[0], (int) ring[1]));
        assertEquals(Color.GREEN, shot.getPixel((int) window[0], (int) window[1]));
    }

    @Test
    public void undecodablePhotoSaysSoAndCloses() throws Exception {
        File file = File.createTempFile("broken", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture".getBytes());
        }
        // The extras the editor opens with, pointing at a file of plain text bytes that cannot
        // decode as a picture.
        Intent intent = new Intent().putExtra("selectedImagePath", file.getPath()).putExtra("MAX_SIZE", 600);
        FrameActivity editor = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        assertEquals(editor.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
        // The editor must finish itself rather than stay open with no photo.
        assertTrue(editor.isFinishing());
    }
}
