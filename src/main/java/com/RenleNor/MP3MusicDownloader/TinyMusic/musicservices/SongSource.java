package com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices;

/**
 * The search sources; the preferences store their keys. UNKNOWN stands for a key that no longer
 * names a source.
 */
public enum SongSource {
    /**
     * UNKNOWN has no service class. Code that creates a service from serviceClass must skip it.
     */
    UNKNOWN("unknown", "Unknown", null),
    MUSIC_SOURCE("music_source", "Music Source", MusicSourceSearch.class);

    public final String key;
    public final String displayName;
    public final Class<? extends SearchService> serviceClass;

    SongSource(String key, String displayName, Class<? extends SearchService> serviceClass) {
        this.key = key;
        this.displayName = displayName;
        this.serviceClass = serviceClass;
    }

    /**
     * An unrecognised or null key maps to UNKNOWN, because equals(null) is false.
     */
    public static SongSource fromKey(String key) {
        for (SongSource source : values()) {
            if (source.key.equals(key)) {
                return source;
            }
        }
        return UNKNOWN;
    }
}
