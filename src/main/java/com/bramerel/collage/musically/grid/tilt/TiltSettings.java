/*
 * Keeps one mutable set of tilt-shift values that is shared by reference with whoever holds it;
 * the copy constructor is how callers keep separate sets. The defaults give no effect and, once a
 * mode is picked, a centred focus a quarter of the shorter side in size. A new field must also be
 * copied in the copy constructor.
 */
package com.bramerel.collage.musically.grid.tilt;

/**
 * The tilt-shift settings: the mode and the focus, kept sharp while the rest of the picture is
 * blurred. The focus is given in fractions of the picture: its centre (of the width and of the
 * height), its size (of the shorter side: the circle's radius, or half the band's width) and,
 * for LINEAR, the band's angle in degrees.
 */
public class TiltSettings {

    /**
     * getIndex gives each mode a fixed number that does not depend on declaration order.
     */
    public enum TiltMode {
        NONE(0), RADIAL(1), LINEAR(2);

        private final int index;

        TiltMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public TiltMode mode = TiltMode.NONE;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float size = 0.25f;
    public float angle;

    public TiltSettings() {
    }

    public TiltSettings(TiltSettings settings) {
        mode = settings.mode;
        centerX = settings.centerX;
        centerY = settings.centerY;
        size = settings.size;
        angle = settings.angle;
    }
}
