/*
 * Shows a tilt-shift preview whose pixels come from the static draw, which SquareArtFragment also
 * calls to produce the final picture, so the preview and the result match. onMeasure fits the
 * source into the largest size allowed by both the constructor limits and the parent, and stores
 * that size in width and height for draw and the touch handling. Touches change the TiltSettings
 * held by controller directly, and every event redraws the view.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * The tilt-shift preview: the picture fitted to the size it is given, sharp inside the focus and
 * blurred outside it, through a soft edge. One finger moves the focus, two fingers resize it.
 */
public class TiltView extends View {
    /** How far past the focus's size the soft edge reaches, as a share of that size. */
    static final float SOFT_EDGE = 0.5f;

    /**
     * Lets callers change the mode and redraw; its settings are the very object passed in, not a
     * copy, so edits show in the caller's object.
     */
    public final Controller controller;
    final Bitmap source;
    final Bitmap blurred;
    final int maxWidth;
    final int maxHeight;
    float width;
    float height;
    private float lastX, lastY, lastDistance;

    public TiltView(Context context, Bitmap source, Bitmap mask, int width, int height, TiltSettings settings) {
        super(context);
        this.source = source;
        this.blurred = mask;
        this.maxWidth = width;
        this.maxHeight = height;
        // A null settings gets a default set, which starts in NONE mode.
        controller = new Controller(settings == null ? new TiltSettings() : settings);
    }

    public class Controller {
        public final TiltSettings settings;

        Controller(TiltSettings settings) {
            this.settings = settings;
        }

        public void setMode(TiltSettings.TiltMode mode) {
            settings.mode = mode;
            invalidate();
        }
    }

    /**
     * Draws source over width × height: sharp inside the focus and, in RADIAL and LINEAR mode,
     * blurred outside it, with a soft edge between. The same routine draws the preview and the
     * result.
     */
    public static void draw(Canvas canvas, Bitmap source, Bitmap blurred, TiltSettings settings, float width, float height) {
        RectF bounds = new RectF(0, 0, width, height);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (settings.mode == TiltSettings.TiltMode.NONE) {
            canvas.drawBitmap(source, null, bounds, paint);
            return;
        }
        // The blurred copy goes at the bottom, and the sharp source goes into a separate layer
        // that the mask then cuts.
        canvas.drawBitmap(blurred, null, bounds, paint);
        int layer = canvas.saveLayer(bounds, null);
        canvas.drawBitmap(source, null, bounds, paint);
        float cx = settings.centerX * width;
        float cy = settings.centerY * height;
        // The focus in pixels: size 0.25 on a 1000 × 600 picture gives 150, with the soft edge
        // reaching 225; Math.max keeps it at least 1 px.
        float size = Math.max(1, settings.size * Math.min(width, height));
        float outer = size * (1 + SOFT_EDGE);
        Shader focus;
        if (settings.mode == TiltSettings.TiltMode.RADIAL) {
            // Opaque out to size, then fading to transparent at outer: with SOFT_EDGE 0.5 the
            // middle stop is 150 / 225, about 0.67.
            focus = new RadialGradient(cx, cy, outer, new int[]{0xFF000000, 0xFF000000, 0},
                    new float[]{0, size / outer, 1}, Shader.TileMode.CLAMP);
        } else {
            // A vertical gradient spanning 2 × outer gives a horizontal band: stops at 1/6 and 5/6
            // of 450 px keep full opacity between cy - 150 and cy + 150 and fade to nothing at cy
            // ± 225, and CLAMP keeps it transparent beyond that.
            focus = new LinearGradient(0, cy - outer, 0, cy + outer, new int[]{0, 0xFF000000, 0xFF000000, 0},
                    new float[]{0, SOFT_EDGE / (2 + 2 * SOFT_EDGE), 1 - SOFT_EDGE / (2 + 2 * SOFT_EDGE), 1}, Shader.TileMode.CLAMP);
            Matrix turn = new Matrix();
            // Turns the band about the focus centre by angle degrees.
            turn.setRotate(settings.angle, cx, cy);
            focus.setLocalMatrix(turn);
        }
        Paint mask = new Paint();
        mask.setShader(focus);
        // DST_IN keeps the sharp layer only where the mask is opaque, so restoring the layer lets
        // the blur show through outside the focus.
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(bounds, mask);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED parent imposes no size, so only the constructor limit counts.
        float room = Math.min(maxWidth, MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxWidth : MeasureSpec.getSize(widthMeasureSpec));
        float roomHeight = Math.min(maxHeight, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : MeasureSpec.getSize(heightMeasureSpec));
        // Keeps the aspect ratio: a 2000 × 1000 source in 1080 × 1500 of room gets scale 0.54 and
        // measures 1080 × 540.
        float scale = Math.min(room / source.getWidth(), roomHeight / source.getHeight());
        width = source.getWidth() * scale;
        height = source.getHeight() * scale;
        setMeasuredDimension(Math.round(width), Math.round(height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        draw(canvas, source, blurred, controller.settings, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TiltSettings settings = controller.settings;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch distance is recorded when the second finger lands, so the first
                // two-finger move already has a ratio.
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    if (lastDistance > 0) {
                        // Resizes by the change in finger spread, kept between 0.02 and 1: going
                        // from 200 px to 300 px turns size 0.2 into 0.3.
                        settings.size = Math.max(0.02f, Math.min(1, settings.size * distance / lastDistance));
                    }
                    lastDistance = distance;
                } else {
                    // Drag distances are divided by the drawn size, so the centre moves in
                    // fractions and stays within the picture.
                    settings.centerX = Math.max(0, Math.min(1, settings.centerX + (event.getX() - lastX) / width));
                    settings.centerY = Math.max(0, Math.min(1, settings.centerY + (event.getY() - lastY) / height));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Dragging continues from a finger that is still down, so the focus does not jump;
                // zeroing the distance makes the next two-finger move only record a new spread.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                lastDistance = 0;
                break;
        }
        invalidate();
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }
}
