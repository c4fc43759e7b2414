/*
 * Reads the ad-free flag from the app's private "ad_preferences" store, which gives false when the
 * flag was never written.
 */
package com.bramerel.collage.musically.grid.util;

import android.content.Context;

public class AdPreferences {

    /**
     * Whether the user has bought the removal of ads. No purchase can be made here, so nothing in
     * the app sets it and it answers false.
     */
    public static boolean isAdFree(Context context) {
        return context.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE).getBoolean("ad_free", false);
    }
}
