/*
 * Drives the launcher through Start.openEditor with the file named by -Dpicture, then saves a PNG
 * of the editor's window under target in the working folder.
 */
package com.bramerel.collage.musically.grid;

import android.graphics.Bitmap;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Starts the program from the launcher, answers its picker
 * with the picture named by -Dpicture and writes what the frame editor shows to
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Screenshot {

    @Test
    public void start() throws Exception {
        // Without -Dpicture the property is null, and new File then throws NullPointerException.
        FrameActivity editor = Start.openEditor(new File(System.getProperty("picture")));
        // The target folder must already exist, because FileOutputStream does not create missing
        // folders.
        File out = new File(System.getProperty("user.dir"), "target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            Start.screenshot(editor).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot written to " + out);
    }
}
