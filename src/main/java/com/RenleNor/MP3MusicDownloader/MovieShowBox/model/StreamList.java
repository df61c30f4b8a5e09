/*
 * Holds the quality and address of each stream that ResponseParser reads for one episode.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.model;

import java.util.List;

/**
 * The streams of one episode.
 */
public class StreamList {
    public List<Stream> items;

    public static class Stream {
        public String quality;
        public String url;
    }
}
