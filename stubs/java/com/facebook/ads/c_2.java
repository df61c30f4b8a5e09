// Stand-in for the Facebook Audience Network ad listener: the stand-in ads never call it.
package com.facebook.ads;

public interface c_2 {
    void a(a_2 ad, b_2 error);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
