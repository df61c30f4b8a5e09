package com.RenleNor.MP3MusicDownloader.chat.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.RenleNor.MP3MusicDownloader.helpers.AdConfig;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;

/**
 * Network check, the invite-a-friend share, and the must-update check against the config's
 * "version".
 */
public class ChatUtils {

    public static boolean isConnected(Context context) {
        return new AdConfig(context).isNetworkAvailable();
    }

    /** Shares the app's store link as text. */
    public static Intent inviteIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Chat with strangers");
        intent.putExtra(Intent.EXTRA_TEXT, "Chat with strangers on this app: https://play.google.com/store/apps/details?id="
                + context.getPackageName());
        return intent;
    }

    /** True when the installed version is older than the config's "version". */
    public static boolean mustUpdate(Context context) {
        try {
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return compareVersions(installed, SplashActivity.appVersion) < 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Compares dotted versions number by number; a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
