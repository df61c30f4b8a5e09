// Stand-in for the AdMob SDK's native ad view: like the banner stand-in, it never fills an ad nor
// calls its listener.
package com.google.android.gms.ads;

import android.content.Context;

public class j extends e_2 {
    public j(Context context) {
        super(context);
    }
}
