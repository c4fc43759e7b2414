package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * The tilt-shift preview.
 */
public class TiltView extends View {
    public final Controller controller;

    public TiltView(Context context, Bitmap source, Bitmap mask, int width, int height, TiltSettings settings) {
        super(context);
        controller = new Controller(settings);
    }

    public static class Controller {
        public TiltSettings settings;

        Controller(TiltSettings settings) {
            this.settings = settings;
        }

        public void setMode(TiltSettings.TiltMode mode) {
            // TODO(tilt)
        }
    }
}
