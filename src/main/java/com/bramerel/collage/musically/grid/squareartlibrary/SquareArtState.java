/*
 * Carries the panel's choice between callers; the copy constructor also copies the tilt settings,
 * so two states never share one TiltSettings object.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import com.bramerel.collage.musically.grid.tilt.TiltSettings;

/**
 * What the effect panel has chosen: the light filter (-1 for none) and the tilt-shift settings.
 */
public class SquareArtState {
    public int filterIndex = -1;
    public TiltSettings tiltSettings = new TiltSettings();

    public SquareArtState() {
    }

    public SquareArtState(SquareArtState state) {
        filterIndex = state.filterIndex;
        tiltSettings = new TiltSettings(state.tiltSettings);
    }
}
