package com.RenleNor.MP3MusicDownloader.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.CategoryBaseFragment;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.FrmCategory;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.GenreDialogFragment;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.GenreFragment;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.SearchFragment;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GenresAndSearchTest {
    private AppCompatActivity home;

    @Before
    public void setUp() throws Exception {
        Movies.setUp();
        home = Movies.openMoviesFromHub();
        // the home fills the genre list from the movie API
        Movies.waitFor(() -> ((UIApplication) home.getApplication()).genres.size() == 6);
    }

    /**
     * The poster title at this position, bound by the adapter into a new view.
     */
    private static String name(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.poster_name)).getText().toString();
    }

    private static void pick(ListView list, int position) {
        // The position is passed as the item id as well.
        list.performItemClick(null, position, position);
    }

    @Test
    public void bothGenresMenusFilterTheGrid() throws Exception {
        // The home container already holds the movie grid when the home opens.
        final CategoryBaseFragment movies = Movies.fragment(home, R.id.home_container);
        Movies.waitFor(() -> movies.gridView.getCount() == 32);
        Movies.clickMenu(home, "Genres");
        // no genre shows as checked until one is picked, and the first can be picked
        ListView genres = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(ListView.INVALID_POSITION, genres.getCheckedItemPosition());
        pick(genres, 0);
        // Picking the first genre replaces the 32-movie page with that genre's 20 movies.
        Movies.waitFor(() -> movies.gridView.getCount() == 20);
        assertEquals("The Silent River", name(movies.gridView, 0));

        // The browse button swaps the container's fragment, so the old grid reference no longer
        // applies.
        home.findViewById(R.id.home_browse).performClick();
        Movies.waitFor(() -> Movies.fragment(home, R.id.home_container) instanceof GenreDialogFragment);
        // Assigning the result to CategoryBaseFragment throws ClassCastException unless the browse
        // fragment is one.
        final CategoryBaseFragment browse = Movies.fragment(home, R.id.home_container);
        Movies.waitFor(() -> browse.gridView.getCount() == 32);
        Movies.clickMenu(home, "Genres");
        assertEquals(ListView.INVALID_POSITION, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        // The browse dialog also starts with nothing checked; its sixth genre gives a different
        // first title.
        pick(ShadowAlertDialog.getLatestAlertDialog().getListView(), 5);
        Movies.waitFor(() -> browse.gridView.getCount() == 20);
        assertEquals("The Silent Harbor", name(browse.gridView, 0));
    }

    @Test
    public void aGenreOpensItsOwnPage() throws Exception {
        home.findViewById(R.id.home_genres).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Romance", dialog.getListView().getAdapter().getItem(4));
        // Position 4 opens the page with genre ID "5", one above its list index.
        pick(dialog.getListView(), 4);

        Intent intent = Movies.next(home);
        assertEquals("5", intent.getStringExtra("ID"));
        FrmCategory page = Movies.start(intent);
        // The page title is built from the genre's name.
        assertEquals("Genres: Romance", page.getSupportActionBar().getTitle());
        final GenreFragment genre = Movies.fragment(page, R.id.category_container);
        Movies.waitFor(() -> genre.gridView.getCount() == 21);
        assertEquals("The Silent Signal", name(genre.gridView, 0));

        // the system recreates the page (a rotation): the same genre
        FrmCategory again = Robolectric.buildActivity(FrmCategory.class, intent).setup().recreate().get();
        assertEquals("Genres: Romance", again.getSupportActionBar().getTitle());
        Movies.waitFor(() -> ((GenreFragment) Movies.fragment(again, R.id.category_container)).gridView.getCount() == 21);
    }

    @Test
    public void theSearchMenuSearchesByKeywordPagedAndIgnoresAnEmptyQuery() throws Exception {
        Movies.clickMenu(home, "Search");
        Intent intent = Movies.next(home);
        assertTrue(intent.getBooleanExtra("Search", false));
        FrmCategory search = Movies.start(intent);
        final SearchFragment fragment = Movies.fragment(search, R.id.category_container);
        SearchView box = (SearchView) Movies.menuItem(search, "Search").getActionView();
        assertNotNull(box);

        // An empty query leaves the grid empty but keeps the list visible rather than the empty
        // view; settle gives time for an answer to arrive if a request went out.
        box.setQuery("", true);
        Movies.settle();
        assertEquals(0, fragment.gridView.getCount());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.listContainer).getVisibility());

        // The query is in capitals yet matches "The Red River", so case does not decide the match.
        box.setQuery("RED", true);
        Movies.waitFor(() -> fragment.gridView.getCount() == 7);
        assertEquals("The Red River", name(fragment.gridView, 0));

        box.setQuery("the", true);
        Movies.waitFor(() -> fragment.gridView.getCount() == 32);
        // Selecting the last of the first 32 results loads a second page, raising the count to 64.
        fragment.gridView.setSelection(31);
        Movies.waitFor(() -> fragment.gridView.getCount() == 64);
    }
}
