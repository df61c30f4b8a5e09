package com.RenleNor.MP3MusicDownloader.preferences;

import android.content.Context;

import com.RenleNor.MP3MusicDownloader.f.InventoryStore;

/**
 * The player's settings; the sleep timer's end time (epoch ms, 0 = no timer) lives in InventoryStore.
 */
public class PreferencesUtility {
    private static PreferencesUtility instance;

    /**
     * Holds no state of its own; each call reads or writes InventoryStore.
     */
    public static PreferencesUtility getInstance() {
        if (instance == null) {
            instance = new PreferencesUtility();
        }
        return instance;
    }

    /**
     * end is an epoch time in ms; 0 means no timer.
     */
    public void setSleepTimerEnd(Context context, long end) {
        InventoryStore.getInstance().saveSleepTimer(context, end);
    }

    public long getSleepTimerEnd(Context context) {
        return InventoryStore.getInstance().getSleepTimer(context);
    }
}
