/*
 * Holds fixed values for one frame, set once by the constructor: two resource ids for drawing it,
 * one for its strip thumbnail, and the mask's offset.
 */
package com.bramerel.collage.musically.grid.framelibrary;

/**
 * One frame: the overlay drawn over the photo, the mask whose size the photo fills, the mask's
 * position in overlay pixels, and the picture shown for it in the frame strip.
 */
public class FrameSpec {
    public final float maskX;
    public final float maskY;
    public final int frameResId;
    public final int maskResId;
    public final int thumbResId;

    public FrameSpec(float maskX, float maskY, int frameResId, int maskResId, int thumbResId) {
        this.maskX = maskX;
        this.maskY = maskY;
        this.frameResId = frameResId;
        this.maskResId = maskResId;
        this.thumbResId = thumbResId;
    }
}
