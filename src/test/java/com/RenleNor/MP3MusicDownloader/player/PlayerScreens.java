/*
 * Shared Robolectric helpers for the player tests. fillMediaStore registers a content provider for
 * the "media" authority and inserts songs, genres and playlists through the content resolver. Ids
 * are taken from the last segment of each returned uri. The other helpers open the player, find a
 * tab's list, switch tabs, type a search, tap rows and press dialog buttons, idling the main
 * looper after each step so posted work runs. waitFor keeps idling until background loads have
 * posted their results. fillMediaStore must run before openPlayer, which waits for five tracks;
 * playbackService must be set up before the player binds to the service.
 */
package com.RenleNor.MP3MusicDownloader.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.MusicPlayerActivity;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.MusicPlaybackService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.MediaStoreStandIn;

/** Fills the media store as a phone's scanner would, opens the player, and waits on its lists. */
final class PlayerScreens {
    /**
     * Reassigned by every fillMediaStore call to the id of the empty Evening playlist, so tests
     * can read its members afterwards.
     */
    static long eveningId;

    private PlayerScreens() {
    }

    /**
     * Five songs in three albums, artists and folders; genres Jazz and Rock; playlists Morning
     * (Quiet, Blue Moon) and Evening (empty).
     */
    static void fillMediaStore() {
        // The provider must be registered before any insert, since every helper below writes
        // through the resolver to it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Giving three albums (Night, Loud, Calm), three artists (Ella, The Band, Solo) and three
        // folders (jazz, rock, calm). Quiet belongs to no genre.
        long moonId = song("Blue Moon", "Ella", "Night", "/music/jazz/blue_moon.mp3");
        long trainId = song("Night Train", "Ella", "Night", "/music/jazz/night_train.mp3");
        long rockId = song("Rock Song", "The Band", "Loud", "/music/rock/rock_song.mp3");
        long rollingId = song("Rolling", "The Band", "Loud", "/music/rock/rolling.mp3");
        long quietId = song("Quiet", "Solo", "Calm", "/music/calm/quiet.mp3");
        member(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "Jazz", moonId, trainId);
        member(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "Rock", rockId, rollingId);
        member(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "Morning", quietId, moonId);
        eveningId = member(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "Evening");
    }

    /**
     * Writes the raw MediaStore column names, with is_music set to 1. Returns the row id parsed
     * from the inserted uri's last path segment; a non-numeric segment throws
     * NumberFormatException.
     */
    static long song(String title, String artist, String album, String path) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("_data", path);
        values.put("is_music", 1);
        return Long.parseLong(resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
    }

    /**
     * Inserts a named genre or playlist, then one members row per song under uri/id/members. Only
     * playlists get play_order, starting at 1 in argument order: Morning stores Quiet as 1 and
     * Blue Moon as 2. With no songIds the entry stays empty, as Evening does.
     */
    static long member(Uri uri, String name, long... songIds) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        long id = Long.parseLong(resolver().insert(uri, values).getLastPathSegment());
        for (int i = 0; i < songIds.length; i++) {
            ContentValues member = new ContentValues();
            member.put("audio_id", songIds[i]);
            if (uri.equals(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI)) {
                member.put("play_order", i + 1);
            }
            resolver().insert(uri.buildUpon().appendPath(String.valueOf(id)).appendPath("members").build(), member);
        }
        return id;
    }

    /** The music downloader's playback service, created once and handed to whoever binds it. */
    static MusicPlaybackService playbackService() {
        Application app = RuntimeEnvironment.getApplication();
        // Every media source reports a duration of 180000 ms (three minutes) and no preparation
        // delay, so playback can reach PLAYING without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
        Intent intent = new Intent(app, MusicPlaybackService.class);
        // Binding an intent for MusicPlaybackService returns this instance's binder, so the app
        // drives the same service object the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MusicPlaybackService.class), service.onBind(intent));
        return service;
    }

    /** The titles in the playback queue, in order. */
    static List<String> queueTitles() {
        UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
        List<String> titles = new ArrayList<>();
        // Ids of the current queue, in queue order, each resolved to its song's title.
        for (Integer id : app.getPlaybackQueue().getSongIds(PlaybackQueue.CURRENT_QUEUE)) {
            titles.add(app.getPlaybackQueue().getSong(id).getTitle());
        }
        return titles;
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static MusicPlayerActivity openPlayer() throws Exception {
        MusicPlayerActivity player = Robolectric.setupActivity(MusicPlayerActivity.class);
        // Blocks until the track tab shows all five songs, or fails after ten seconds if
        // fillMediaStore was not run.
        waitFor(() -> list(player, 0).getAdapter().getItemCount() == 5);
        return player;
    }

    /** The list of tab page (0 tracks, 1 albums, ... 5 folders). */
    static RecyclerView list(MusicPlayerActivity player, int page) {
        // The tab pages are children of the fragment in tabsContainer. Their position in the child
        // fragment manager is the page number, and each page's root view must be the RecyclerView.
        android.support.v4.app.Fragment tabs = player.getSupportFragmentManager()
                .findFragmentById(R.id.tabsContainer);
        return (RecyclerView) tabs.getChildFragmentManager().getFragments().get(page).getView();
    }

    static void showTab(MusicPlayerActivity player, int page) {
        ((TabLayout) player.findViewById(R.id.tabs)).getTabAt(page).select();
        // Advances the main looper clock by one second so delayed work from the tab switch has run
        // before the caller reads views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types the query into the search item of the shown tab. */
    static void search(MusicPlayerActivity player, String query) {
        MenuItem item = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The action view is expanded first so the SearchView exists. The query is set without
        // submitting, so only the text-change filter runs.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps (or long-presses) a row of a list, laying the list out first. */
    static void tapRow(RecyclerView list, int position, boolean longPress) {
        // Without a measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null. A row that doesn't fit in 480 by 800
        // would still be null here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        if (longPress) {
            row.performLongClick();
        } else {
            row.performClick();
        }
        // Runs what the click posted, so dialogs and started intents exist when the caller looks
        // for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MaterialDialog dialog() {
        // Takes the most recent dialog of any kind. The cast fails if that dialog is not a
        // MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void clickPositive(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background loads post their results). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A ten-second wall-clock limit. Each round idles the looper, checks the condition, then
        // sleeps 10 ms so background threads can finish. Exceptions thrown by the condition
        // propagate.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
