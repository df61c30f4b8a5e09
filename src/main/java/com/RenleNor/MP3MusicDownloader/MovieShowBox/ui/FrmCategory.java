/*
 * Hosts one list fragment in category_container: SearchFragment with the keyword when the "Search"
 * extra is true, otherwise GenreFragment for the genre built from "ID" and "Name". The up button
 * only finishes the activity.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.Genre;

/**
 * A movie list of its own: the keyword search when started with "Search" (and "Key"), otherwise
 * the genre named by "ID" and "Name".
 */
public class FrmCategory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movies_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation; after a recreation the fragment manager restores the fragment
        // already added, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            // Without extras, "Search" reads false and both strings are null, so a GenreFragment
            // whose genre has a null id and name is shown.
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            Fragment fragment;
            if (extras.getBoolean("Search")) {
                // "Name" is passed to the search fragment as well as the keyword.
                fragment = new SearchFragment(extras.getString("Key"), extras.getString("Name"));
            } else {
                fragment = new GenreFragment(new Genre(extras.getString("ID"), extras.getString("Name")));
            }
            getSupportFragmentManager().beginTransaction().add(R.id.category_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
