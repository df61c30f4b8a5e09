// Stand-in for the Facebook SDK's entry point: keeps the application context that it hands back.
package com.facebook;

import android.content.Context;

public class d {
    private static Context applicationContext;

    public static void a(String appId) {
    }

    public static void a(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context f() {
        return applicationContext;
    }
}
