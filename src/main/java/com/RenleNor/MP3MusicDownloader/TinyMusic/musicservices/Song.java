package com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices;

import com.RenleNor.MP3MusicDownloader.TinyMusic.data.TrackMeta;

/**
 * A song from a search source or from the device's media store. The id is the PlaybackQueue
 * database id (a media store audio id for local songs); the uri is content:// for local songs.
 */
public class Song extends TrackMeta {
    private int id;
    private String duration;
    private String quality;
    private String size;
    private String uri;
    /**
     * The default is UNKNOWN, so a song never given a source still has a non-null one.
     */
    private SongSource source = SongSource.UNKNOWN;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    /**
     * This is the title alone; no artist is added.
     */
    public String getDisplayTitle() { return getTitle(); }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getQuality() { return quality; }
    public void setQuality(String quality) { this.quality = quality; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }
    public SongSource getSource() { return source; }
    public void setSource(SongSource source) { this.source = source; }
}
