/*
 * Builds AdMob interstitial, banner and native ad views from the IDs in AdConfig and gives each a
 * listener. The no-argument a callback shows or reveals the ad, and for all but the small native
 * ad the int-argument callback hands the same slot to a FacebookAdHelper loader. Views are added
 * to their container as GONE and made VISIBLE only from that callback, so an unfilled slot takes
 * no space. The interstitial and the latest banner live in static fields, and callers must set
 * topContainer and bottomContainer before a native ad uses them.
 */
package com.RenleNor.MP3MusicDownloader.helpers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.RenleNor.MP3MusicDownloader.R;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.j;

public class AdMobHelper {
    /**
     * topContainer may stay null and is then skipped, but bottomContainer must be set before any
     * loadNativeAd view fires its no-argument callback.
     */
    public static LinearLayout topContainer;
    public static LinearLayout bottomContainer;

    /**
     * Replaced by every initInterstitial call; loadInterstitial and showInterstitial act on
     * whichever instance is current and need initInterstitial to have run first.
     */
    public static com.google.android.gms.ads.h interstitialAd;
    private static e_2 bannerView;


    /**
     * Builds a request with no extra settings and hands it to the current interstitialAd.
     */
    public static void loadInterstitial() {
        com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();
        interstitialAd.a(adRequest);
    }

    /**
     * Creates a fresh interstitial for AdConfig.admobFullId, attaches the listener, then requests
     * an ad at once. Because the no-argument callback calls showInterstitial, no separate show
     * call is needed.
     */
    public static void initInterstitial(final Context ctx) {
        interstitialAd = new com.google.android.gms.ads.h(ctx);
        interstitialAd.a(AdConfig.admobFullId);
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                showInterstitial();
            }

            @Override
            public void a(int i) {
                super.a(i);
                //admob failed, attempt facebook
                FacebookAdHelper.loadInterstitial(ctx);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void d() {
                super.d();
            }
        });
        // Unit ID and listener are set first, so the request already carries the ID and its
        // outcome reaches the listener.
        loadInterstitial();
    }

    /**
     * Adds a new banner, hidden, to admobViewContainer inside view and sends a request that
     * includes one fixed string through b. On the int callback it asks
     * FacebookAdHelper.loadBannerInView to fill the same container.
     */
    public static void loadBanner(final Context ctx, final View view){
        //get root RelativeLayout
        RelativeLayout rl = view.findViewById(R.id.admobViewContainer);
        //create a banner view
        bannerView = new e_2(ctx);
        bannerView.setAdUnitId(AdConfig.admobBannerId);
        bannerView.setAdSize(d_2.g);
        rl.addView(bannerView);
        // Starts GONE so admobViewContainer takes no space until the no-argument callback makes
        // the banner visible.
        bannerView.setVisibility(View.GONE);
        com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().b("2CCA0D3B9A461DC8AF80172FC0D9735D").a();
        bannerView.a(adRequest);
        bannerView.setAdListener(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                super.a();
                // Reads the static bannerView, so it reveals the banner from the most recent
                // loadBanner call.
                bannerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(int i) {
                super.a(i);
                FacebookAdHelper.loadBannerInView(ctx, view);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void d() {
                super.d();
            }
        });
    }

    /**
     * Places a 360 by 132 ad in the RelativeLayout with id viewID inside view, hidden until its
     * listener decides. The no-argument callback reshapes topContainer and reveals the ad and
     * bottomContainer, and the int callback passes the same viewID to
     * FacebookAdHelper.loadBannerInto.
     */
    public static void loadNativeAd(final Context ctx, final View view, final int viewID){
        RelativeLayout rl = view.findViewById(viewID);
        final j nativeAdView = new j(ctx);
        nativeAdView.setAdUnitId(AdConfig.admobNativeId);
        nativeAdView.setAdSize(new d_2(360 , 132));
        rl.addView(nativeAdView);
        nativeAdView.setVisibility(View.GONE);
        com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().b("2CCA0D3B9A461DC8AF80172FC0D9735D").a();
        nativeAdView.a(adRequest);
        nativeAdView.setAdListener(new com.google.android.gms.ads.a_2(){
            @Override
            public void a() {
                super.a();
                if (topContainer != null)
                {
                    // Uses MATCH_PARENT in both directions with weight 0.60; the weight only
                    // matters if topContainer's parent is a LinearLayout that shares its space by
                    // weight.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (float) 0.60);
                    topContainer.setLayoutParams(layoutParams);
                }
                nativeAdView.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(int i) {
                super.a(i);
                FacebookAdHelper.loadBannerInto(ctx, view, viewID);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void d() {
                super.d();
            }
        });

    }

    /**
     * Shows the ad only when interstitialAd.a() returns true; interstitialAd must already exist,
     * or this throws NullPointerException.
     */
    public static void showInterstitial() {
        if (interstitialAd.a()) {
            interstitialAd.b();
        }
    }

    /**
     * Same steps as loadNativeAd but with admobSmallNativeId and a 360 by 80 size. It touches no
     * containers and its int callback only calls super, so a failure here ends the fallback chain
     * that FacebookAdHelper.NativeAdFallbackListener starts.
     */
    public static void loadSmallNativeAd(final Context ctx, final View view, final int viewID){
        RelativeLayout rl = view.findViewById(viewID);
        final j nativeAdView = new j(ctx);
        nativeAdView.setAdUnitId(AdConfig.admobSmallNativeId);
        nativeAdView.setAdSize(new d_2(360, 80));
        rl.addView(nativeAdView);
        nativeAdView.setVisibility(View.GONE);
        com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().b("11682B72E1C75873033B4F4D6F2148E2").a();
        nativeAdView.a(adRequest);
        nativeAdView.setAdListener(new com.google.android.gms.ads.a_2(){
            @Override
            public void a() {
                super.a();
                nativeAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(int i) {
                super.a(i);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void d() {
                super.d();
            }
        });

    }

}
