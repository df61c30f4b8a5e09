package com.RenleNor.MP3MusicDownloader.chat.callback;

import org.json.JSONObject;

/**
 * Implemented by the chat host: what the conversation screen asks it to send to the server.
 */
public interface ChatCallbacks {
    void onChatMessage(JSONObject messageJsonObject);

    void onRead(String id);

    void onTypingStarted();

    void onNextRequested();

    void onLeaveRequested();
}
