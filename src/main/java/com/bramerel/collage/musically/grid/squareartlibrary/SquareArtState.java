package com.bramerel.collage.musically.grid.squareartlibrary;

/**
 * What the effect panel has chosen.
 */
public class SquareArtState {

    public SquareArtState() {
    }

    public SquareArtState(SquareArtState state) {
        // TODO(effects)
    }
}
