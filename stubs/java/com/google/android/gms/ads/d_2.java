// Stand-in for the AdMob SDK's ad size.
package com.google.android.gms.ads;

public class d_2 {
    public static final d_2 g = new d_2(-1, -2);

    public d_2(int width, int height) {
    }
}
