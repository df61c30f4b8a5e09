package com.RenleNor.MP3MusicDownloader.chat;

/**
 * Where the chat's socket.io server is.
 */
public class ChatConfig {
    public String url = "https://chat-server.example:4000";
}
