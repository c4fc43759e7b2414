/*
 * A Matrix for placing decorations; the second constructor starts from another matrix's values,
 * which DecorateData uses to snapshot one.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * The matrix that places a decoration on the screen.
 */
public class CanvasMatrix extends Matrix {

    public CanvasMatrix() {
    }

    public CanvasMatrix(Matrix src) {
        super(src);
    }
}
