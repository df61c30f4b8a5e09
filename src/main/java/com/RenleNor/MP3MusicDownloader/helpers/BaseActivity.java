package com.RenleNor.MP3MusicDownloader.helpers;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The base of the chat screens: an AppCompat activity that keeps the view holding its banner
 * container (R.id.admobViewContainer), for AdMobHelper.loadBanner.
 */
public class BaseActivity extends AppCompatActivity {
    protected View adView;

    /** Takes the content view set by setContentView as the view that holds the ad container. */
    protected void initAdView() {
        // Call this after setContentView; adView stays null until it runs.
        adView = findViewById(android.R.id.content);
    }
}
