package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;

/**
 * A light filter read from a raw text file.
 */
public class LightFilter {
    public int startX, startY, color0, color1;
    public float velX, velY, plasmaWeight, height;
    public int[] arrayR, arrayG, arrayB, arrayRGB;
    public int startWidth, end, idxR, idxGC, srcX, srcY;
    public float heightLo, heightMid, heightHi, heightSoftness, posGlobal, fogBlend, fogFactor, rotation;

    public static LightFilter fromResource(Context context, int resId) {
        // TODO(effects)
        return new LightFilter();
    }

    public float getClearLevel() {
        // TODO(effects)
        return 0;
    }
}
