/*
 * One sticker entry whose resId is fixed, while count and loaded may change later.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * A sticker in the grid: its drawable, how often it is picked, and whether it is loaded.
 */
public class StickerItem2 {
    public final int resId;
    public int count;
    public boolean loaded;

    public StickerItem2(int resId) {
        this.resId = resId;
    }
}
