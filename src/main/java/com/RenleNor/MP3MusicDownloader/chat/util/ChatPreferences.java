package com.RenleNor.MP3MusicDownloader.chat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat's saved settings: the login token and the rate-us choices. The preferences are
 * opened on each use, so this may be made before the application has its context.
 */
public class ChatPreferences {
    private final Context context;

    public ChatPreferences(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("chat", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs().getString("token", null);
    }

    public void setToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    public boolean hasRated() {
        return prefs().getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        prefs().edit().putBoolean("rated", rated).apply();
    }

    /** Set by "never ask" in the rate-us dialog. */
    public boolean hasDeclinedRating() {
        return prefs().getBoolean("never_ask", false);
    }

    public void setNeverAskAgain(boolean neverAsk) {
        prefs().edit().putBoolean("never_ask", neverAsk).apply();
    }

    public int getRateLaterCount() {
        return prefs().getInt("rate_later", 0);
    }

    public void setRateLaterCount(int count) {
        prefs().edit().putInt("rate_later", count).apply();
    }
}
