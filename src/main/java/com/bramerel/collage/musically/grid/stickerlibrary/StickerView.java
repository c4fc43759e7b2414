/*
 * Pairs one sticker bitmap with one StickerData object. getData and getStickerData return that
 * same object, so moving it through either one changes where the bitmap is drawn and where its
 * bounds lie.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bramerel.collage.musically.grid.canvas.DecorateData;
import com.bramerel.collage.musically.grid.canvas.DecorateView;

/**
 * A sticker over the photo: its bitmap centred on the matrix's origin.
 */
public class StickerView extends DecorateView {
    public final Bitmap stickerBitmap;
    public final Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final StickerData data = new StickerData();

    public StickerView(Context context, Bitmap bitmap) {
        super(context);
        stickerBitmap = bitmap;
        // A 200 × 100 bitmap gets the offset (-100, -50), which puts its centre on the matrix
        // origin.
        data.xPos = -bitmap.getWidth() / 2.0f;
        data.yPos = -bitmap.getHeight() / 2.0f;
    }

    public StickerData getStickerData() {
        return data;
    }

    @Override
    public DecorateData getData() {
        return data;
    }

    @Override
    protected void getContentBounds(RectF out) {
        // The bounds use the same offset as drawContent, so they match the drawn bitmap before any
        // matrix is applied.
        out.set(data.xPos, data.yPos, data.xPos + stickerBitmap.getWidth(), data.yPos + stickerBitmap.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(stickerBitmap, data.xPos, data.yPos, stickerPaint);
    }
}
