package com.RenleNor.MP3MusicDownloader.chat.callback;

/**
 * Implemented by the chat host: starting a search for a stranger, and the server's
 * "connected" state.
 */
public interface ChatEventListener {
    void onStartChat();

    void onConnected();
}
