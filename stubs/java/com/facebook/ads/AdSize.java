// Stand-in for the Facebook Audience Network banner size.
package com.facebook.ads;

public class AdSize {
    public static final AdSize a = new AdSize();
}
