// Stand-in for the Facebook Audience Network interstitial ad: it never loads, so it is never shown.
package com.facebook.ads;

import android.content.Context;

public class e implements a_2 {
    private final Context context;
    private final String placementId;
    private g adListener;

    public e(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void a(g adListener) {
        this.adListener = adListener;
    }

    public void a() {
    }

    public void b() {
    }
}
