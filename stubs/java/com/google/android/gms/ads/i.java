// Stand-in for the AdMob SDK's entry point: keeps the app id it is initialised with.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    public static String appId;

    public static void a(Context context, String applicationId) {
        appId = applicationId;
    }
}
