/*
 * Tracks the first two fingers of a gesture by pointer id and records the angle of the line
 * between them when the second lands. On each move it reports the turn since then through the
 * listener, which reads it with getAngle. Lifting either tracked finger ends tracking until a new
 * gesture starts with a fresh first down. Every event is reported as consumed.
 */
package com.bramerel.collage.musically.grid.collage;

import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers and tells the listener, at each move, the angle
 * that line has turned since the second finger came down.
 */
public class RotationGestureDetector {

    public interface OnRotationGestureListener {
        void onRotation(RotationGestureDetector detector);
    }

    private static final int INVALID_POINTER_ID = -1;
    private final OnRotationGestureListener listener;
    private int firstPointerId = INVALID_POINTER_ID;
    private int secondPointerId = INVALID_POINTER_ID;
    private double startAngle;
    private float angle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    /**
     * The angle in degrees, -180 to 180, positive when the fingers turned counterclockwise on
     * screen.
     */
    public float getAngle() {
        return angle;
    }

    private double lineAngle(MotionEvent event) {
        // Pointer ids stay fixed while indices shift as fingers come and go, so the indices are
        // looked up fresh for each event.
        int first = event.findPointerIndex(firstPointerId);
        int second = event.findPointerIndex(secondPointerId);
        return Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first)));
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(0);
                secondPointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger counts; a third is ignored, and none is taken after
                // tracking stopped.
                if (secondPointerId == INVALID_POINTER_ID && firstPointerId != INVALID_POINTER_ID) {
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != INVALID_POINTER_ID && secondPointerId != INVALID_POINTER_ID) {
                    // Java's % keeps the sign, so the difference lies within ±360, and the folding
                    // below brings it within ±180: a line going from 170 to -170 degrees gives
                    // 340, reported as -20.
                    double turned = (startAngle - lineAngle(event)) % 360;
                    if (turned > 180) {
                        turned -= 360;
                    } else if (turned < -180) {
                        turned += 360;
                    }
                    angle = (float) turned;
                    listener.onRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int id = event.getPointerId(event.getActionIndex());
                if (id == firstPointerId || id == secondPointerId) {
                    // Both ids are cleared, so no new second finger is taken until all fingers
                    // lift and a new down arrives.
                    firstPointerId = INVALID_POINTER_ID;
                    secondPointerId = INVALID_POINTER_ID;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = INVALID_POINTER_ID;
                secondPointerId = INVALID_POINTER_ID;
                break;
        }
        return true;
    }
}
