/*
 * Tests the player's six tabs under Robolectric. They cover opening the player from the hub
 * screen, search filtering on each tab, how background reloads reach the lists, and the floating
 * button's behaviour per tab. Every test starts from fillMediaStore's data, so COUNTS are that
 * data's row counts and each entry in QUERIES matches exactly one row on its tab. One test holds
 * AsyncTask work in a list, which lets it choose when loads run relative to searches and to the
 * main looper.
 */
package com.RenleNor.MP3MusicDownloader.player;

import static com.RenleNor.MP3MusicDownloader.player.PlayerScreens.list;
import static com.RenleNor.MP3MusicDownloader.player.PlayerScreens.showTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.MusicPlayerActivity;
import com.RenleNor.MP3MusicDownloader.New_Start_Activity;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlayerState;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.MusicPlaybackService;
import com.RenleNor.MP3MusicDownloader.fragments.MainTabsFragment;
import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTabsTest {
    // Per tab: a query matching one item (upper case), and the tab's full count.
    private static final String[] QUERIES = {"ROLL", "LOU", "BAND", "JAZ", "EVEN", "CAL"};
    /**
     * Indexed by page: 5 tracks, 3 albums, 3 artists, 2 genres, 2 playlists, 3 folders. For
     * example "EVEN" on page 4 matches Evening but not Morning.
     */
    private static final int[] COUNTS = {5, 3, 3, 2, 2, 3};

    @Before
    public void setUp() {
        PlayerScreens.fillMediaStore();
    }

    @Test
    public void theHubOpensSixTabsWhoseSearchFiltersByName() throws Exception {
        SplashActivity.playerEnabled = "true";
        New_Start_Activity hub = Robolectric.setupActivity(New_Start_Activity.class);
        LinearLayout buttons = hub.findViewById(R.id.hub_buttons);
        // The button is found by its text matching hub_player. If several match the last one wins;
        // if none does, open stays null and the click throws.
        Button open = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (button.getText().toString().equals(hub.getString(R.string.hub_player))) {
                open = button;
            }
        }
        open.performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());

        // Built with the hub's intent, so the player starts just as the hub launched it.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, started).setup().get();
        // The folder tab reaching three rows is what the test waits on before switching tabs.
        PlayerScreens.waitFor(() -> list(player, 5).getAdapter().getItemCount() == 3);
        for (int page = 0; page < 6; page++) {
            showTab(player, page);
            RecyclerView.Adapter adapter = list(player, page).getAdapter();
            assertEquals(COUNTS[page], adapter.getItemCount());
            PlayerScreens.search(player, QUERIES[page]);
            assertEquals(QUERIES[page], 1, adapter.getItemCount());
            // Three letters of the matching query plus X, such as "ROLX" on tracks, match nothing,
            // so the list empties.
            PlayerScreens.search(player, QUERIES[page].substring(0, 3) + "X");
            assertEquals(0, adapter.getItemCount());
            // Clearing the query brings back the tab's full count.
            PlayerScreens.search(player, "");
            assertEquals(COUNTS[page], adapter.getItemCount());
        }
    }

    @Test
    public void searchBeforeTheListsLoadAndReloadsReachTheListsOnTheMainThread() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected instead of run, so every list is still empty while the
        // searches below are typed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MusicPlayerActivity player = Robolectric.setupActivity(MusicPlayerActivity.class);
        for (int page = 1; page < 6; page++) {
            showTab(player, page);
            PlayerScreens.search(player, QUERIES[page]);
        }
        // Runs a copy of the held tasks, so anything added to held while they run does not disturb
        // the iteration. The idle that follows delivers their results.
        new ArrayList<>(held).forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // The folder tab shows only "calm": the query typed before loading was applied to the rows
        // that arrived later.
        assertEquals(1, list(player, 5).getAdapter().getItemCount());

        // Sun brings a new album, artist, folder and genre (Pop), and Noon a new playlist, so tabs
        // 1 to 5 each gain exactly one row.
        PlayerScreens.member(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "Pop",
                PlayerScreens.song("Sun", "Sol", "Day", "/music/day/sun.mp3"));
        PlayerScreens.member(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "Noon");
        int[] shown = new int[6];
        for (int page = 1; page < 6; page++) shown[page] = list(player, page).getAdapter().getItemCount();
        // Old tasks are dropped, so only the loads queued by refreshTabs run. They run on the test
        // thread, not the main looper.
        held.clear();
        ((MainTabsFragment) player.getSupportFragmentManager().findFragmentById(R.id.tabsContainer)).refreshTabs(false);
        held.forEach(Runnable::run);
        // Until the main thread takes the results, each list keeps the rows it was told of.
        for (int page = 1; page < 6; page++) assertEquals(shown[page], list(player, page).getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper runs, each list shows its full count plus the one new row.
        for (int page = 1; page < 6; page++) assertEquals(COUNTS[page] + 1, list(player, page).getAdapter().getItemCount());
    }

    @Test
    public void theButtonShufflesAllTracksIntoPlayback() throws Exception {
        // Must exist before the player so the player binds to this instance.
        MusicPlaybackService service = PlayerScreens.playbackService();
        MusicPlayerActivity player = PlayerScreens.openPlayer();

        // On the track tab, the default page, the button starts shuffled playback of all five
        // tracks. The queue is checked to contain the chosen current song.
        player.findViewById(R.id.fab).performClick();

        PlayerScreens.waitFor(() -> service.getState() == PlayerState.PLAYING);
        assertEquals(5, PlayerScreens.queueTitles().size());
        assertTrue(new AppPreferences(RuntimeEnvironment.getApplication()).getShuffle());
        assertTrue(PlayerScreens.queueTitles().contains(
                ((UIApplication) RuntimeEnvironment.getApplication()).getCurrentSong().getTitle()));
    }

    @Test
    public void theButtonCreatesAPlaylistOnThePlaylistTab() throws Exception {
        MusicPlayerActivity player = PlayerScreens.openPlayer();
        showTab(player, 4);

        player.findViewById(R.id.fab).performClick();
        PlayerScreens.dialog().getInputEditText().setText("Road trip");
        PlayerScreens.clickPositive(PlayerScreens.dialog());

        PlayerScreens.waitFor(() -> list(player, 4).getAdapter().getItemCount() == 3);
        // The new playlist comes after Morning and Evening, so it is at index 2 and the tab
        // reaches 3 rows.
        assertEquals("Road trip", MusicLibrary.getInstance().getPlaylists(player, false).get(2).getName());
    }

    @Test
    public void theButtonShowsOnlyOnTracksAndPlaylists() throws Exception {
        MusicPlayerActivity player = PlayerScreens.openPlayer();
        View fab = player.findViewById(R.id.fab);
        // Indexed by page. The pages are visited out of order so each visibility results from that
        // tab's own switch.
        boolean[] shown = {true, false, false, false, true, false};
        for (int page : new int[]{1, 4, 2, 0, 3, 5}) {
            showTab(player, page);
            assertEquals("tab " + page, shown[page], fab.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void theButtonHidesWhileScrollingDownAndComesBackOnScrollUp() throws Exception {
        MusicPlayerActivity player = PlayerScreens.openPlayer();
        View fab = player.findViewById(R.id.fab);
        CoordinatorLayout coordinator = (CoordinatorLayout) fab.getParent();
        RecyclerView tracks = list(player, 0);

        coordinator.onStartNestedScroll(tracks, tracks, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        // A downward scroll of 30 px moves the button down. The one-second idle lets its animation
        // finish before translationY is read.
        coordinator.onNestedScroll(tracks, 0, 30, 0, 0, ViewCompat.TYPE_TOUCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fab.getTranslationY() > 0);

        // Scrolling back up by the same amount returns the button to its resting position.
        coordinator.onNestedScroll(tracks, 0, -30, 0, 0, ViewCompat.TYPE_TOUCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, fab.getTranslationY(), 0.01f);

        // A horizontal scroll is not followed.
        assertTrue(!coordinator.onStartNestedScroll(tracks, tracks, ViewCompat.SCROLL_AXIS_HORIZONTAL, ViewCompat.TYPE_TOUCH));
    }
}
