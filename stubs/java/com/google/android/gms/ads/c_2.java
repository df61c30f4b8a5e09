// Stand-in for the AdMob SDK's ad request and its builder.
package com.google.android.gms.ads;

public class c_2 {
    public static class a_2 {
        public a_2 b(String deviceId) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
