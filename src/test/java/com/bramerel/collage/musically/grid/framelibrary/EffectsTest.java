/*
 * Opens the effects panel, picks the filter tagged 34 from its list of 50 and applies it with OK.
 * The result must show both in croppedBitmap and on screen. On reopening, the panel must still
 * mark that choice, and closing it must leave the photo unchanged.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /**
     * Tag of the filter view whose result is the weighted grey checked below.
     */
    static final int BW = 34;

    @Test
    public void aFilterFromThePanelChangesThePhotoAsItsCurvesSay() throws Exception {
        int photo = Color.rgb(100, 150, 200);
        FrameActivity editor = Start.openEditor(Start.picture(300, 240, photo));
        editor.findViewById(R.id.button_pip_adj).performClick();
        Start.idle();
        assertTrue(editor.squareArtFragment.isVisible());
        ViewGroup filters = (ViewGroup) editor.findViewById(R.id.square_art_filters);
        assertEquals(50, filters.getChildCount());
        View bw = filters.findViewWithTag(BW);
        bw.performClick();
        editor.findViewById(R.id.square_art_ok).performClick();
        Start.idle();

        assertFalse(editor.squareArtFragment.isVisible());
        // For (100, 150, 200) the grey is 29.9 + 88.05 + 22.8 = 140.75, which rounds to 141 in all
        // three channels.
        int grey = Math.round(0.299f * 100 + 0.587f * 150 + 0.114f * 200);
        assertEquals(Color.rgb(grey, grey, grey), editor.croppedBitmap.getPixel(10, 10));
        float[] centre = editor.editorView.getFrameCenter().clone();
        assertEquals(Color.rgb(grey, grey, grey), Start.screenshot(editor).getPixel((int) centre[0], (int) centre[1]));

        // Reopened, the panel shows the same choice; close leaves the photo as it is.
        editor.findViewById(R.id.button_pip_adj).performClick();
        Start.idle();
        // The applied filter's entry is marked with a red_main background.
        assertEquals(editor.getColor(R.color.red_main), ((android.graphics.drawable.ColorDrawable) filters.findViewWithTag(BW).getBackground()).getColor());
        editor.findViewById(R.id.square_art_close).performClick();
        Start.idle();
        assertFalse(editor.squareArtFragment.isVisible());
        assertEquals(Color.rgb(grey, grey, grey), editor.croppedBitmap.getPixel(10, 10));
    }
}
