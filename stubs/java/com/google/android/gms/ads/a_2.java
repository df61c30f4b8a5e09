// Stand-in for the AdMob SDK's ad listener (not served by any registry): the stand-in ads never call it.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
