/*
 * Decoration views stack over each other in one container, so hit testing maps the touch back into
 * content coordinates rather than relying on view bounds. The last finger positions, distance and
 * angle are kept between events. Each move then applies only the change since the previous event,
 * straight onto the data's matrix, which callers can also replace through setMatrix.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A decoration over the photo, drawn through its data's matrix. A touch on it selects it (and
 * no other in its container); one finger drags it, two fingers scale and turn it about their
 * midpoint. Lifting the last finger tells the touch-up listener.
 */
public abstract class DecorateView extends View {

    public interface OnTouchUpListener {
        void onTouchUp(DecorateData data);
    }

    private OnTouchUpListener touchUpListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float lastX, lastY, lastDistance, lastAngle;

    public DecorateView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public abstract DecorateData getData();

    /** The content's rectangle before the matrix. */
    protected abstract void getContentBounds(RectF out);

    /** Draws the content before the matrix. */
    protected abstract void drawContent(Canvas canvas);

    public void setMatrix(CanvasMatrix matrix) {
        getData().getMatrix().set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(OnTouchUpListener listener) {
        touchUpListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Drawing in content coordinates after the concat lets drawContent and the border ignore
        // where the decoration sits; the border's stroke therefore also scales and turns with it.
        canvas.concat(getData().getMatrix());
        drawContent(canvas);
        if (isSelected()) {
            getContentBounds(bounds);
            canvas.drawRect(bounds, borderPaint);
        }
        canvas.restore();
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix without an inverse, such as one scaled to zero, never takes a touch.
        if (!getData().getMatrix().invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        getContentBounds(bounds);
        return bounds.contains(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CanvasMatrix matrix = getData().getMatrix();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!contains(event.getX(), event.getY())) {
                    // Returning false on a down outside the content lets the container offer the
                    // touch to the next decoration beneath.
                    return false;
                }
                ViewGroup parent = (ViewGroup) getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    // Selecting this view unselects every sibling, so at most one shows its
                    // border.
                    parent.getChildAt(i).setSelected(parent.getChildAt(i) == this);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The gesture starts again from the fingers still down after this event.
                int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                int first = -1;
                int second = -1;
                // Picks the first two pointers other than the one lifting: with three down and
                // index 0 lifting, first is 1 and second is 2, and these become 0 and 1 in later
                // events.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    if (i != lifted && first < 0) {
                        first = i;
                    } else if (i != lifted && second < 0) {
                        second = i;
                    }
                }
                lastX = event.getX(first);
                lastY = event.getY(first);
                // With one finger left, only the drag start is reset; distance and angle keep
                // their old values until a second finger lands.
                if (second >= 0) {
                    lastDistance = distance(event, first, second);
                    lastAngle = angle(event, first, second);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event, 0, 1);
                    float angle = angle(event, 0, 1);
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    // lastDistance is 0 before any second finger, which would make the scale
                    // divide by zero. Going from 100 px apart to 150, the decoration grows 1.5
                    // times about the midpoint.
                    if (lastDistance > 0) {
                        matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                    }
                    // A crossing of the ±180 line, such as 179 to -179 degrees, gives -358, which
                    // turns the matrix the same as +2.
                    matrix.postRotate(angle - lastAngle, midX, midY);
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    // One finger drags by the change since the last event; moves right after a
                    // down come here too.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp(getData());
                }
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private static float distance(MotionEvent event, int first, int second) {
        return (float) Math.hypot(event.getX(second) - event.getX(first), event.getY(second) - event.getY(first));
    }

    private static float angle(MotionEvent event, int first, int second) {
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first)));
    }
}
