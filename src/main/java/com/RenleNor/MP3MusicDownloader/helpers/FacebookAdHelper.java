/*
 * Creates Facebook interstitial and banner ads from the IDs in AdConfig and links their listeners
 * to AdMobHelper as fallbacks. A failed interstitial calls AdMobHelper.initInterstitial, just as a
 * failed AdMob interstitial calls loadInterstitial here, and a successful one shows itself from
 * callback c. The three banner loaders differ only in the container they fill and the listener
 * they attach, and each overwrites the shared static fields with its ad, container and Context.
 */
package com.RenleNor.MP3MusicDownloader.helpers;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.RenleNor.MP3MusicDownloader.R;
import com.facebook.ads.AdSize;

public class FacebookAdHelper {
    public static com.facebook.ads.e interstitialAd;
    public static com.facebook.ads.d bannerAdView;
    /**
     * Holds the Context of the most recent load call and is overwritten by each loader.
     */
    public static Context context = null;
    public static RelativeLayout bannerContainer;


    /**
     * Replaces interstitialAd with a new one for AdConfig.fbFullId; the listener is attached
     * before the a() call so it receives the outcome.
     */
    public static void loadInterstitial(final Context ctx) {
        interstitialAd = new com.facebook.ads.e(ctx, AdConfig.fbFullId);
        interstitialAd.a(new com.facebook.ads.g() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {
            }

            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.b_2 adError) {
                //load admob
                AdMobHelper.initInterstitial(ctx);
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {
            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {
                //show the interstitial
                interstitialAd.b();
            }

            @Override
            public void d(com.facebook.ads.a_2 ad) {
            }

            @Override
            public void e(com.facebook.ads.a_2 ad) {
            }
        });

        interstitialAd.a();
        context = ctx;
    }

    /**
     * Fills fbadViewContainer and attaches NativeAdFallbackListener, so a failure here makes AdMob
     * try a small native ad in the same container.
     */
    public static void loadBanner(Context ctx, View view) {
        bannerContainer = view.findViewById(R.id.fbadViewContainer);

        bannerAdView = new com.facebook.ads.d(ctx, AdConfig.fbBannerId, AdSize.a);
        bannerContainer.addView(bannerAdView);
        bannerAdView.a();
        context = ctx;
        bannerAdView.setAdListener(new NativeAdFallbackListener(ctx, view));
    }

    /**
     * Reached from AdMobHelper.loadNativeAd's int callback with the same viewId; BannerAdListener
     * ignores every callback, so nothing follows a failure.
     */
    public static void loadBannerInto(Context ctx, View view, int viewId) {
        bannerContainer = view.findViewById(viewId);

        bannerAdView = new com.facebook.ads.d(ctx, AdConfig.fbBannerId, AdSize.a);
        bannerContainer.addView(bannerAdView);
        bannerAdView.a();
        context = ctx;
        bannerAdView.setAdListener(new BannerAdListener(ctx, view));
    }

    /**
     * Reached from AdMobHelper.loadBanner's int callback, so the Facebook banner goes into
     * admobViewContainer beside the hidden AdMob banner.
     */
    public static void loadBannerInView(Context ctx, View view) {
        bannerContainer = view.findViewById(R.id.admobViewContainer);

        bannerAdView = new com.facebook.ads.d(ctx, AdConfig.fbBannerId, AdSize.a);
        bannerContainer.addView(bannerAdView);
        bannerAdView.a();
        context = ctx;
        bannerAdView.setAdListener(new BannerAdListener(ctx, view));
    }

    /**
     * Keeps the Context and View it is given but leaves every callback empty, so neither success
     * nor failure triggers anything further.
     */
    static class BannerAdListener implements com.facebook.ads.c_2 {
        final View view;
        final Context context;
        BannerAdListener(Context ctx, View v) {
            context = ctx;
            view = v;
        }
        @Override
        public void a(com.facebook.ads.a_2 ad, com.facebook.ads.b_2 adError) {
        }

        @Override
        public void c(com.facebook.ads.a_2 ad) {

        }

        @Override
        public void d(com.facebook.ads.a_2 ad) {

        }

        @Override
        public void e(com.facebook.ads.a_2 ad) {

        }
    }

    /**
     * On error asks AdMobHelper.loadSmallNativeAd for fbadViewContainer; that AdMob view has no
     * fallback of its own, so the chain stops after one retry.
     */
    static class NativeAdFallbackListener implements com.facebook.ads.c_2 {
        final Context context;
        final View view;

        NativeAdFallbackListener(Context ctx, View v) {
            context = ctx;
            view = v;
        }

        @Override
        public void a(com.facebook.ads.a_2 ad, com.facebook.ads.b_2 adError) {
            AdMobHelper.loadSmallNativeAd(context, view, R.id.fbadViewContainer);
        }

        @Override
        public void c(com.facebook.ads.a_2 ad) {

        }

        @Override
        public void d(com.facebook.ads.a_2 ad) {

        }

        @Override
        public void e(com.facebook.ads.a_2 ad) {

        }
    }

}
