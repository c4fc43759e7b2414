/*
 * Static hooks for the frame feature: finds the frame button in an activity, names FrameActivity
 * as the class to launch for frames, and returns null for both the sticker list and the grid
 * matrix.
 */
package com.bramerel.collage.musically.grid.frame;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import collage.sunset.photo.frames.R;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;

public class FrameUtils {
    public static View findFrameButton(Activity context) {
        return context.findViewById(R.id.btn_frame);
    }

    public static StickerItem[] getStickers(Context context) {
        return null;
    }

    public static int[][] getGridMatrix() {
        return null;
    }

    public static Class getFrameActivity() {
        return FrameActivity.class;
    }
}
