// Stand-in for an AdMob SDK ad view: an empty view that never fills an ad nor calls its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class j extends View {
    private String adUnitId;
    private d_2 adSize;
    private a_2 adListener;

    public j(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(d_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(a_2 adListener) {
        this.adListener = adListener;
    }

    public void a(c_2 request) {
    }
}
