// Stand-in for the Facebook Audience Network banner view: an empty view that never fills an ad
// nor calls its listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class d extends View implements a_2 {
    private final String placementId;
    private final AdSize adSize;
    private c_2 adListener;

    public d(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(c_2 adListener) {
        this.adListener = adListener;
    }

    public void a() {
    }
}
