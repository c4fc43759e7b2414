package com.bramerel.collage.musically.grid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bramerel.collage.musically.grid.frame.FrameUtils;
import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Runs the program from its start as a user would, and looks at what it shows. */
public class Start {

    /** A PNG of one colour in the cache folder. */
    public static File picture(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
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
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    /** Opens the launcher, taps its frame button, picks the picture and opens the editor it starts. */
    public static FrameActivity openEditor(File picture) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameUtils.findFrameButton(main).performClick();
        answerPicker(main, picture);
        Intent editor = shadowOf(main).getNextStartedActivity();
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, editor).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the activity's window shows. */
    public static Bitmap screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        return shot;
    }
}
