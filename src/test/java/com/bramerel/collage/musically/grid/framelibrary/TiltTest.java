/*
 * Robolectric test of the tilt-shift tool on a checkerboard picture. tiltFromThePanel runs a fixed
 * path: square_art_tilt, a mode button, then the close button (or Back when closeButton is 0),
 * then square_art_ok; it returns the editor's croppedBitmap. Every source pixel is pure black or
 * pure white, so sharp tells untouched pixels from blurred ones. The test applies radial, then a
 * linear tilt cancelled with Back, then linear, opening the adjust panel with button_pip_adj
 * before each run.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.graphics.Bitmap;
import android.graphics.Color;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TiltTest {
    FrameActivity editor;

    void click(int id) {
        editor.findViewById(id).performClick();
        Start.idle();
    }

    /** Black and white squares of 10 px: a sharp pixel is one of the two, a blurred one grey. */
    static Bitmap checkers() {
        Bitmap bitmap = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 240; y++) {
                // The parity of the square indices picks the colour: pixel (25, 14) lies in square
                // (2, 1), whose sum of 3 is odd, so it is white.
                bitmap.setPixel(x, y, (x / 10 + y / 10) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * Exact comparison: any value other than pure black or pure white counts as blurred.
     */
    static boolean sharp(int pixel) {
        return pixel == Color.BLACK || pixel == Color.WHITE;
    }

    Bitmap tiltFromThePanel(int modeButton, int closeButton) {
        click(R.id.square_art_tilt);
        click(modeButton);
        // 0 means "press Back" rather than a button id.
        if (closeButton == 0) {
            editor.onBackPressed();
            Start.idle();
        } else {
            click(closeButton);
        }
        click(R.id.square_art_ok);
        return editor.croppedBitmap;
    }

    @Test
    public void tiltShiftKeepsTheFocusSharpAndBlursTheRest() throws Exception {
        editor = Start.openEditor(Start.save(checkers()));
        click(R.id.button_pip_adj);
        Bitmap radial = tiltFromThePanel(R.id.tilt_button_radial, R.id.tilt_ok);
        // (155, 125) lies inside a square near the middle of the 300 by 240 picture and must stay
        // sharp under radial, while the corner points (5, 5) and (295, 235) must be blurred.
        assertTrue(sharp(radial.getPixel(155, 125)));
        assertTrue(!sharp(radial.getPixel(5, 5)) && !sharp(radial.getPixel(295, 235)));
        float[] centre = editor.editorView.getFrameCenter().clone();
        // The screenshot must also be sharp 2 px right of and below the frame centre.
        assertTrue(sharp(Start.screenshot(editor).getPixel((int) centre[0] + 2, (int) centre[1] + 2)));

        // Back in the tilt-shift view cancels it: the result stays as it was.
        click(R.id.button_pip_adj);
        // After Back, both sampled pixels must equal the radial result, so the linear choice was
        // dropped.
        Bitmap cancelled = tiltFromThePanel(R.id.tilt_button_linear, 0);
        assertEquals(radial.getPixel(5, 5), cancelled.getPixel(5, 5));
        assertEquals(radial.getPixel(5, 125), cancelled.getPixel(5, 125));

        click(R.id.button_pip_adj);
        Bitmap linear = tiltFromThePanel(R.id.tilt_button_linear, R.id.tilt_ok);
        // Linear keeps both ends of a middle row sharp, at (5, 125) and (295, 115), while the
        // top-left and bottom-right corners blur.
        assertTrue(sharp(linear.getPixel(5, 125)) && sharp(linear.getPixel(295, 115)));
        assertTrue(!sharp(linear.getPixel(5, 5)) && !sharp(linear.getPixel(295, 235)));
    }
}
