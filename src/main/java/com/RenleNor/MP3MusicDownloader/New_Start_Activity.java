package com.RenleNor.MP3MusicDownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.FrmMovieHome;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.chat.view.InitActivity;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;

/**
 * The hub that SplashActivity opens: one button for each part whose flag the config turned on.
 */
public class New_Start_Activity extends Activity {

    private LinearLayout buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_start);
        buttons = findViewById(R.id.hub_buttons);
        addPartButton(SplashActivity.tinyTunesEnabled, R.string.hub_tinytunes, MainActivity.class);
        addPartButton(SplashActivity.playerEnabled, R.string.hub_player, MusicPlayerActivity.class);
        addPartButton(SplashActivity.showBoxEnabled, R.string.hub_showbox, FrmMovieHome.class);
        addPartButton(SplashActivity.chatEnabled, R.string.hub_chat, InitActivity.class);
    }

    private void addPartButton(String enabled, int label, final Class<? extends Activity> start) {
        if (!"true".equals(enabled)) {
            return;
        }
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(New_Start_Activity.this, start));
            }
        });
        buttons.addView(button);
    }
}
