// Stand-in for the ads library's ad size under its shrunk name: g is the 50 dp banner.
package com.google.android.gms.ads;

import android.content.Context;

public class d_2 {
    public static final d_2 g = new d_2(50);

    private final int heightDp;

    d_2(int heightDp) {
        this.heightDp = heightDp;
    }

    /** The banner height in pixels on this screen. */
    public int a(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
