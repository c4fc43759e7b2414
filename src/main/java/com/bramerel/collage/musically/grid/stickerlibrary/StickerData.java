/*
 * Adds a bitmap offset to the shared decoration data, which StickerView uses to draw its bitmap
 * and to bound it.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import com.bramerel.collage.musically.grid.canvas.DecorateData;

/**
 * Where a sticker stands: its matrix, and where its bitmap's corner lies before the matrix.
 */
public class StickerData extends DecorateData {
    public float xPos;
    public float yPos;
}
