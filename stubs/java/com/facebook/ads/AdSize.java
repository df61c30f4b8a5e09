// Stand-in for the Facebook Audience Network banner size.
package com.facebook.ads;

public class AdSize {
    public static final AdSize a = new AdSize(50);

    public final int height;

    AdSize(int height) {
        this.height = height;
    }
}
