package com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices;

import com.RenleNor.MP3MusicDownloader.TinyMusic.util.result.DownloadResult;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a song's audio comes from: its content:// uri for a local song, its source's HTTP url
 * otherwise.
 */
public class StreamUtils {

    public static String getStreamUrl(Song song) {
        return song.getUri();
    }

    /** Request headers for the player: neither local content nor the source needs any. */
    public static Map<String, String> getHeaders(Song song) {
        return new HashMap<String, String>();
    }

    /**
     * Opens the song's HTTP stream for a download; on success the data is a map with "stream"
     * (the InputStream) and "contentSize" (its length in bytes).
     */
    public static DownloadResult openStream(Song song) {
        DownloadResult result = new DownloadResult();
        // A song without a uri fails here, with no network call.
        if (song == null || song.getUri() == null) {
            result.setError("No stream for this song");
            return result;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getStreamUrl(song)).openConnection();
            // On any answer but 200 the connection is closed. On success it stays open, because
            // the caller reads and closes the stream.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                result.setError("Server answered HTTP " + connection.getResponseCode());
                connection.disconnect();
                return result;
            }
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("stream", connection.getInputStream());
            // getContentLength is -1 when the server sends no length.
            data.put("contentSize", connection.getContentLength());
            result.setData(data);
            result.setSuccess(true);
        } catch (Exception e) {
            // Some exceptions carry a null message; toString gives at least the class name.
            result.setError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return result;
    }

    public static void closeQuietly(Closeable closeable) {
        IoUtils.closeSilently(closeable);
    }
}
