// Stand-in for the OneSignal push SDK: it registers nothing and sends nothing.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    public static void a(Context context, String googleProjectNumber, String oneSignalAppId) {
    }

    public static void a(JSONObject sendTags) {
    }
}
