// Stand-in for the ads library's banner view: an empty view that loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the banner: this stand-in calls no network and stays empty. */
    public void loadAd(AdRequest request) {
    }
}
