package com.RenleNor.MP3MusicDownloader.TinyMusic;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.fragments.LibrarySongView;

/**
 * The songs of one artist, album or playlist, picked on the library tab. The extras give the
 * title, the content uri and a selection; a playlist comes without a selection, as its members uri
 * already limits the rows. A "play" action returns RESULT_OK with action=play.
 */
public class LibrarySongActivity extends AppCompatActivity {

    private LibrarySongView songView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_song_activity);
        String title = getIntent().getStringExtra("mediaTitle");
        String filter = getIntent().getStringExtra("mediaFilter");
        setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        songView = (LibrarySongView) getSupportFragmentManager().findFragmentById(R.id.library_song_view);
        songView.setFilter(Uri.parse(getIntent().getStringExtra("mediaUri")), filter, filter == null ? title : null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library_song_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select_all_library:
                songView.selectAll();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
