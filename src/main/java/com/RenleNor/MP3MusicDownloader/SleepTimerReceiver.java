package com.RenleNor.MP3MusicDownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.RenleNor.MP3MusicDownloader.preferences.PreferencesUtility;
import com.RenleNor.MP3MusicDownloader.utils.MusicPlayback;

/**
 * Fired by the sleep timer's alarm: stops playback and clears the stored end time.
 */
public class SleepTimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MusicPlayback.stop();
        // 0 is the "no timer" value, so the timer dialog offers no countdown any more.
        PreferencesUtility.getInstance().setSleepTimerEnd(context, 0);
    }
}
