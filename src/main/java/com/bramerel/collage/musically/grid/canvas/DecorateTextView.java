/*
 * Gives DecorateView a text's content: the text laid out at the screen's width, used both for
 * drawing and for the box behind hits and the selection border.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.StaticLayout;

/**
 * A text over the photo, drawn by TextController.drawText as the saved picture draws it.
 */
public class DecorateTextView extends DecorateView {
    private final TextData data;

    public DecorateTextView(Context context, TextData data) {
        super(context);
        this.data = data;
    }

    public TextData getTextData() {
        return data;
    }

    @Override
    public DecorateData getData() {
        return data;
    }

    int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void getContentBounds(RectF out) {
        StaticLayout layout = data.layout(screenWidth());
        // The box is as wide as the widest line, not the layout width, so it hugs the text: lines
        // of 120 and 200 px give 200.
        float width = 0;
        for (int line = 0; line < layout.getLineCount(); line++) {
            width = Math.max(width, layout.getLineWidth(line));
        }
        out.set(0, 0, width, layout.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        TextController.drawText(canvas, data, screenWidth());
    }
}
