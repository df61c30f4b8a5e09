/*
 * Swaps fragments in home_container from five buttons and keeps a StreamRequestRunner for the
 * genre list. Genres are fetched into the application's shared list only while that list is empty.
 * The Genres button shows that list in a dialog, and a choice opens FrmCategory with the genre's
 * "ID" and "Name". The runner is cancelled in onDestroy, so an answer that arrives after the
 * screen is gone is dropped.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.Genre;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.ResponseCallback;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.ResponseParser;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.StreamRequestRunner;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.UrlBuilder;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.DownloadStorage;

import java.util.ArrayList;

/**
 * The movies home that the hub opens. A row of buttons above one fragment: the movie grid with
 * its genre menu (GenreMenuFragment), the same grid with the framework dialog
 * (GenreDialogFragment), the genre list (each genre opens its own FrmCategory page), the
 * favorites and the downloads. It fills app.genres from the movie API.
 */
public class FrmMovieHome extends AppCompatActivity implements View.OnClickListener {
    private UIApplication app;
    private StreamRequestRunner loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movies_home);
        app = (UIApplication) getApplication();
        // One listener, this activity, serves all five buttons; onClick tells them apart by view
        // id.
        for (int id : new int[]{R.id.home_movies, R.id.home_browse, R.id.home_genres, R.id.home_favorites, R.id.home_downloads}) {
            findViewById(id).setOnClickListener(this);
        }
        loader = new StreamRequestRunner(this);
        // The list lives in the application object, so it outlives this activity and a later home
        // screen skips the request.
        if (app.genres.isEmpty()) {
            loadGenres();
        }
        // On recreation the fragment manager restores the fragment that was shown, so the default
        // grid is added only the first time.
        if (savedInstanceState == null) {
            show(new GenreMenuFragment());
        }
    }

    private void loadGenres() {
        loader.execute(UrlBuilder.buildGenresUrl(), new ResponseCallback() {
            @Override
            public void onResult(String result) {
                // An empty result means the request failed; otherwise the Base64 answer is decoded
                // and parsed, and a bad answer decodes to "" and parses to null, leaving the list
                // empty.
                ArrayList<Genre> genres = TextUtils.isEmpty(result) ? null
                        : ResponseParser.parseGenres(DownloadStorage.decode(result));
                // Checked again because two requests can be in flight, one from onCreate and one
                // from a Genres tap, and only the first good answer fills the list.
                if (genres != null && app.genres.isEmpty()) {
                    app.genres.addAll(genres);
                }
            }
        });
    }

    private void show(Fragment fragment) {
        // replace drops whichever fragment is shown and adds no back stack entry, so Back leaves
        // the screen rather than returning to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.home_movies) {
            show(new GenreMenuFragment());
        } else if (id == R.id.home_browse) {
            show(new GenreDialogFragment());
        } else if (id == R.id.home_favorites) {
            show(new FavoritesFragment());
        } else if (id == R.id.home_downloads) {
            show(new DownloadsFragment());
        } else if (id == R.id.home_genres) {
            showGenres();
        }
    }

    private void showGenres() {
        if (app.genres.isEmpty()) {
            // the list failed to load: ask again, the user can retry
            Toast.makeText(this, R.string.movies_no_genres, Toast.LENGTH_SHORT).show();
            // The retry shows nothing by itself; the user taps Genres again once the list has
            // filled.
            loadGenres();
            return;
        }
        // The dialog items are the genre names in list order, so the index which maps straight
        // back to app.genres.
        String[] names = new String[app.genres.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = app.genres.get(i).name;
        }
        new AlertDialog.Builder(this).setTitle(R.string.movies_genres).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Genre genre = app.genres.get(which);
                Intent intent = new Intent(FrmMovieHome.this, FrmCategory.class);
                intent.putExtra("ID", genre.id);
                intent.putExtra("Name", genre.name);
                startActivity(intent);
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super so no callback reaches a destroyed activity.
        loader.cancel();
        super.onDestroy();
    }
}
