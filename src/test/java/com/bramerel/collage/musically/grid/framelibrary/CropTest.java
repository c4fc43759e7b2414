/*
 * Drives the editor's crop panel end to end: open it from the crop button, then cancel or apply
 * it, and check both the stored photo and the screen. The square choice, button2, is expected to
 * centre the largest square, so a 300 by 240 photo becomes 240 by 240. Each click is followed by
 * Start.idle so the panel's fragment changes have run before anything is read. The panel is also
 * checked across a recreate of the activity, and after a blur has produced croppedBitmap.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.Start;
import com.bramerel.collage.musically.grid.c.CropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    void click(FrameActivity editor, int id) {
        // Idling after the click lets the fragment add or remove that the click causes finish
        // before the test looks.
        editor.findViewById(id).performClick();
        Start.idle();
    }

    @Test
    public void cropPanelCropsThePhotoToTheChosenBoxOrLeavesIt() throws Exception {
        Bitmap halves = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        // Columns 150 to 299 are filled with zero, which is fully transparent, so after a crop the
        // colour on each side shows where the cut fell.
        halves.setPixels(new int[150 * 240], 0, 150, 150, 0, 150, 240);
        FrameActivity editor = Start.openEditor(Start.save(halves));

        click(editor, R.id.button_pip_crop);
        click(editor, R.id.button_cancel_action);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        assertEquals(300, editor.originalBitmap.getWidth());

        click(editor, R.id.button_pip_crop);
        CropView cropView = (CropView) ((ViewGroup) editor.findViewById(R.id.crop_view_container)).getChildAt(0);
        click(editor, R.id.button2);
        // The square is centred across the width: (300 - 240) / 2 = 30.
        assertEquals(30, cropView.getLeftPos());
        click(editor, R.id.button_apply_action);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        Bitmap cropped = editor.originalBitmap;
        assertEquals(240, cropped.getWidth());
        assertEquals(240, cropped.getHeight());
        // Cropped x 115 is source x 145, still in the red half; cropped x 125 is source x 155, in
        // the transparent half.
        assertEquals(Color.RED, cropped.getPixel(115, 100));
        assertEquals(Color.TRANSPARENT, cropped.getPixel(125, 100));
        float[] centre = editor.editorView.getFrameCenter().clone();
        Bitmap shown = Start.screenshot(editor);
        assertEquals(Color.RED, shown.getPixel((int) centre[0] - 10, (int) centre[1]));
        // Where the cropped photo is transparent, the dark grey behind it shows through on screen.
        assertEquals(Color.parseColor("#FF303030"), shown.getPixel((int) centre[0] + 10, (int) centre[1]));

        click(editor, R.id.button_pip_crop);
        // Reopening the panel must leave the photo object untouched and must not stack a second
        // CropView in the container.
        assertSame(cropped, editor.originalBitmap);
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.crop_view_container)).getChildCount());

        // Turned with the panel open, the editor shows it again over the photo, and it still crops.
        Start.editorController.recreate();
        Start.idle();
        editor = Start.editorController.get();
        Start.screenshot(editor);
        click(editor, R.id.button2);
        click(editor, R.id.button_apply_action);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        // The photo is already a 240 square, so the square crop keeps its width at 240.
        assertEquals(240, editor.originalBitmap.getWidth());
    }

    @Test
    public void cropAfterABlurCropsThePictureShown() throws Exception {
        FrameActivity editor = Start.openEditor(Start.picture(300, 240, Color.RED));
        click(editor, R.id.button_pip_blur);
        SeekBar bar = (SeekBar) editor.findViewById(R.id.pip_blur_seek_bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        Start.touch(editor, MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() / 2f);
        Start.touch(editor, MotionEvent.ACTION_UP, at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() / 2f);
        assertNotNull(editor.croppedBitmap);

        click(editor, R.id.button_pip_crop);
        click(editor, R.id.button2);
        click(editor, R.id.button_apply_action);
        // The crop must act on the blurred picture as well, giving a 240 square there too.
        assertEquals(240, editor.croppedBitmap.getWidth());
        assertEquals(240, editor.croppedBitmap.getHeight());
    }
}
