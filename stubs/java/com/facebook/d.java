// Stand-in for the Facebook SDK's entry point: keeps the app id and the application context.
package com.facebook;

import android.content.Context;

public class d {
    private static String applicationId;
    private static Context applicationContext;

    public static void a(String appId) {
        applicationId = appId;
    }

    public static void a(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context f() {
        return applicationContext;
    }
}
