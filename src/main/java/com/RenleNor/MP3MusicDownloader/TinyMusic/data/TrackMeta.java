/*
 * Plain holder for a track's title, album and artist strings, each null until its setter is
 * called.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.data;

public class TrackMeta {
    private String title;
    private String album;
    private String artist;

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String s) {
        this.artist = s;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String s) {
        this.album = s;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String s) {
        this.title = s;
    }
}
