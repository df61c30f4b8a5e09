/*
 * Exercises the player's detail screens under Robolectric. Each test fills the media store, opens
 * the player, taps the first row of a tab and builds whatever activity the player started for a
 * result. It then checks the screen's title, its rows, playback from a row, playlist rename and
 * delete, song actions, and the tab reload that follows a returned result. openFirst keeps the
 * last started intent in a static field so a test can hand a result back to the player. titles
 * reads each row's title through the dialog its long-press opens.
 */
package com.RenleNor.MP3MusicDownloader.player;

import static com.RenleNor.MP3MusicDownloader.player.PlayerScreens.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.RenleNor.MP3MusicDownloader.MusicPlayerActivity;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlayerState;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.MusicPlaybackService;
import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.models.Playlist;
import com.RenleNor.MP3MusicDownloader.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerDetailTest {
    /**
     * Written by every openFirst call, so after a loop it holds the intent of the last detail
     * screen opened. It is never cleared, so a test must call openFirst before using it.
     */
    private static Intent lastStarted;

    /**
     * Each test starts from the same five songs, two genres and two playlists, so counts and first
     * rows are the same in every test.
     */
    @Before
    public void setUp() {
        PlayerScreens.fillMediaStore();
    }

    /** Taps the first row of a tab and opens the detail screen it asks for. */
    private static Activity openFirst(MusicPlayerActivity player, int page) {
        PlayerScreens.showTab(player, page);
        PlayerScreens.tapRow(list(player, page), 0, false);
        // The detail screen must have been started for a result with request code 10. Any other
        // start, or a missing one, fails here instead of later.
        ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        lastStarted = started.intent;
        // The detail activity is built with the very intent the player sent, so it receives the
        // extras that pick the album, artist, genre, playlist or folder.
        return Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A row's title is read from the dialog its long-press opens. Each dialog is dismissed before
     * the next row, so dialog() returns the new one, and titles come back in adapter order.
     */
    private static List<String> titles(Activity detail) {
        List<String> titles = new ArrayList<>();
        RecyclerView songs = detail.findViewById(R.id.recycleList);
        for (int i = 0; i < songs.getAdapter().getItemCount(); i++) {
            PlayerScreens.tapRow(songs, i, true);
            titles.add(PlayerScreens.dialog().getTitleView().getText().toString());
            PlayerScreens.dialog().dismiss();
        }
        return titles;
    }

    @Test
    public void eachAlbumArtistGenrePlaylistAndFolderListsItsSongsAndBackRefreshesTheTabs() throws Exception {
        MusicPlayerActivity player = PlayerScreens.openPlayer();
        // The tabs load in the background; the folder tab reaching its three rows is what this
        // test waits on before tapping any tab.
        PlayerScreens.waitFor(() -> list(player, 5).getAdapter().getItemCount() == 3);
        // Indexed by page minus one: albums, artists, genres, playlists, folders. For example page
        // 4 opens playlist Morning, whose rows follow play_order (Quiet, then Blue Moon); page 5
        // shows the folder name "calm" in lower case.
        String[] names = {"Calm", "Ella", "Jazz", "Morning", "calm"};
        List<List<String>> songs = Arrays.asList(Arrays.asList("Quiet"), Arrays.asList("Blue Moon", "Night Train"),
                Arrays.asList("Blue Moon", "Night Train"), Arrays.asList("Quiet", "Blue Moon"), Arrays.asList("Quiet"));
        for (int page = 1; page <= 5; page++) {
            Activity detail = openFirst(player, page);
            assertEquals(names[page - 1], detail.getTitle().toString());
            assertEquals(songs.get(page - 1), titles(detail));
        }

        // A song added meanwhile shows on the tabs once a detail screen returns.
        PlayerScreens.song("New Song", "Newcomer", "Fresh", "/music/new/new_song.mp3");
        // lastStarted is the folder detail intent from page 5. Returning RESULT_OK for it makes
        // the player reload its tabs, which now include the song inserted just before.
        shadowOf(player).receiveResult(lastStarted, Activity.RESULT_OK, null);
        // The new song brings a new folder, album and artist, so folders, albums and artists each
        // go from 3 to 4.
        PlayerScreens.waitFor(() -> list(player, 5).getAdapter().getItemCount() == 4);
        assertEquals(4, list(player, 1).getAdapter().getItemCount());
        assertEquals(4, list(player, 2).getAdapter().getItemCount());
        // Only the first refresh (after the permission) reloads the track tab.
        assertEquals(5, list(player, 0).getAdapter().getItemCount());
    }

    @Test
    public void grantingTheMediaPermissionReloadsEveryTabIncludingTracks() throws Exception {
        MusicPlayerActivity player = PlayerScreens.openPlayer();
        ShadowActivity.PermissionsRequest request = shadowOf(player).getLastRequestedPermission();
        // The player is expected to have asked for READ_MEDIA_AUDIO when it opened.
        assertEquals("android.permission.READ_MEDIA_AUDIO", request.requestedPermissions[0]);

        PlayerScreens.song("New Song", "Newcomer", "Fresh", "/music/new/new_song.mp3");
        player.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        PlayerScreens.waitFor(() -> list(player, 0).getAdapter().getItemCount() == 6);
        PlayerScreens.waitFor(() -> list(player, 5).getAdapter().getItemCount() == 4);
    }

    @Test
    public void aTapOnADetailScreenPlaysItsSongsFromThatSong() throws Exception {
        // Created before the player, so the player's bind to the playback service reaches this
        // instance and the test can read its state.
        MusicPlaybackService service = PlayerScreens.playbackService();
        Activity detail = openFirst(PlayerScreens.openPlayer(), 4);

        // Row 1 of Morning is Blue Moon. The queue must hold the whole playlist in order, while
        // the current song is the one tapped.
        PlayerScreens.tapRow(detail.findViewById(R.id.recycleList), 1, false);

        PlayerScreens.waitFor(() -> service.getState() == PlayerState.PLAYING);
        assertEquals(Arrays.asList("Quiet", "Blue Moon"), PlayerScreens.queueTitles());
        assertEquals("Blue Moon", ((com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication)
                RuntimeEnvironment.getApplication()).getCurrentSong().getTitle());
    }

    @Test
    public void aPlaylistIsRenamedAndDeleted() throws Exception {
        Activity detail = openFirst(PlayerScreens.openPlayer(), 4);

        shadowOf(detail).clickMenuItem(R.id.action_rename);
        PlayerScreens.dialog().getInputEditText().setText("Wake up");
        PlayerScreens.clickPositive(PlayerScreens.dialog());
        assertEquals("Wake up", detail.getTitle().toString());
        // Morning is the first of the two playlists, so index 0 is the renamed one.
        assertEquals("Wake up", MusicLibrary.getInstance().getPlaylists(detail, false).get(0).getName());

        shadowOf(detail).clickMenuItem(R.id.action_delete);
        PlayerScreens.clickPositive(PlayerScreens.dialog());
        assertTrue(detail.isFinishing());
        ArrayList<Playlist> left = MusicLibrary.getInstance().getPlaylists(detail, false);
        // Deleting Morning leaves only the empty Evening playlist, and the detail screen finishes
        // itself.
        assertEquals(1, left.size());
        assertEquals("Evening", left.get(0).getName());
    }

    @Test
    public void aSongIsAddedToAPlaylistAndDeleted() throws Exception {
        // Page 2's first row is the artist Ella, whose rows are Blue Moon (0) and Night Train (1).
        Activity detail = openFirst(PlayerScreens.openPlayer(), 2);
        RecyclerView songs = detail.findViewById(R.id.recycleList);

        // Night Train: add to playlist, Evening
        PlayerScreens.tapRow(songs, 1, true);
        PlayerScreens.tapRow(PlayerScreens.dialog().getRecyclerView(), 0, false);
        // In the playlist picker Morning is row 0 and Evening is row 1.
        PlayerScreens.tapRow(PlayerScreens.dialog().getRecyclerView(), 1, false);
        ArrayList<Song> evening = MusicLibrary.getInstance().getPlaylistSongs(detail, PlayerScreens.eveningId);
        assertEquals("Night Train", evening.get(0).getTitle());

        // Blue Moon: delete
        PlayerScreens.tapRow(songs, 0, true);
        // In Blue Moon's long-press menu row 1 is the delete action, and the confirmation dialog's
        // positive button carries it out.
        PlayerScreens.tapRow(PlayerScreens.dialog().getRecyclerView(), 1, false);
        PlayerScreens.clickPositive(PlayerScreens.dialog());
        assertEquals(1, songs.getAdapter().getItemCount());
        assertFalse(MusicLibrary.getInstance().getSongs(detail).toString().contains("Blue Moon"));
        // The song is gone from both the artist screen (1 row left) and the library (4 of the 5
        // songs).
        assertEquals(4, MusicLibrary.getInstance().getSongs(detail).size());
    }
}
