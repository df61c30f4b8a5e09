package com.RenleNor.MP3MusicDownloader.TinyMusic.compat.remotecontrol;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * The lock-screen and remote transport controls of the player; their buttons arrive as the given
 * media button PendingIntent.
 */
public class RemoteControlClientWrapper {
    final RemoteControlClient client;

    public RemoteControlClientWrapper(PendingIntent mediaButtonIntent) {
        client = new RemoteControlClient(mediaButtonIntent);
    }

    public void setPlaybackState(int state) {
        client.setPlaybackState(state);
    }

    public void setTransportControlFlags(int flags) {
        client.setTransportControlFlags(flags);
    }

    public RemoteControlClient.MetadataEditor editMetadata(boolean startEmpty) {
        return client.editMetadata(startEmpty);
    }
}
