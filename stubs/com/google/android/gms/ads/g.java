// Stand-in for the ads library's interstitial ad under its shrunk name: it calls no network and
// shows no ad; a show is only written to the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class g {
    private String unitId;
    private boolean loaded;

    public g(Context context) {
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(c_2 request) {
        loaded = true;
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        Log.i("Ads", "interstitial " + unitId + " shown");
    }
}
