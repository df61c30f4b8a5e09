// Stand-in for the OneSignal push SDK: keeps what it is given and sends nothing.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    public static String projectNumber;
    public static String appId;
    public static JSONObject tags;

    public static void a(Context context, String googleProjectNumber, String oneSignalAppId) {
        projectNumber = googleProjectNumber;
        appId = oneSignalAppId;
    }

    public static void a(JSONObject sendTags) {
        tags = sendTags;
    }
}
