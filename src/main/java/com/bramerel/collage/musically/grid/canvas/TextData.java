/*
 * Holds a text with its colour and size, none of which change, and builds its StaticLayout on
 * demand at whatever width the caller gives.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text over the photo: what it says, its colour and its size in pixels.
 */
public class TextData extends DecorateData {
    public final String text;
    public final int color;
    public final float size;

    public TextData(String text, int color, float size) {
        this.text = text;
        this.color = color;
        this.size = size;
    }

    /** Whether the text was never placed: it is then drawn at the origin. */
    public boolean isMatrixUnset() {
        // A text placed exactly back at the origin with no scale or turn also counts as unset.
        return matrix.isIdentity();
    }

    /** The text laid out in lines no wider than width. */
    StaticLayout layout(int width) {
        // Builds a fresh paint and layout on each call from the final fields.
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
    }
}
