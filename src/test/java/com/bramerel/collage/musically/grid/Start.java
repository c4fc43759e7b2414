/*
 * Provides the steps tests use to drive the app under Robolectric, with AsyncTask work sent to a
 * paused executor and the main looper paused. Each helper therefore calls idle to run what it
 * queued on the UI thread. finishTasks alternates background runs with looper idles until nothing
 * is left. openEditor must run before finishTasks or touch, because it sets up the executor and
 * the editor they act on.
 */
package com.bramerel.collage.musically.grid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.frame.FrameUtils;
import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Runs the program from its start as a user would, and looks at what it shows. */
public class Start {
    /**
     * Holds AsyncTask work until runAll, so tests choose when background work happens.
     */
    static PausedExecutorService tasks;
    /** The controller of the editor openEditor opened last, to recreate it. */
    public static ActivityController<FrameActivity> editorController;

    /** A PNG of one colour in the cache folder. */
    public static File picture(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return save(bitmap);
    }

    /** The bitmap as a PNG in the cache folder. */
    public static File save(Bitmap bitmap) throws IOException {
        // createTempFile gives each call a unique name in the app's cache folder.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the last picker that activity opened with the picture. */
    public static void answerPicker(Activity activity, File picture) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The result is matched to the pending request through its intent, so it arrives with the
        // request code the activity used.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    /** Opens the launcher, taps its frame button, picks the picture and opens the editor it starts. */
    public static FrameActivity openEditor(File picture) {
        tasks = new PausedExecutorService();
        // Must come before the activity is built, so even the first AsyncTask lands in the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameUtils.findFrameButton(main).performClick();
        answerPicker(main, picture);
        Intent editor = shadowOf(main).getNextStartedActivity();
        // setup runs the editor through create, start and resume with the intent the launcher
        // started.
        editorController = Robolectric.buildActivity(FrameActivity.class, editor).setup();
        idle();
        return editorController.get();
    }

    /** Runs the background tasks started so far, then what they hand back to the UI. */
    public static void finishTasks() {
        // Runs posted UI work first, which may start tasks; after each batch, idle delivers the
        // results and anything they post, until a round runs no task.
        idle();
        while (tasks.runAll() > 0) {
            idle();
        }
    }

    /** Touches the window with one finger per (x, y) pair; action may name a pointer index. */
    public static void touch(Activity activity, int action, float... xy) {
        // Two values per finger: touch(activity, ACTION_MOVE, 10, 20, 30, 40) sends two pointers,
        // at (10, 20) and (30, 40), and an odd last value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Uses no meta or button state, precision 1, device 0 and no flags, and the source marks
        // it as a touchscreen event.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatching from the decor view lets the event reach its target through the normal view
        // routing.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** A second finger's down or up. */
    public static int second(int action) {
        // Puts pointer index 1 into the action: ACTION_POINTER_DOWN (5) becomes 0x105, meaning the
        // second finger went down.
        return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    public static void idle() {
        // Runs everything queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the activity's window shows. */
    public static Bitmap screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        return shot;
    }
}
