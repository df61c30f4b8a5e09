package com.RenleNor.MP3MusicDownloader.TinyMusic.compat.remotecontrol;

import android.media.AudioManager;

/**
 * Registers the player's remote controls with the audio manager while it has the audio focus.
 */
public class RemoteControlRegistry {

    public static void register(AudioManager audioManager, RemoteControlClientWrapper wrapper) {
        audioManager.registerRemoteControlClient(wrapper.client);
    }

    public static void unregister(AudioManager audioManager, RemoteControlClientWrapper wrapper) {
        audioManager.unregisterRemoteControlClient(wrapper.client);
    }
}
