/*
 * Keeps a decoration's live screen matrix, which gestures change in place, and on request a second
 * matrix that ties it to the photo's current matrix.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * Where a decoration stands: its matrix on screen, and its place relative to the photo.
 */
public class DecorateData {
    final CanvasMatrix matrix = new CanvasMatrix();
    CanvasMatrix savedMatrix;

    public CanvasMatrix getMatrix() {
        return matrix;
    }

    /** The matrix relative to the photo recorded by setImageMatrix, or null before the first. */
    public CanvasMatrix getSavedMatrix() {
        return savedMatrix;
    }

    /**
     * Records the photo's matrix: the decoration's matrix followed by the photo's inverse, so that
     * following it by the photo's later matrix puts the decoration back on the moved photo.
     */
    public void setImageMatrix(Matrix imageMatrix) {
        Matrix inverse = new Matrix();
        if (imageMatrix.invert(inverse)) {
            // A copy, so gestures leave the snapshot alone; a photo matrix with no inverse keeps
            // the old snapshot. A decoration shifted 100 px over a photo at 50 gives a 50 px
            // snapshot; with the photo later at 80, the decoration lands at 130.
            savedMatrix = new CanvasMatrix(matrix);
            savedMatrix.postConcat(inverse);
        }
    }
}
