package com.RenleNor.MP3MusicDownloader.chat.config;

/**
 * Where chat pictures are uploaded and where they are served from (the base plus the picture's
 * name).
 */
public class MediaUrls {
    public static String imageBaseUrl = "https://chat-server.example:4000/uploads/";
    public static String uploadUrl = "https://chat-server.example:4000/api/upload";
}
