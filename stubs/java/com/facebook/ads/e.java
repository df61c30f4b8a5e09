// Stand-in for the Facebook Audience Network interstitial ad: it never loads, so it is never shown.
package com.facebook.ads;

import android.content.Context;

public class e implements a_2 {
    public e(Context context, String placementId) {
    }

    public void a(g adListener) {
    }

    public void a() {
    }

    public void b() {
    }
}
