/*
 * Builds one MovieDetailSource from the intent extras and gives it to the two fragments it adds
 * through getMovie; title starts as the name. The favorite menu item is rebuilt on every prepare
 * from MovieRepository, so its label follows the stored state, and a toggle calls
 * invalidateOptionsMenu to rebuild it.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieDetailSource;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieRepository;

/**
 * A movie's page: its poster and texts (MovieInfoFragment) above its episodes
 * (MovieDetailListFragment). The movie comes from the extras "ID", "Name", "Server" and "Image";
 * the menu adds it to the favorites or removes it.
 */
public class FrmMovieDetail extends AppCompatActivity {
    static final String ADD_FAVORITE = "Add to favorites";
    static final String REMOVE_FAVORITE = "Remove from favorites";

    private MovieDetailSource movie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // A fresh object on every creation, so title or currentEpisode changes the fragments made
        // are reset when the activity is recreated.
        movie = new MovieDetailSource();
        movie.id = extras.getString("ID");
        movie.name = extras.getString("Name");
        movie.server = extras.getString("Server");
        movie.image = extras.getString("Image");
        movie.title = movie.name;
        setContentView(R.layout.movies_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.detail_info, new MovieInfoFragment())
                    .add(R.id.detail_episodes, new MovieDetailListFragment())
                    .commit();
        }
    }

    public MovieDetailSource getMovie() {
        return movie;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is removed first so repeated prepares do not add a second copy.
        menu.removeItem(R.id.detail_favorite);
        // isFavorite reads and parses the whole stored list each time the menu is prepared.
        boolean favorite = MovieRepository.isFavorite(this, movie.id);
        menu.add(Menu.NONE, R.id.detail_favorite, Menu.NONE, favorite ? REMOVE_FAVORITE : ADD_FAVORITE);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.detail_favorite) {
            // The stored state is read again instead of trusting the label, so the toggle matches
            // storage even if another screen changed it.
            if (MovieRepository.isFavorite(this, movie.id)) {
                MovieRepository.removeFavorite(this, movie.id);
                Toast.makeText(this, "Removed from favorites", Toast.LENGTH_SHORT).show();
            } else {
                // The object is stored as it is now, including its current title and
                // currentEpisode.
                MovieRepository.addFavorite(this, movie);
                Toast.makeText(this, "Added to favorites", Toast.LENGTH_SHORT).show();
            }
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
