// Stand-in for the Facebook Audience Network banner view: an empty view that never fills an ad
// nor calls its listener, and so takes no room.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class d extends View implements a_2 {
    public d(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdListener(c_2 adListener) {
    }

    public void a() {
    }
}
