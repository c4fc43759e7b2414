/*
 * Lists sticker drawables by category: row i holds the stickers of the drawer's category i, two
 * each across eleven rows. A new category needs its row at the same position as its drawer entry,
 * or every later row shifts to the wrong category.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import collage.sunset.photo.frames.R;

/**
 * The stickers of each category, one row per category in the drawer's order.
 */
public class StickerPresets {
    public static final int[][] groups = {
            {R.drawable.sticker_01_1, R.drawable.sticker_01_2},
            {R.drawable.sticker_02_1, R.drawable.sticker_02_2},
            {R.drawable.sticker_03_1, R.drawable.sticker_03_2},
            {R.drawable.sticker_04_1, R.drawable.sticker_04_2},
            {R.drawable.sticker_05_1, R.drawable.sticker_05_2},
            {R.drawable.sticker_06_1, R.drawable.sticker_06_2},
            {R.drawable.sticker_07_1, R.drawable.sticker_07_2},
            {R.drawable.sticker_08_1, R.drawable.sticker_08_2},
            {R.drawable.sticker_09_1, R.drawable.sticker_09_2},
            {R.drawable.sticker_10_1, R.drawable.sticker_10_2},
            {R.drawable.sticker_11_1, R.drawable.sticker_11_2},
    };
}
