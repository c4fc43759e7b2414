package com.bramerel.collage.musically.grid.squareartlibrary;

import android.graphics.Bitmap;
import android.support.v4.a.k;
import android.view.View;

/**
 * The effect panel.
 */
public class SquareArtFragment extends k {

    public interface Listener {
        void onClose();

        void onBitmapReady(Bitmap bitmap, SquareArtState state);
    }

    Listener listener;

    public void setBitmap(Bitmap bitmap, SquareArtState state) {
        // TODO(effects)
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void myClickHandler(View view) {
        // TODO(effects)
    }

    public boolean onBackPressed() {
        // TODO(effects)
        return false;
    }
}
