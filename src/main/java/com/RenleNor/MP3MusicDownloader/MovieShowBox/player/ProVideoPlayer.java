/*
 * Shows the movies_player layout, hooks a MediaController to its VideoView, points it at the local
 * path from the intent and starts playing; when the video ends the activity finishes and returns
 * to the screen that opened it. No position is saved, so if the activity is recreated the video
 * starts again from the beginning.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.RenleNor.MP3MusicDownloader.R;

/**
 * Plays a downloaded video, the file in the "DOWNLOAD_LINK" extra, with the standard controls;
 * closes when it ends.
 */
public class ProVideoPlayer extends Activity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movies_player);
        videoView = (VideoView) findViewById(R.id.player_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setVideoPath(getIntent().getStringExtra("DOWNLOAD_LINK"));
        // start() is called before the file is prepared; VideoView holds it as the target state
        // and begins playing once ready.
        videoView.start();
    }
}
