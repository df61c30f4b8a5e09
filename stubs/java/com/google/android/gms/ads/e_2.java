// Stand-in for an AdMob SDK ad view: an empty view that never fills an ad nor calls its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class e_2 extends View {
    public e_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(d_2 adSize) {
    }

    public void setAdListener(a_2 adListener) {
    }

    public void a(c_2 request) {
    }
}
