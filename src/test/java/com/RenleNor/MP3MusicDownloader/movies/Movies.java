package com.RenleNor.MP3MusicDownloader.movies;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.New_Start_Activity;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.helpers.AdConfig;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

/** What the movie tests share: the stand-ins, the config's API address, waiting, finding views. */
final class Movies {
    private Movies() {
    }

    /** Starts the stand-ins and takes the settings that SplashActivity takes from the config. */
    static void setUp() throws Exception {
        StandInServers.start();
        // The values come from the same config.json the app's config uses, so the tests stay in
        // step with it.
        JsonObject config = new Gson().fromJson(
                new String(Files.readAllBytes(new File(StandInServers.DATA, "config.json").toPath())), JsonObject.class);
        // config.get() returns null for a missing key, so a missing key fails here with a
        // NullPointerException.
        AdConfig.mainUrl = config.get("url_main").getAsString();
        SplashActivity.providerPlayerUrl = config.get("provplayer").getAsString();
        SplashActivity.showBoxEnabled = config.get("showbox").getAsString();
    }

    /** Runs the UI thread (and its frames) until the condition holds, for at most 20 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked first, so a condition that already holds skips the loop.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor advances the looper clock by 20 ms, so delayed posts and frames run. A plain
            // idle() runs only tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // After the deadline there is one more idle and check, so a condition that becomes true at
        // the last moment still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the UI thread for half a second, time for an answer from the stand-ins to arrive. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        // The condition depends only on the clock, so the looper runs for about 500 ms whatever
        // happens.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Opens the hub, presses its movies button and starts the screen it opens. */
    static AppCompatActivity openMoviesFromHub() {
        New_Start_Activity hub = Robolectric.setupActivity(New_Start_Activity.class);
        String label = hub.getString(R.string.hub_showbox);
        // The button is found by its visible label rather than by id. find() skips views that are
        // not shown.
        View button = find(hub.findViewById(R.id.hub_buttons), label);
        assertNotNull("no movies button on the hub", button);
        button.performClick();
        return start(shadowOf(hub).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name a component. An implicit intent throws a NullPointerException
            // here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // visible() attaches the views, so isShown() and the menu lookups work.
            return Robolectric.buildActivity(type, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Intent next(Activity activity) {
        // Each call takes the next started intent off the record, and returns null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(AppCompatActivity activity, int container) {
        // The cast is unchecked, so a wrong type fails only where the caller assigns the result.
        return (T) activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** The options menu item with the title, as the activity and its fragments build the menu. */
    static MenuItem menuItem(AppCompatActivity activity, String title) {
        // A fresh menu is built on every call, so titles such as "Add"/"Remove from favorites"
        // reflect the current state.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Preparing the menu applies changes made in onPreparePanel, as the framework does before
        // showing the menu.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static void clickMenu(AppCompatActivity activity, String title) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, title));
        // This runs the work that the selection posted to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible TextView (or Button) under root whose text is the text, or null. */
    static View find(View root, String text) {
        // The search is depth-first and returns the first shown view with exactly this text. A
        // hidden match is skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
