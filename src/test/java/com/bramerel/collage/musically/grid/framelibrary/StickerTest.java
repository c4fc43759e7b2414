/*
 * Robolectric tests that drive FrameActivity through its sticker gallery: each test opens an
 * editor on a generated 300 by 240 picture through Start, opens the gallery, and picks stickers by
 * clicking a drawer row and then a grid cell. The helpers need a fixed order: openGallery before
 * any pick, and a click on sticker_gallery_ok before stickerContainer holds the picked
 * StickerViews. Checks map points through each sticker's matrix to find where it stands on screen.
 * They compare screenshot and saved pixels with the centre pixel of the sticker resource, and read
 * the limit message from the latest AlertDialog shadow.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.Start;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerPresets;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    /**
     * Set by each test from Start.openEditor and reassigned after a recreate, so the helpers
     * always act on the current activity.
     */
    FrameActivity editor;

    void openGallery() {
        editor.findViewById(R.id.button_pip_sticker).performClick();
        // idleFor moves the main looper's clock forward one second, so posts delayed by up to that
        // long also run before the drawer is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Start.finishTasks();
    }

    /** Taps category (0 to 10) in the drawer, then the sticker at position in the grid. */
    void pick(int category, int position) {
        ListView drawer = (ListView) editor.findViewById(R.id.sticker_nav_drawer);
        // The drawer holds one row ahead of the 11 categories (12 rows in all), so category c is
        // row c + 1; for example, category 0 clicks row 1. getChildAt only reaches rows that are
        // laid out.
        drawer.performItemClick(drawer.getChildAt(category + 1), category + 1, 0);
        Start.finishTasks();
        GridView grid = (GridView) editor.findViewById(R.id.gridView);
        // The grid click passes the position as both position and id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Start.idle();
    }

    /**
     * The reference colour a placed sticker should show; integer halves pick pixel (50, 40) of a
     * 100 by 80 image.
     */
    int centreColour(int resId) {
        Bitmap sticker = BitmapFactory.decodeResource(editor.getResources(), resId);
        return sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
    }

    @Test
    public void pickedStickersGoOnThePhotoFollowItAndAreSaved() throws Exception {
        editor = Start.openEditor(Start.picture(300, 240, Color.GREEN));
        openGallery();
        ListView drawer = (ListView) editor.findViewById(R.id.sticker_nav_drawer);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // 12 rows: the 11 categories that pick can reach, plus the leading row.
        assertEquals(12, drawer.getCount());
        // Row 4 (category 3) shows its new badge, while row 1 (category 0) hides its badge as
        // INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, drawer.getChildAt(4).findViewById(R.id.nav_list_new_badge).getVisibility());
        assertEquals(View.INVISIBLE, drawer.getChildAt(1).findViewById(R.id.nav_list_new_badge).getVisibility());
        // Positions 0 and 1 of category 0 are the stickers that the colour checks below take from
        // StickerPresets.groups[0][0] and groups[0][1].
        pick(0, 0);
        pick(0, 1);
        editor.findViewById(R.id.sticker_gallery_ok).performClick();
        Start.idle();

        // OK puts one StickerView per pick into stickerContainer, in pick order. It only hides the
        // gallery fragment: the fragment is still found by its tag, or isVisible would throw.
        assertEquals(2, editor.stickerContainer.getChildCount());
        assertFalse(editor.getSupportFragmentManager().findFragmentByTag("sticker_gallery").isVisible());
        StickerView first = (StickerView) editor.stickerContainer.getChildAt(0);
        StickerView second = (StickerView) editor.stickerContainer.getChildAt(1);
        // The point (xPos + 8, 0) in the first sticker's coordinates, and the second sticker's
        // origin, are mapped to screen through their matrices; the screenshot must show the first
        // resource's centre colour exactly at the first point.
        float[] firstAt = {first.getStickerData().xPos + 8, 0};
        float[] secondAt = {0, 0};
        first.getStickerData().getMatrix().mapPoints(firstAt);
        second.getStickerData().getMatrix().mapPoints(secondAt);
        assertEquals(centreColour(StickerPresets.groups[0][0]), Start.screenshot(editor).getPixel((int) firstAt[0], (int) firstAt[1]));

        // Touched once, the stickers keep their place on the photo when it moves.
        Start.touch(editor, MotionEvent.ACTION_DOWN, secondAt[0], secondAt[1]);
        Start.touch(editor, MotionEvent.ACTION_UP, secondAt[0], secondAt[1]);
        // A single down and up at the second sticker's origin selects it.
        assertTrue(second.isSelected());
        // A drag that starts 5 px right of and 50 px below the corner of touchBounds and moves by
        // (12, 6) must carry the selected sticker's origin by the same (12, 6), within 0.01 px.
        float x = editor.editorView.touchBounds.left + 5;
        float y = editor.editorView.touchBounds.top + 50;
        Start.touch(editor, MotionEvent.ACTION_DOWN, x, y);
        Start.touch(editor, MotionEvent.ACTION_MOVE, x + 12, y + 6);
        Start.touch(editor, MotionEvent.ACTION_UP, x + 12, y + 6);
        float[] movedTo = {0, 0};
        second.getStickerData().getMatrix().mapPoints(movedTo);
        assertEquals(secondAt[0] + 12, movedTo[0], 0.01f);
        assertEquals(secondAt[1] + 6, movedTo[1], 0.01f);

        // The saved file holds each sticker where it stands on screen.
        assertClose(centreColour(StickerPresets.groups[0][1]), new SavedPicture(editor).pixelAt(movedTo[0], movedTo[1]));
    }

    /**
     * Passes when each of red, green and blue differs by less than 12 and ignores alpha; for
     * example, 200 against 211 passes and 200 against 212 fails.
     */
    static void assertClose(int expected, int actual) {
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    @Test
    public void aThirteenthPickShowsTheLimit() throws Exception {
        editor = Start.openEditor(Start.picture(300, 240, Color.GREEN));
        openGallery();
        // Six categories with two picks each make 12 stickers and no dialog; the 13th pick, from
        // category 6, must raise the dialog showing sticker_choose_limit formatted with 12.
        for (int category = 0; category < 6; category++) {
            pick(category, 0);
            pick(category, 1);
        }
        // Null here proves that no dialog came up during the first 12 picks, so the dialog checked
        // next belongs to the 13th.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        pick(6, 0);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(String.format(editor.getString(R.string.sticker_choose_limit), 12),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aRecreatedEditorKeepsItsOpenGalleryWorking() throws Exception {
        editor = Start.openEditor(Start.picture(300, 240, Color.GREEN));
        openGallery();
        // recreate() gives a new activity instance, so editor is reassigned. The gallery opened
        // before the recreate must still take a pick and OK without openGallery being called
        // again.
        editor = Start.editorController.recreate().get();
        Start.finishTasks();
        pick(2, 1);
        editor.findViewById(R.id.sticker_gallery_ok).performClick();
        Start.idle();
        assertEquals(1, editor.stickerContainer.getChildCount());
    }
}
