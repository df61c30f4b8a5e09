// Stand-in for the Facebook Audience Network interstitial listener: the stand-in ads never call it.
package com.facebook.ads;

public interface g extends c_2 {
    void a(a_2 ad);

    void b(a_2 ad);
}
