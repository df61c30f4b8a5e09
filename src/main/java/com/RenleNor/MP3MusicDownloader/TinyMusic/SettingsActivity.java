package com.RenleNor.MP3MusicDownloader.TinyMusic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.SongSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings: which search sources are searched, the download folder (kept when the screen is
 * left), and the About dialog.
 */
public class SettingsActivity extends AppCompatActivity {

    private AppPreferences prefs;
    private EditText downloadFolder;
    private final List<CheckBox> sourceBoxes = new ArrayList<CheckBox>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = new AppPreferences(this);

        LinearLayout sources = (LinearLayout) findViewById(R.id.search_sources);
        List<SongSource> enabled = prefs.getSearchSources();
        for (SongSource source : SongSource.values()) {
            if (source == SongSource.UNKNOWN) {
                continue;
            }
            CheckBox box = new CheckBox(this);
            box.setText(source.displayName);
            box.setTag(source);
            box.setChecked(enabled.contains(source));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    saveSources();
                }
            });
            sourceBoxes.add(box);
            sources.addView(box);
        }

        downloadFolder = (EditText) findViewById(R.id.download_folder);
        downloadFolder.setText(prefs.getSongDownloadDirectory());

        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.showAboutDialog();
            }
        });
    }

    private void saveSources() {
        List<SongSource> checked = new ArrayList<SongSource>();
        for (CheckBox box : sourceBoxes) {
            if (box.isChecked()) {
                checked.add((SongSource) box.getTag());
            }
        }
        prefs.setSearchSources(checked);
    }

    @Override
    protected void onPause() {
        String folder = downloadFolder.getText().toString().trim();
        if (folder.length() > 0) {
            prefs.setSongDownloadDirectory(folder);
        }
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
