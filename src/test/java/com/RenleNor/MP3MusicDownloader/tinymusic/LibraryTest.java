/*
 * Robolectric tests for the library tab of MainActivity. It has pager pages of songs, artists,
 * albums and playlists, and tapping a row opens LibrarySongActivity with the songs for that entry.
 * The action mode then queues, plays, deletes, or adds songs to and removes them from playlists.
 * setUp adds three local songs with overlapping artists and albums so every filtered list has a
 * known size, builds a "Mix" playlist, and opens the library tab. The helpers page and open wait
 * for an expected row count before returning, so each later click lands on a laid-out list. Both
 * tests assert on the media store and the PlaybackQueue rather than only on the views.
 */
package com.RenleNor.MP3MusicDownloader.tinymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.LibrarySongActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class LibraryTest extends TinyMusicEnv {
    /**
     * Media ids from addLocalSong. Ann has Alpha and Gamma, Bob has Beta, album First has Alpha
     * and Beta, and album Second has Gamma, which yields the row counts checked below.
     */
    private int alpha, beta, gamma;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        alpha = addLocalSong("Alpha", "Ann", "First", 200000);
        beta = addLocalSong("Beta", "Bob", "First", 150000);
        gamma = addLocalSong("Gamma", "Ann", "Second", 100000);
        // Mix is created through the queue but filled through the song store, with Beta then
        // Gamma.
        int mix = app.getPlaybackQueue().createPlaylist("Mix");
        app.getSongStore().addToPlaylist(mix, Arrays.asList(beta, gamma));
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Tab 2 is the Library tab, which shows the pager.
        main.getSupportActionBar().getTabAt(2).select();
    }

    /**
     * Moves the pager to a position, takes that page's fragment from the adapter, and waits until
     * its list has exactly rows children. The tests use position 1 for songs, 2 for artists, 3 for
     * albums and 4 for playlists.
     */
    private ListView page(int position, int rows) throws Exception {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        Fragment fragment = ((MainActivity.MainPagerAdapter) pager.getAdapter()).getItem(position);
        waitFor(() -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(android.R.id.list)).getChildCount() == rows);
        return fragment.getView().findViewById(android.R.id.list);
    }

    /**
     * Clicking a row makes MainActivity start LibrarySongActivity for a result. The recorded
     * intent is used to build that activity, and the method returns once its list shows the
     * expected count.
     */
    private LibrarySongActivity open(ListView list, int position, int rows) throws Exception {
        list.performItemClick(row(list, position), position, position);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        LibrarySongActivity songs = Robolectric.buildActivity(LibrarySongActivity.class, intent).setup().visible().get();
        waitFor(() -> songList(songs).getChildCount() == rows);
        return songs;
    }

    private static ListView songList(LibrarySongActivity activity) {
        // The fragment's root view is the song ListView itself.
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.library_song_view).getView();
    }

    private int count(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Clicks the positive button, then idles the main looper so any work the click posts runs
     * before the next assert.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Runs a command from the current action mode's menu, as if its item were tapped.
     */
    private void act(int item) {
        app.getActionMode().getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void pagesArtistsAndAlbumsOpenFilteredSongsToQueuePlayAndDelete() throws Exception {
        ListView songs = page(1, 3);
        assertEquals("Alpha", ((TextView) row(songs, 0).findViewById(R.id.song)).getText().toString());
        // Alpha lasts 200000 ms, which is 200 s, shown as 3:20.
        assertEquals("3:20", ((TextView) row(songs, 0).findViewById(R.id.song_duration)).getText().toString());
        // the album art comes from the media store
        waitFor(() -> ((android.widget.ImageView) row(songs, 0).findViewById(R.id.art)).getDrawable() != null);

        ListView artists = page(2, 2);
        // Artists are Ann and Bob, and Ann's row counts two songs (Alpha and Gamma).
        assertEquals("(2)", ((TextView) row(artists, 0).findViewById(R.id.count)).getText().toString());
        LibrarySongActivity ann = open(artists, 0, 2);
        assertEquals("Ann", ann.getTitle().toString());
        // Ann's list is Alpha then Gamma, so row 1 puts only Gamma on the queue.
        songList(ann).performItemClick(row(songList(ann), 1), 1, 1);
        act(R.id.add_to_queue);
        assertEquals(Arrays.asList(gamma), app.getPlaybackQueue().getSongIds(PlaybackQueue.QUEUE));

        shadowOf(ann).clickMenuItem(R.id.select_all_library);
        assertEquals("2 selected", app.getActionMode().getTitle());
        act(R.id.song_menu_play);
        assertTrue(ann.isFinishing());
        assertEquals("play", shadowOf(ann).getResultIntent().getStringExtra("action"));
        assertEquals(Activity.RESULT_OK, shadowOf(ann).getResultCode());
        // Starting from a queue of [Gamma], play yields [Gamma, Alpha] with index 1. Alpha becomes
        // current and Gamma isn't added a second time.
        assertEquals(Arrays.asList(gamma, alpha), app.getPlaybackQueue().getSongIds(PlaybackQueue.QUEUE));
        assertEquals(1, prefs.getCurrentSongIndex());
        // receiveResult takes the request intent first. open already consumed the pending request,
        // so a fresh LibrarySongActivity intent is given when none is pending, and the result
        // carrying "play" is handed back to main.
        play(() -> shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult() == null
                ? new Intent(main, LibrarySongActivity.class) : null, Activity.RESULT_OK, shadowOf(ann).getResultIntent()));
        assertEquals("Alpha", app.getCurrentSong().getTitle());

        // Albums page has First and Second. First holds Alpha and Beta, so row 1 is Beta.
        LibrarySongActivity first = open(page(3, 2), 0, 2);
        assertEquals("First", first.getTitle().toString());
        songList(first).performItemClick(row(songList(first), 1), 1, 1);
        act(R.id.delete_library_song);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // A media store URI with Beta's id returns no rows once the delete is confirmed.
        assertEquals(0, count(Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(beta))));
        // The open album list refreshes to the one remaining song.
        waitFor(() -> songList(first).getChildCount() == 1);
    }

    @Test
    public void playlistsTakeSongsLoseSongsPlayAndGo() throws Exception {
        // Row 0 of the artists page is Ann, so this list is Alpha then Gamma, and row 0 selects
        // Alpha.
        LibrarySongActivity all = open(page(2, 2), 0, 2);
        songList(all).performItemClick(row(songList(all), 0), 0, 0);
        act(R.id.add_to_new);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The typed name becomes the new playlist, which holds only the one selected song.
        dialog.getInputEditText().setText("Road trip");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Integer roadTrip = app.getPlaybackQueue().findPlaylist("Road trip");
        assertEquals(1, count(Playlists.Members.getContentUri("external", roadTrip)));

        songList(all).performItemClick(row(songList(all), 0), 0, 0);
        act(R.id.add_to_existing);
        RecyclerView names = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's RecyclerView has no view holders until it is measured and laid out, so a
        // 480x800 layout is forced before position 0 is looked up.
        names.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        names.layout(0, 0, 480, 800);
        names.findViewHolderForAdapterPosition(0).itemView.performClick(); // "Mix" comes before "Road trip"
        int mix = app.getPlaybackQueue().findPlaylist("Mix");
        // Mix held Beta and Gamma, and adding Alpha gives three members.
        assertEquals(3, count(Playlists.Members.getContentUri("external", mix)));

        ListView playlists = page(4, 2);
        // Mix comes first on the playlists page, and its list shows all three members.
        LibrarySongActivity mixSongs = open(playlists, 0, 3);
        songList(mixSongs).performItemClick(row(songList(mixSongs), 0), 0, 0);
        // The remove item is shown when the song list belongs to a playlist.
        assertTrue(app.getActionMode().getMenu().findItem(R.id.remove_library_song).isVisible());
        act(R.id.remove_library_song);
        // Row 0 was Beta, and removing it leaves Mix with Gamma and Alpha.
        assertEquals(2, count(Playlists.Members.getContentUri("external", mix)));
        mixSongs.finish();

        // a long press selects a playlist; play replaces the queue with it from the first song
        playlists.getOnItemLongClickListener().onItemLongClick(playlists, row(playlists, 0), 0, 0);
        assertEquals("Mix", app.getActionMode().getTitle());
        // Play replaces the queue with Mix in its member order and starts at index 0.
        play(() -> act(R.id.playlist_menu_play));
        assertEquals(Arrays.asList(gamma, alpha), app.getPlaybackQueue().getSongIds(PlaybackQueue.QUEUE));
        assertEquals(0, prefs.getCurrentSongIndex());

        // Row 1 is Road trip. After it is deleted, the list shrinks to the single Mix row.
        playlists.getOnItemLongClickListener().onItemLongClick(playlists, row(playlists, 1), 1, 1);
        act(R.id.delete_playlist);
        assertNull(app.getPlaybackQueue().findPlaylist("Road trip"));
        waitFor(() -> playlists.getChildCount() == 1);
        // a new long press after the delete starts a new action mode
        playlists.getOnItemLongClickListener().onItemLongClick(playlists, row(playlists, 0), 0, 0);
        act(R.id.delete_playlist);
        assertNull(app.getPlaybackQueue().findPlaylist("Mix"));
    }
}
