package com.RenleNor.MP3MusicDownloader.MovieShowBox.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.DownloadItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The movie API's answer encoding (Base64 of the JSON text), and the folder of downloaded videos.
 */
public class DownloadStorage {
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".mkv", ".avi", ".3gp", ".webm", ".flv", ".mov", ".m4v"};

    /** Decodes a movie API answer; an empty string when it is not Base64. */
    public static String decode(String raw) {
        try {
            // DEFAULT accepts line breaks in the text; trim drops surrounding whitespace. Bad
            // Base64 throws IllegalArgumentException.
            return new String(Base64.decode(raw.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The app's download folder on the external storage, made when missing. */
    public static File getDownloadFolder(Context context) throws IOException {
        // App-specific folder, removed with the app; null when the external storage is
        // unavailable.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null || (!folder.isDirectory() && !folder.mkdirs())) {
            throw new IOException("no download folder");
        }
        return folder;
    }

    /** The video files in the folder, by name. */
    public static ArrayList<DownloadItem> listDownloads(String dirPath) {
        ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return list;
        }
        // Sorted by full path, so the grid shows the folder's files in name order.
        Arrays.sort(files);
        for (File file : files) {
            // The extension check ignores case: "A.MP4" counts as a video.
            String name = file.getName().toLowerCase(Locale.US);
            for (String extension : VIDEO_EXTENSIONS) {
                if (file.isFile() && name.endsWith(extension)) {
                    list.add(new DownloadItem(file.getAbsolutePath(), file.getName()));
                    break;
                }
            }
        }
        return list;
    }

    /** Deletes the file and tells the media store that it is gone. */
    public static void delete(Context context, String path) {
        if (new File(path).delete()) {
            // Only after a successful delete; the scan drops the file's media store entry.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }
}
