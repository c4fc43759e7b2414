// Stand-in for the ads library's ad size (served only as an AAR): the smart banner, taken here as
// 50 dp high, its height on a phone's screen.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /**
     * The library picks 32, 50 or 90 dp from the screen's height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** The banner height in pixels on this screen. */
    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
