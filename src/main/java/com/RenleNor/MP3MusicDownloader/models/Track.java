package com.RenleNor.MP3MusicDownloader.models;

/**
 * A folder of music files, listed on the folder tab: its name and its path.
 */
public class Track {
    private String name;
    private String path;

    /**
     * path is the full folder path from File.getPath, with no trailing slash, as getFolderSongs
     * expects.
     */
    public Track(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
