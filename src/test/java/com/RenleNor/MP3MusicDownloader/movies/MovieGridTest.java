package com.RenleNor.MP3MusicDownloader.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.CategoryBaseFragment;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.FrmMovieHome;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.GenreMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieGridTest {

    @Before
    public void setUp() throws Exception {
        Movies.setUp();
    }

    @Test
    public void hubOpensTheMovieGridWhichPagesOnWhileScrolling() throws Exception {
        AppCompatActivity home = Movies.openMoviesFromHub();
        assertTrue(home instanceof FrmMovieHome);
        final CategoryBaseFragment grid = Movies.fragment(home, R.id.home_container);
        assertTrue(grid instanceof GenreMenuFragment);

        Movies.waitFor(() -> grid.gridView.getCount() == 32);
        assertEquals("The Silent River", ((android.widget.TextView) grid.gridView.getAdapter()
                .getView(0, null, grid.gridView).findViewById(R.id.poster_name)).getText().toString());

        grid.gridView.setSelection(31);
        Movies.waitFor(() -> grid.gridView.getCount() == 64);
        grid.gridView.setSelection(63);
        Movies.waitFor(() -> grid.gridView.getCount() == 70);
        assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.listContainer).getVisibility());
    }
}
