package com.bramerel.collage.musically.grid.tilt;

/**
 * The tilt-shift settings.
 */
public class TiltSettings {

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
}
