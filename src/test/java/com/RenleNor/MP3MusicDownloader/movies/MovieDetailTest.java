/*
 * Robolectric tests of a movie's detail page: its info panel, its episode grid, the quality dialog
 * and the hand-off of a stream to the external player named in SplashActivity.providerPlayerUrl.
 * setUp opens the fourth movie of the home grid, which has six episodes, and waits for them. play
 * taps an episode, picks a quality and confirms. The tests cover the sort toggle, the install
 * prompt when the player cannot start, the fallback when an episode lacks the remembered quality,
 * and the page's lifecycle when it is left before its episodes arrive.
 */
package com.RenleNor.MP3MusicDownloader.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.CategoryBaseFragment;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.FrmMovieDetail;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.MovieDetailListFragment;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.MovieInfoFragment;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest {
    private FrmMovieDetail detail;
    private MovieDetailListFragment episodes;

    /** Opens "The Silent Signal" (six episodes) from the movie grid and waits for its episodes. */
    @Before
    public void setUp() throws Exception {
        Movies.setUp();
        AppCompatActivity home = Movies.openMoviesFromHub();
        final CategoryBaseFragment grid = Movies.fragment(home, R.id.home_container);
        Movies.waitFor(() -> grid.gridView.getCount() == 32);
        grid.gridView.performItemClick(null, 3, 3);
        detail = Movies.start(Movies.next(home));
        episodes = Movies.fragment(detail, R.id.detail_episodes);
        Movies.waitFor(() -> episodes.gridView.getCount() == 6);
    }

    /**
     * Each episode cell is itself a TextView, so its text is read directly.
     */
    private String episode(int position) {
        GridView grid = episodes.gridView;
        return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
    }

    /** Taps the episode, picks the quality and presses Play. */
    private void play(int position, int quality) throws Exception {
        episodes.gridView.performItemClick(null, position, position);
        // The dialog only appears after the episode's qualities load, so the wait checks both its
        // type and that it is showing.
        Movies.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each episode tapped through play offers 720p as its second quality.
        assertEquals("720p", dialog.getListView().getAdapter().getItem(1));
        dialog.getListView().performItemClick(null, quality, quality);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper once, which runs the start of the player.
        Movies.waitFor(() -> true);
    }

    @Test
    public void showsTheMovieItsEpisodesSortsThemAndPlaysAStreamInTheExternalPlayer() throws Exception {
        View info = detail.findViewById(R.id.detail_info);
        assertEquals("The Silent Signal", ((TextView) info.findViewById(R.id.name)).getText().toString());
        assertEquals("The Silent Signal", detail.getSupportActionBar().getTitle());
        assertTrue(((TextView) info.findViewById(R.id.txt_des)).getText().toString().startsWith("The Silent Signal ("));
        assertEquals("A silent story about a signal and the people who would do anything for it.",
                ((TextView) info.findViewById(R.id.txt_info)).getText().toString());
        Movies.waitFor(() -> ((ImageView) info.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

        assertEquals("Episode 1", episode(0));
        // Sort reverses the list, putting Episode 6 first; a second sort restores Episode 1.
        Movies.clickMenu(detail, "Sort");
        assertEquals("Episode 6", episode(0));
        // The sort icon's resource shows the current direction.
        assertEquals(R.drawable.sortbysize_down,
                shadowOf(Movies.menuItem(detail, "Sort").getIcon()).getCreatedFromResId());
        Movies.clickMenu(detail, "Sort");
        assertEquals("Episode 1", episode(0));

        String player = "com.example.provplayer";
        SplashActivity.providerPlayerUrl = player;
        // The expected component is the configured package plus its .ui.ProPlayer class.
        ComponentName component = new ComponentName(player, player + ".ui.ProPlayer");
        // Position 1 is Episode 2 and quality 1 is 720p, which gives the stream m4-2-720p.mp4 as
        // the intent's data.
        play(1, 1);
        Intent intent = Movies.next(detail);
        assertEquals(component, intent.getComponent());
        assertEquals("http://movie-api.example/media/m4-2-720p.mp4", intent.getDataString());
        assertEquals("Episode 2", intent.getStringExtra("title"));
    }

    @Test
    public void withoutThePlayerPlayOffersToInstallIt() throws Exception {
        // the config's player is not installed: starting it fails
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        play(0, 0);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("You need ProVPlayer for playing this video, Please install it for free. OK - install from google play…",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aQualityTheNextEpisodeLacksPlaysItsLastQuality() throws Exception {
        play(1, 1);
        // Consumes the first started intent, so the next call returns the one for the sixth
        // episode.
        Movies.next(detail);
        // the sixth episode has 360p alone
        episodes.gridView.performItemClick(null, 5, 5);
        Movies.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Movies.waitFor(() -> true);
        assertEquals("http://movie-api.example/media/m4-6-360p.mp4", Movies.next(detail).getDataString());
    }

    @Test
    public void leftBeforeItsEpisodesCameTheMovieLoadsThemOnReturnAndLetsGoOfItsViewsWhenClosed() throws Exception {
        ActivityController<FrmMovieDetail> again = Robolectric.buildActivity(FrmMovieDetail.class, detail.getIntent());
        // The activity is stopped and restarted before the episodes arrive; the list must still
        // fill once it is back.
        final MovieDetailListFragment list = Movies.fragment(again.create().start().stop().restart().get(), R.id.detail_episodes);
        Movies.waitFor(() -> list.gridView.getCount() == 6);
        // Runs the rest of the lifecycle through destroy.
        again.resume().pause().stop().destroy();
        Field info = MovieInfoFragment.class.getDeclaredField("infoView");
        info.setAccessible(true);
        // infoView is a static field, read with a null receiver; after destroy it must be null so
        // the closed page's views are not held.
        assertNull(info.get(null));
    }
}
