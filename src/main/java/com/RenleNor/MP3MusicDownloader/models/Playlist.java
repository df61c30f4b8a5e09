package com.RenleNor.MP3MusicDownloader.models;

/**
 * A media store playlist: its id and its name.
 */
public class Playlist {
    private long id;
    private String name;

    /**
     * The id is what getPlaylistSongs, renamePlaylist and deletePlaylist select by.
     */
    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
