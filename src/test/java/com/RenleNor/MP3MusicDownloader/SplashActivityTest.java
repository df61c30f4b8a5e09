/*
 * Robolectric tests of SplashActivity, which reads config values into static flags and settings
 * and then starts the hub screen New_Start_Activity. The hub shows one button per enabled part.
 * setUp resets the flags before each test, since they are static and outlive any activity.
 * launchSplash polls the main looper for up to twenty seconds until the splash starts another
 * activity, and returns null if none is started. Further tests check how a stored first-launch
 * time and a flag already true change the flags, and the path taken without a network.
 */
package com.RenleNor.MP3MusicDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.helpers.AdConfig;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        // The flags are static strings, so resetting them stops one test's values from leaking
        // into the next.
        SplashActivity.tinyTunesEnabled = SplashActivity.playerEnabled = "false";
        SplashActivity.tubeMp3Enabled = SplashActivity.chatEnabled = "false";
        // Cleared so the first test proves that image5 was set by this launch.
        SplashActivity.image5 = null;
    }

    /** Launches the splash screen and waits until it opens the next screen. */
    static Intent launchSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        // Each pass runs queued main-thread work and then sleeps 20 ms, until a started activity
        // is recorded or the deadline passes.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return next;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstLaunchReadsEveryConfigKeyAndOpensTheHub() throws Exception {
        Intent next = launchSplash();

        assertEquals(New_Start_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", SplashActivity.tinyTunesEnabled);
        // the first launch was just now: the other parts stay off whatever the config says
        assertEquals("false", SplashActivity.playerEnabled);
        assertEquals("false", SplashActivity.chatEnabled);
        assertEquals("https://chat-server.example:4000/api/topics", AdConfig.chatListUrl);
        assertEquals(3, AdConfig.adsCount);
        assertEquals(7, SplashActivity.appUser);
        assertEquals("http://images.example/images/img5.png", SplashActivity.image5);
        assertNotNull(SplashActivity.newAppIconBitmap);
        // The flag is also stored in the default shared preferences, under btn_tiny.
        assertEquals("true", prefs().getString("btn_tiny", null));
    }

    @Test
    public void afterTheDelayFlagsFollowTheConfigAndATrueFlagStays() throws Exception {
        // A first-launch time stored earlier makes this run count as past the delay, and a stored
        // "true" for btn_tubemp3 marks that flag as already on.
        prefs().edit().putString("first", "2020-01-01 00:00:00").putString("btn_tubemp3", "true").commit();

        launchSplash();

        assertEquals("true", SplashActivity.playerEnabled);
        assertEquals("true", SplashActivity.chatEnabled);
        // the config says "false", but the flag was turned on before
        assertEquals("true", SplashActivity.tubeMp3Enabled);
        // Flags taken from the config are written back to preferences as strings, here "false".
        assertEquals("false", prefs().getString("btn_fbliker", null));
    }

    @Test
    public void theHubShowsAButtonForEachPartWhoseFlagIsTrue() {
        SplashActivity.tinyTunesEnabled = SplashActivity.showBoxEnabled = "true";
        SplashActivity.playerEnabled = SplashActivity.chatEnabled = "false";
        SplashActivity.fbLikerEnabled = SplashActivity.down1Enabled = "true";

        // Built directly, without the splash, so the hub reads the static flags set just above.
        New_Start_Activity hub = Robolectric.setupActivity(New_Start_Activity.class);
        android.view.ViewGroup buttons = hub.findViewById(R.id.hub_buttons);

        // tinyTunes and showBox each give a button, while fbLiker and down1, though true, add none
        // to the hub.
        assertEquals(2, buttons.getChildCount());
        assertEquals(hub.getString(R.string.hub_tinytunes), ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals(hub.getString(R.string.hub_showbox), ((TextView) buttons.getChildAt(1)).getText().toString());
        // The second button opens FrmMovieHome.
        buttons.getChildAt(1).performClick();
        assertEquals(com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.FrmMovieHome.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheDialogLeadsToTheHub() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the shadow knows about is marked disconnected, so the splash finds no
        // connection.
        for (android.net.NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network Not Available! Please Check your Internet Connection!!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The positive button leads on to the hub even without a network. idle runs pending
        // main-thread work before the started activity is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(New_Start_Activity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
