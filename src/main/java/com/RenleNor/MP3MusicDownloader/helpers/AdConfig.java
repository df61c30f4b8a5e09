/*
 * Holds ad unit IDs, content URLs and interstitial-frequency settings as mutable static fields
 * that start as placeholders and are overwritten by SplashActivity's config task, plus a
 * per-instance network check that needs a Context.
 */
package com.RenleNor.MP3MusicDownloader.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdConfig {
    public static String mainUrl = "";
    public static String configFragmentUrl = "";
    public static String chatListUrl = "";

    public static String admobAppId = "YOUR_ADMOB_APP_ID";
    public static String admobBannerId = "YOUR_ADMOB_BANNER_ID";
    public static String admobFullId = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static String admobNativeId  = "YOUR_ADMOB_NATIVE_ID";
    public static String admobSmallNativeId  = "YOUR_ADMOB_NATIVE_ID";

    public static String fbAppId = "YOUR_FB_APP_ID";
    public static String fbBannerId = "YOUR_FB_BANNER_ID";
    public static String fbFullId = "YOUR_FB_INTERSTITIAL_ID";

    /**
     * adCounter starts at 1, and AdScheduler.showAd raises it by one per call until it equals
     * adsCount, then resets it to 1.
     */
    public static int adsCount = 1;
    public static boolean adsEnabled = true;
    public static int adCounter = 1;

    /**
     * Must be non-null before isNetworkAvailable runs, because it is dereferenced there without a
     * check.
     */
    Context context = null;

    public AdConfig(Context ctx) {
        context = ctx;
    }

    /**
     * When true, AdScheduler alternates between the Facebook and AdMob interstitials; when false
     * it always picks AdMob.
     */
    public static boolean adsViceVersa = true;

    /**
     * Returns true at the first network reported in the CONNECTED state, and false when the
     * service or its network list is null or none is connected.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }
}
