package com.RenleNor.MP3MusicDownloader.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.CategoryBaseFragment;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.FrmMovieDetail;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.FrmMovieHome;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.GenreMenuFragment;

import com.RenleNor.MP3MusicDownloader.helpers.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MovieGridTest {

    @Before
    public void setUp() throws Exception {
        Movies.setUp();
    }

    @Test
    public void hubOpensTheMovieGridWhichPagesOnWhileScrollingUntilTheLastPage() throws Exception {
        AppCompatActivity home = Movies.openMoviesFromHub();
        assertTrue(home instanceof FrmMovieHome);
        final CategoryBaseFragment grid = Movies.fragment(home, R.id.home_container);
        // The hub's movies button opens a home whose container holds the genre-menu grid.
        assertTrue(grid instanceof GenreMenuFragment);

        Movies.waitFor(() -> grid.gridView.getCount() == 32);
        assertEquals("The Silent River", ((TextView) grid.gridView.getAdapter()
                .getView(0, null, grid.gridView).findViewById(R.id.poster_name)).getText().toString());

        // Selecting the last loaded item loads the next page: 32 becomes 64, then 70 after the
        // short third page.
        grid.gridView.setSelection(31);
        Movies.waitFor(() -> grid.gridView.getCount() == 64);
        grid.gridView.setSelection(63);
        Movies.waitFor(() -> grid.gridView.getCount() == 70);
        assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.listContainer).getVisibility());

        // the third page was the last: scrolling to the end again asks for nothing (a request to
        // this address would fail and show the empty view)
        AdConfig.mainUrl = "http://movie-api.example/none/";
        // Moving to the top and back to the last item fires the end-of-list scroll again.
        grid.gridView.setSelection(0);
        Movies.waitFor(() -> true);
        grid.gridView.setSelection(69);
        // Half a second gives a request, had one gone out, time to fail before the checks.
        Movies.settle();
        assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.listContainer).getVisibility());
        assertEquals(70, grid.gridView.getCount());
    }

    @Test
    public void aFailedRequestShowsTheEmptyViewAndTryAgainReloads() throws Exception {
        // The working address is kept so it can be restored before the retry.
        String api = AdConfig.mainUrl;
        AdConfig.mainUrl = "http://movie-api.example/none/";
        final CategoryBaseFragment grid = Movies.fragment(Movies.openMoviesFromHub(), R.id.home_container);
        final View empty = grid.getView().findViewById(R.id.emptyContainer);
        Movies.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        AdConfig.mainUrl = api;
        grid.getView().findViewById(R.id.bnt_tryagain).performClick();
        // The retry uses the restored address: the first page loads and the empty view is hidden
        // again.
        Movies.waitFor(() -> grid.gridView.getCount() == 32);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void anAnswerThatIsNotEncodedJsonShowsTheEmptyView() throws Exception {
        // the image server answers every address with a PNG
        AdConfig.mainUrl = "http://images.example/images/";
        final CategoryBaseFragment grid = Movies.fragment(Movies.openMoviesFromHub(), R.id.home_container);
        // A PNG body cannot be read as the expected JSON, so the grid stays empty and the empty
        // view shows.
        Movies.waitFor(() -> grid.getView().findViewById(R.id.emptyContainer).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.gridView.getCount());
    }

    @Test
    public void aMovieTheApiDoesNotKnowShowsTheEmptyViewAndBlankInfo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmMovieDetail.class)
                .putExtra("ID", "m999").putExtra("Name", "Unknown");
        FrmMovieDetail detail = Movies.start(intent);
        final View episodes = detail.findViewById(R.id.detail_episodes);
        Movies.waitFor(() -> episodes.findViewById(R.id.emptyContainer).getVisibility() == View.VISIBLE);
        View info = detail.findViewById(R.id.detail_info);
        // The info panel stops its progress and leaves its text blank.
        assertEquals(View.GONE, info.findViewById(R.id.progressContainer).getVisibility());
        assertEquals("", ((TextView) info.findViewById(R.id.txt_info)).getText().toString());
    }
}
