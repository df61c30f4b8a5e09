package com.RenleNor.MP3MusicDownloader.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.player.ProVideoPlayer;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.CategoryBaseFragment;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.DownloadsFragment;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.FavoritesFragment;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.FrmMovieDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FavoritesAndDownloadsTest {
    private AppCompatActivity home;

    @Before
    public void setUp() throws Exception {
        Movies.setUp();
        home = Movies.openMoviesFromHub();
    }

    /**
     * Asks the adapter for a newly bound view, so the text comes from the adapter's data and not
     * from a laid-out row.
     */
    private static String text(GridView grid, int position, int id) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    /** Presses the home button and waits until the fragment shows its list or its empty view. */
    private <T> T open(int button, Class<T> type) throws Exception {
        home.findViewById(button).performClick();
        Movies.waitFor(() -> type.isInstance(Movies.fragment(home, R.id.home_container))
                && Movies.fragment(home, R.id.home_container).getView().findViewById(R.id.progressContainer)
                .getVisibility() == View.GONE);
        return type.cast(Movies.fragment(home, R.id.home_container));
    }

    @Test
    public void aMovieAddedOnItsPageIsListedInTheFavoritesAndOpensItsPage() throws Exception {
        FavoritesFragment none = open(R.id.home_favorites, FavoritesFragment.class);
        assertEquals(View.VISIBLE, none.getView().findViewById(R.id.emptyContainer).getVisibility());
        assertEquals("You have no item favorites !",
                ((TextView) none.getView().findViewById(R.id.internalEmpty)).getText().toString());

        final CategoryBaseFragment movies = open(R.id.home_movies, CategoryBaseFragment.class);
        Movies.waitFor(() -> movies.gridView.getCount() == 32);
        // Position 1 is the movie the later checks expect: "The Silent Empire", ID m2.
        movies.gridView.performItemClick(null, 1, 1);
        FrmMovieDetail detail = Movies.start(Movies.next(home));
        Movies.clickMenu(detail, "Add to favorites");
        // menuItem throws when no item has this title, so this line checks that the menu now
        // offers removal.
        Movies.menuItem(detail, "Remove from favorites");
        detail.finish();

        // Reopening the tab reloads it, this time with the saved favorite.
        FavoritesFragment favorites = open(R.id.home_favorites, FavoritesFragment.class);
        assertEquals(1, favorites.gridView.getCount());
        assertEquals("The Silent Empire", text(favorites.gridView, 0, R.id.poster_name));
        favorites.gridView.performItemClick(null, 0, 0);
        Intent intent = Movies.next(home);
        assertEquals(FrmMovieDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals("m2", intent.getStringExtra("ID"));
        assertEquals("http://images.example/images/posters/m2.png", intent.getStringExtra("Image"));
    }

    @Test
    public void downloadedVideosAreListedPlayedDeletedOrOpenedInAnotherPlayer() throws Exception {
        // External storage is reported as mounted before the tab is first opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadsFragment none = open(R.id.home_downloads, DownloadsFragment.class);
        assertEquals("You have no item download !",
                ((TextView) none.getView().findViewById(R.id.internalEmpty)).getText().toString());

        File folder = home.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File first = new File(folder, "First Movie.mp4");
        for (String name : new String[]{"First Movie.mp4", "Second Movie.mkv", "notes.txt"}) {
            // createNewFile returns false if the file already exists, so the assertion also checks
            // that the folder started without these names.
            assertTrue(new File(folder, name).createNewFile());
        }
        DownloadsFragment downloads = open(R.id.home_downloads, DownloadsFragment.class);
        // Two entries from three files: the text file is not listed.
        assertEquals(2, downloads.gridView.getCount());
        assertEquals("First Movie.mp4", text(downloads.gridView, 0, R.id.download_title));

        downloads.gridView.performItemClick(null, 0, 0);
        // The positive button plays the file in the app's own player.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // When the condition is already true, waitFor only idles the main looper once, which runs
        // the work the click posted.
        Movies.waitFor(() -> true);
        Intent play = Movies.next(home);
        assertEquals(first.getAbsolutePath(), play.getStringExtra("DOWNLOAD_LINK"));
        ProVideoPlayer player = Movies.start(play);
        // The player gets the same absolute path that the intent carried.
        assertEquals(first.getAbsolutePath(),
                shadowOf((VideoView) player.findViewById(R.id.player_video)).getVideoPath());

        downloads.gridView.performItemClick(null, 0, 0);
        // The neutral button hands the file to a system chooser for video types.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Movies.waitFor(() -> true);
        Intent chooser = Movies.next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        downloads.gridView.performItemClick(null, 0, 0);
        // The negative button deletes the file; the grid shrinks from 2 to 1 and the second file
        // moves to position 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Movies.waitFor(() -> downloads.gridView.getCount() == 1);
        assertFalse(first.exists());
        assertEquals("Second Movie.mkv", text(downloads.gridView, 0, R.id.download_title));
    }
}
