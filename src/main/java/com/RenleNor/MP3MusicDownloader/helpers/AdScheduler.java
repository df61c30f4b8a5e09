/*
 * Counts showAd calls and, on every AdConfig.adsCount-th one, starts an interstitial, alternating
 * Facebook and AdMob when adsViceVersa is set and otherwise always using AdMob.
 */
package com.RenleNor.MP3MusicDownloader.helpers;

import android.content.Context;

public class AdScheduler {
    /**
     * Starts false, so the first alternated ad is AdMob; it flips after each alternated ad.
     */
    static Boolean useFacebook = false;
    public static void showAd(Context ctx) {
        // With adsCount 3 and adCounter starting at 1, calls one and two raise it to 2 and 3, and
        // call three matches, resets it to 1 and starts an ad.
        if (AdConfig.adsCount == AdConfig.adCounter) {
            AdConfig.adCounter = 1;
            if (AdConfig.adsViceVersa) {
                if (useFacebook) {
                    FacebookAdHelper.loadInterstitial(ctx);
                } else {
                    AdMobHelper.initInterstitial(ctx);
                }
                useFacebook = !useFacebook;
            } else {
                AdMobHelper.initInterstitial(ctx);
            }
        } else {
            AdConfig.adCounter += 1;
        }
    }
}
