/*
 * Drives the whole frame editor under Robolectric, opened before each test on a 300 by 240 green
 * photo. The tests cover the frame strip, one- and two-finger gestures on the photo, the layout
 * tools, fades, blur, photo replacement, saving and sharing, the exit dialog and the back key.
 * Frame points are placed on screen through thumbMatrix and photo points through imageMatrix, then
 * compared with a screenshot. Clicks are followed by Start.idle and saves by Start.finishTasks, so
 * posted and background work has run before results are read.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.Start;
import com.bramerel.collage.musically.grid.collage.SaveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    FrameActivity editor;

    @Before
    public void open() throws Exception {
        editor = Start.openEditor(Start.picture(300, 240, Color.GREEN));
    }

    int shownAt(float[] point) {
        return Start.screenshot(editor).getPixel((int) point[0], (int) point[1]);
    }

    float[] windowCentre() {
        // Cloned so the point stays fixed even if the editor later writes into the array it
        // returned.
        return editor.editorView.getFrameCenter().clone();
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        Start.idle();
    }

    /** Drags the seek bar's thumb to its left end, as a finger would. */
    void seekToStart(int id) {
        SeekBar bar = (SeekBar) editor.findViewById(id);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        // The press starts at the bar's middle and the move carries it to one pixel inside the
        // left end, where it is released.
        Start.touch(editor, MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() / 2f, y);
        Start.touch(editor, MotionEvent.ACTION_MOVE, at[0] + 1, y);
        Start.touch(editor, MotionEvent.ACTION_UP, at[0] + 1, y);
    }

    File save() {
        click(R.id.button_save_pip_image);
        Start.finishTasks();
        // The save screen is started for a result, and the written file's path travels in its
        // imagePath extra.
        return new File(shadowOf(editor).getNextStartedActivityForResult().intent.getStringExtra("imagePath"));
    }

    @Test
    public void frameStripShowsEveryFrameAndATapShowsItsFrame() {
        ViewGroup row = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.pip_recyler)).getChildAt(0);
        // Every frame, index 0 to 58, has its own child in the single row.
        assertEquals(59, row.getChildCount());
        row.getChildAt(3).performClick();
        Start.idle();
        assertEquals(3, editor.frameIndex);
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_sunset_photo_frames_03);
        // A point 5 px in from the frame's left edge at mid-height lies on the drawn frame. Mapped
        // through thumbMatrix, it must show that same frame pixel on screen.
        float[] ring = {5, frame.getHeight() / 2f};
        editor.thumbMatrix.mapPoints(ring);
        assertEquals(frame.getPixel(5, frame.getHeight() / 2), shownAt(ring));
        // The tapped entry is marked by a red_main background.
        assertEquals(editor.getColor(R.color.red_main), ((android.graphics.drawable.ColorDrawable) row.getChildAt(3).getBackground()).getColor());

        row.getChildAt(0).performClick();
        Start.idle();
        assertEquals(0, editor.frameIndex);
        // Frame 0 draws no frame, so the screen centre shows the green photo.
        assertEquals(Color.GREEN, shownAt(new float[]{editor.screenWidth / 2f, editor.screenHeight / 2f}));
    }

    @Test
    public void fingersMovePinchAndTwistThePhoto() {
        float[] centre = windowCentre();
        Matrix before = new Matrix(editor.imageMatrix);
        Start.touch(editor, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        Start.touch(editor, MotionEvent.ACTION_MOVE, centre[0] + 20, centre[1] + 10);
        Start.touch(editor, MotionEvent.ACTION_UP, centre[0] + 20, centre[1] + 10);
        float[] moved = new float[9];
        float[] was = new float[9];
        editor.imageMatrix.getValues(moved);
        before.getValues(was);
        // A one-finger drag of (20, 10) must add exactly that to the photo's translation.
        assertEquals(was[Matrix.MTRANS_X] + 20, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(was[Matrix.MTRANS_Y] + 10, moved[Matrix.MTRANS_Y], 0.01f);

        // A pinch spreading the fingers scales the photo up about the frame's centre.
        float[] photoPoint = photoPointAt(centre);
        float y = centre[1];
        // The first finger stays put, since its own movement would drag the photo as well.
        Start.touch(editor, MotionEvent.ACTION_DOWN, 20, y);
        // The second finger goes down 180 px from the first and then moves out in 11 steps of 10
        // px, ending 290 px apart, a spread of about 1.61 times.
        Start.touch(editor, Start.second(MotionEvent.ACTION_POINTER_DOWN), 20, y, 200, y);
        for (int step = 1; step <= 11; step++) {
            Start.touch(editor, MotionEvent.ACTION_MOVE, 20, y, 200 + 10 * step, y);
        }
        Start.touch(editor, Start.second(MotionEvent.ACTION_POINTER_UP), 20, y, 310, y);
        Start.touch(editor, MotionEvent.ACTION_UP, 20, y);
        editor.imageMatrix.getValues(moved);
        // Scale is read as the length of the matrix's first column, which stays correct whatever
        // rotation the matrix holds.
        assertTrue(Math.hypot(moved[Matrix.MSCALE_X], moved[Matrix.MSKEW_Y]) > 1.15 * Math.hypot(was[Matrix.MSCALE_X], was[Matrix.MSKEW_Y]));
        float[] stillThere = photoPointAt(centre);
        // The photo point under the frame centre must stay there within half a pixel, so the zoom
        // pivots on the frame centre and not on the fingers' midpoint at x 165.
        assertEquals(photoPoint[0], stillThere[0], 0.5f);
        assertEquals(photoPoint[1], stillThere[1], 0.5f);

        // A twist of 30 degrees clockwise turns it with the fingers; one near -90 snaps to -90.
        twist(centre, 30);
        // A clockwise turn on screen reads as a negative rotation, so 30 degrees gives about -30.
        assertEquals(-30, editor.editorView.getMatrixRotation(editor.imageMatrix), 1);
        twist(centre, 58);
        // The second twist brings the total to -88, and it must land exactly on -90.
        assertEquals(-90, editor.editorView.getMatrixRotation(editor.imageMatrix), 0);
    }

    float[] photoPointAt(float[] screen) {
        // Maps a screen point back into photo pixels through the inverse of imageMatrix.
        Matrix inverse = new Matrix();
        editor.imageMatrix.invert(inverse);
        float[] point = screen.clone();
        inverse.mapPoints(point);
        return point;
    }

    /** Two fingers 100 px apart about the point turn clockwise by degrees, in small steps. */
    void twist(float[] centre, int degrees) {
        float[] xy = new float[4];
        // The fingers sit 50 px either side of the centre, on a line at angle a. Since y grows
        // downward, a larger a turns them clockwise. Their spacing and midpoint never change, so
        // the gesture carries no zoom or drag.
        for (int step = 0; step <= degrees; step += 2) {
            double a = Math.toRadians(Math.min(step, degrees));
            xy[0] = (float) (centre[0] - 50 * Math.cos(a));
            xy[1] = (float) (centre[1] - 50 * Math.sin(a));
            xy[2] = (float) (centre[0] + 50 * Math.cos(a));
            xy[3] = (float) (centre[1] + 50 * Math.sin(a));
            if (step == 0) {
                Start.touch(editor, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
                Start.touch(editor, Start.second(MotionEvent.ACTION_POINTER_DOWN), xy);
            } else {
                Start.touch(editor, MotionEvent.ACTION_MOVE, xy);
            }
        }
        Start.touch(editor, MotionEvent.ACTION_MOVE, xy);
        Start.touch(editor, Start.second(MotionEvent.ACTION_POINTER_UP), xy);
        Start.touch(editor, MotionEvent.ACTION_UP, xy[0], xy[1]);
    }

    @Test
    public void toolsRotateFlipAndReset() {
        click(R.id.button_pip_layout);
        assertEquals(1, editor.panelFlipper.getDisplayedChild());
        click(R.id.nocrop_center);
        float[] initial = new float[9];
        editor.imageMatrix.getValues(initial);
        // One right turn reads as -90.
        click(R.id.button_straighten_rotate_right);
        assertEquals(-90, editor.editorView.getMatrixRotation(editor.imageMatrix), 0);
        click(R.id.button_straighten_rotate_left);
        click(R.id.button_straighten_rotate_left);
        // Two left turns from -90 give -90 + 90 + 90 = 90.
        assertEquals(90, editor.editorView.getMatrixRotation(editor.imageMatrix), 0);
        click(R.id.button_straighten_flip_horizontal);
        click(R.id.button_straighten_flip_vertical);
        // Flipping both ways amounts to a half turn, so 90 becomes -90.
        assertEquals(-90, editor.editorView.getMatrixRotation(editor.imageMatrix), 0);
        click(R.id.nocrop_center);
        float[] reset = new float[9];
        editor.imageMatrix.getValues(reset);
        for (int i = 0; i < 9; i++) {
            // The reset must restore every matrix entry, undoing turns and flips alike.
            assertEquals(initial[i], reset[i], 0.001f);
        }
    }

    @Test
    public void fadingTheFrameAndPhotoSavesAPng() {
        // With nothing faded, the save is written as a .jpg.
        assertTrue(save().getName().endsWith(".jpg"));
        click(R.id.button_pip_blender);
        // The border point is found on the overlay before the fades, then checked once both are at
        // zero.
        float[] ring = {5, editor.overlayBitmap.getHeight() / 2f};
        editor.thumbMatrix.mapPoints(ring);
        seekToStart(R.id.skb_pip_foreground);
        seekToStart(R.id.skb_pip_background);
        assertEquals(0, editor.editorView.framePaint.getAlpha());
        assertEquals(0, editor.editorView.backgroundPaint.getAlpha());
        // With both alphas at zero, the frame border and the photo window both show only the dark
        // grey behind them.
        assertEquals(Color.parseColor("#FF303030"), shownAt(ring));
        assertEquals(Color.parseColor("#FF303030"), shownAt(windowCentre()));
        // After the fades, the same save is expected to end in .png.
        assertTrue(save().getName().endsWith(".png"));
    }

    @Test
    public void blurBarBlursThePhoto() throws Exception {
        Bitmap stripes = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
        stripes.eraseColor(Color.RED);
        // Red on the left half and blue from column 150, so blur must mix colours across that
        // boundary.
        for (int x = 150; x < 300; x++) {
            for (int y = 0; y < 240; y++) {
                stripes.setPixel(x, y, Color.BLUE);
            }
        }
        editor = Start.openEditor(Start.save(stripes));
        click(R.id.button_pip_blur);
        SeekBar bar = (SeekBar) editor.findViewById(R.id.pip_blur_seek_bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        Start.touch(editor, MotionEvent.ACTION_DOWN, at[0] + bar.getWidth() / 2f, y);
        Start.touch(editor, MotionEvent.ACTION_UP, at[0] + bar.getWidth() / 2f, y);
        // The level shown in the bar's label must match the editor view's blurLevel.
        int level = Integer.parseInt(((TextView) editor.findViewById(R.id.pip_blur_text_view)).getText().toString());
        assertTrue(level > 0);
        assertEquals(level, editor.editorView.blurLevel);
        int edge = editor.croppedBitmap.getPixel(150, 100);
        // Column 150 is the first blue column; once blurred, it must have taken in red from its
        // left.
        assertTrue(Color.red(edge) > 20 && Color.blue(edge) > 20);

        // The same level again keeps the blurred picture it has.
        Bitmap blurred = editor.croppedBitmap;
        editor.editorView.setBlurLevel(level);
        // Setting the level it already has must keep the very same bitmap object.
        assertSame(blurred, editor.croppedBitmap);
    }

    @Test
    public void replacingSwapsThePhotoOrPutsABlurredSquareBehindTheFrame() throws Exception {
        click(R.id.button_pip_replace);
        // Item 0 replaces the photo itself, so the window then shows blue.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Start.answerPicker(editor, Start.picture(200, 300, Color.BLUE));
        assertEquals(Color.BLUE, shownAt(windowCentre()));

        click(R.id.button_pip_replace);
        // Item 1 keeps the photo and puts the new picture behind the frame as a square
        // scaledBitmap. That square is a separate object from originalBitmap, which must still be
        // usable.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Start.answerPicker(editor, Start.picture(400, 200, Color.YELLOW));
        assertEquals(editor.scaledBitmap.getWidth(), editor.scaledBitmap.getHeight());
        assertFalse(editor.originalBitmap.isRecycled());
        assertNotSame(editor.originalBitmap, editor.scaledBitmap);
        // Right of the overlay, inside the background square, the yellow background shows.
        float[] right = {editor.overlayBitmap.getWidth() + 5, 50};
        editor.thumbMatrix.mapPoints(right);
        // Only the mapped y is kept; x is replaced by a point 5 px past screenWidth minus the
        // view's offsetX.
        right[0] = editor.screenWidth - editor.editorView.offsetX + 5;
        assertEquals(Color.YELLOW, shownAt(right));
        assertEquals(Color.BLUE, shownAt(windowCentre()));
    }

    @Test
    public void aNewPhotoOfAnotherShapeTurnsAndCropsAsItself() throws Exception {
        click(R.id.button_pip_replace);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Start.answerPicker(editor, Start.picture(200, 300, Color.BLUE));
        click(R.id.button_pip_layout);
        float[] centre = {100, 150};
        // (100, 150) is the centre of the new 200 by 300 photo. A quarter turn must leave it
        // within half a pixel of where it was, so turns pivot on the new photo's own size.
        editor.imageMatrix.mapPoints(centre);
        click(R.id.button_straighten_rotate_right);
        float[] turned = {100, 150};
        editor.imageMatrix.mapPoints(turned);
        assertEquals(centre[0], turned[0], 0.5f);
        assertEquals(centre[1], turned[1], 0.5f);

        click(R.id.button_pip_crop);
        click(R.id.button2);
        click(R.id.button_apply_action);
        // The square crop takes the shorter side, a 200 square from 200 by 300.
        assertEquals(200, editor.originalBitmap.getWidth());
        assertEquals(200, editor.originalBitmap.getHeight());
    }

    @Test
    public void savingWritesTheFileAndTheSaveScreenShowsAndSharesIt() {
        click(R.id.button_save_pip_image);
        Start.finishTasks();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SaveActivity.class.getName(), request.getComponent().getClassName());
        File saved = new File(request.getStringExtra("imagePath"));
        // Saved pictures go into a folder named PhotoFrames.
        assertTrue(saved.getParent().endsWith("PhotoFrames"));
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        int centre = file.getPixel(file.getWidth() / 2, file.getHeight() / 2);
        // The save is decoded from a lossy file, so the green centre is checked against loose
        // limits rather than an exact colour.
        assertTrue(Color.green(centre) > 240 && Color.red(centre) < 16);

        // The save screen is built from the very intent the editor sent, so it reads the same path
        // and message extras.
        SaveActivity saveScreen = Robolectric.buildActivity(SaveActivity.class, request).setup().get();
        Start.finishTasks();
        ImageView shown = (ImageView) saveScreen.findViewById(R.id.save_image_view);
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The shown picture only has to keep the file's shape, width over height within 0.01.
        assertEquals(file.getWidth() / (float) file.getHeight(), picture.getWidth() / (float) picture.getHeight(), 0.01f);
        saveScreen.findViewById(R.id.save_share_button).performClick();
        // The started intent wraps the send in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(saveScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(request.getStringExtra("twitter_message"), share.getStringExtra(Intent.EXTRA_TEXT));

        // Back in the editor the interstitial shows, unless ads were bought off.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
        // A returned result logs once under FRAME_ACT while ads are on.
        assertEquals(1, ShadowLog.getLogsForTag("FRAME_ACT").size());
        editor.getSharedPreferences("ad_preferences", 0).edit().putBoolean("ad_free", true).commit();
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
        // With ad_free set, a second result must add no log.
        assertEquals(1, ShadowLog.getLogsForTag("FRAME_ACT").size());
    }

    AlertDialog exitDialog() {
        click(R.id.button_cancel_pip_image);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.save_image_lib_save_image_message), shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void exitDialogSavesAndExitsExitsOrStays() throws Exception {
        exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.idle();
        assertFalse(editor.isFinishing());

        // Where the folder can't be made, nothing is said saved and the editor stays.
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "PhotoFrames");
        // A plain file named PhotoFrames blocks the folder from being made.
        assertTrue(folder.createNewFile());
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.finishTasks();
        assertEquals(editor.getString(R.string.save_image_lib_save_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(folder.delete());

        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.finishTasks();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image saved in"));
        // A successful save leaves exactly one file in the folder and closes the editor.
        assertEquals(1, folder.list().length);
        assertTrue(editor.isFinishing());

        editor = Start.openEditor(new File(folder, folder.list()[0]));
        // The neutral button exits without saving, so the folder still holds only the one file.
        exitDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Start.idle();
        assertTrue(editor.isFinishing());
        assertEquals(1, folder.list().length);
    }

    @Test
    public void backClosesWhatIsOpenThenAsksToExit() {
        click(R.id.button_pip_crop);
        editor.onBackPressed();
        Start.idle();
        assertEquals(null, editor.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        click(R.id.button_pip_layout);
        editor.onBackPressed();
        // Back first closes the layout panel, returning the flipper to child 4, and does not yet
        // ask to exit.
        assertEquals(4, editor.panelFlipper.getDisplayedChild());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        editor.onBackPressed();
        assertEquals(editor.getString(R.string.save_image_lib_save_image_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void showFrameClampsTheIndexAndZeroShowsThePlainPhoto() {
        editor.new FrameSelectListener().onFrameSelected(100, false);
        // With 59 frames, an index of 100 clamps to the last one, 58, and -3 clamps to 0.
        assertEquals(58, editor.frameIndex);
        editor.new FrameSelectListener().onFrameSelected(-3, false);
        assertEquals(0, editor.frameIndex);
        float[] photoCentre = {editor.originalBitmap.getWidth() / 2f, editor.originalBitmap.getHeight() / 2f};
        editor.imageMatrix.mapPoints(photoCentre);
        // With frame 0, the photo's centre lands on the middle of the screen's width.
        assertEquals(editor.screenWidth / 2f, photoCentre[0], 1);
    }
}
