/*
 * Queries the Android media store and maps each cursor row into a model object. Every reader goes
 * through query, which returns null on SecurityException, and every loop checks the cursor for
 * null, so a missing permission gives an empty list rather than a crash; close then releases any
 * cursor that was opened. The song readers share one four-column projection (id, title, artist,
 * path), which readSongs reads by position. Folders are not queried but derived from the song
 * paths.
 */
package com.RenleNor.MP3MusicDownloader.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.RenleNor.MP3MusicDownloader.models.Album;
import com.RenleNor.MP3MusicDownloader.models.Artist;
import com.RenleNor.MP3MusicDownloader.models.Genre;
import com.RenleNor.MP3MusicDownloader.models.Playlist;
import com.RenleNor.MP3MusicDownloader.models.Song;
import com.RenleNor.MP3MusicDownloader.models.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Reads the device's music from the Android media store: songs, albums, artists, genres,
 * playlists and the folders that hold music files.
 */
public class MusicLibrary {
    /**
     * The base selection of every query through the private getSongs: rows not flagged as music
     * are left out. Extra conditions are appended after it, each starting with AND.
     */
    private static final String IS_MUSIC = MediaStore.Audio.Media.IS_MUSIC + " != 0";

    /**
     * Created on the first getInstance call; the object holds no other state, so all callers share
     * one reader.
     */
    private static MusicLibrary instance;

    public static MusicLibrary getInstance() {
        if (instance == null) {
            instance = new MusicLibrary();
        }
        return instance;
    }

    public ArrayList<Album> getAlbums(Context context) {
        ArrayList<Album> albums = new ArrayList<>();
        Cursor cursor = query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM}, null, null,
                MediaStore.Audio.Albums.ALBUM);
        // Columns are read by their position in the projection: 0 is the id, 1 the name.
        while (cursor != null && cursor.moveToNext()) {
            albums.add(new Album(cursor.getLong(0), cursor.getString(1)));
        }
        close(cursor);
        return albums;
    }

    public ArrayList<Artist> getArtists(Context context) {
        ArrayList<Artist> artists = new ArrayList<>();
        Cursor cursor = query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST}, null, null,
                MediaStore.Audio.Artists.ARTIST);
        while (cursor != null && cursor.moveToNext()) {
            artists.add(new Artist(cursor.getLong(0), cursor.getString(1)));
        }
        close(cursor);
        return artists;
    }

    public ArrayList<Genre> getGenres(Context context) {
        ArrayList<Genre> genres = new ArrayList<>();
        Cursor cursor = query(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null,
                MediaStore.Audio.Genres.NAME);
        while (cursor != null && cursor.moveToNext()) {
            genres.add(new Genre(cursor.getLong(0), cursor.getString(1)));
        }
        close(cursor);
        return genres;
    }

    /**
     * Playlists in the order the media store created them, or by name when sortByName is true.
     */
    public ArrayList<Playlist> getPlaylists(Context context, boolean sortByName) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor cursor = query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                sortByName ? MediaStore.Audio.Playlists.NAME : MediaStore.Audio.Playlists._ID);
        while (cursor != null && cursor.moveToNext()) {
            playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
        }
        close(cursor);
        return playlists;
    }

    /**
     * The folders that hold music files, each as a Track carrying the folder's name and path.
     */
    public ArrayList<Track> getTracks(Context context) {
        // Keyed by folder path, so each folder appears once and the result comes out sorted by
        // path; /m/b comes before /m/rock.
        TreeMap<String, Track> folders = new TreeMap<>();
        for (Song song : getSongs(context)) {
            // getParentFile is null for a path with no directory part, and such songs add no
            // folder.
            File folder = new File(song.getPath()).getParentFile();
            if (folder != null && !folders.containsKey(folder.getPath())) {
                folders.put(folder.getPath(), new Track(folder.getName(), folder.getPath()));
            }
        }
        return new ArrayList<>(folders.values());
    }

    public ArrayList<Song> getSongs(Context context) {
        return getSongs(context, null, null);
    }

    /**
     * Music files whose media store column (album_id, artist_id, ...) holds the given id.
     */
    public ArrayList<Song> getSongs(Context context, String column, long id) {
        // Only the id is bound as an argument, and the column name is joined into the SQL text.
        // Column album_id with id 42 gives the music filter plus " AND album_id = ?" with the
        // argument "42".
        return getSongs(context, " AND " + column + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Music files lying directly in the folder (not in its subfolders).
     */
    public ArrayList<Song> getFolderSongs(Context context, String folderPath) {
        // LIKE with folderPath + "/%" matches files at any depth under the folder, and % or _
        // inside folderPath also act as wildcards. The loop keeps only files whose parent is
        // exactly folderPath: for /music, /music/a.mp3 stays and /music/old/b.mp3 is dropped.
        ArrayList<Song> songs = getSongs(context, " AND " + MediaStore.Audio.Media.DATA + " LIKE ?",
                new String[]{folderPath + "/%"});
        ArrayList<Song> inFolder = new ArrayList<>();
        for (Song song : songs) {
            if (folderPath.equals(new File(song.getPath()).getParent())) {
                inFolder.add(song);
            }
        }
        return inFolder;
    }

    public ArrayList<Song> getGenreSongs(Context context, long genreId) {
        // Reads the genre's own member table, whose first column is the audio id, so the Song ids
        // match those from getSongs. Rows are sorted by title, and the music flag is not applied
        // here.
        return readSongs(query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                columns(MediaStore.Audio.Genres.Members.AUDIO_ID), null, null,
                MediaStore.Audio.Genres.Members.TITLE));
    }

    public ArrayList<Song> getPlaylistSongs(Context context, long playlistId) {
        // Ordered by PLAY_ORDER, the song's position in the playlist, not by title.
        return readSongs(query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                columns(MediaStore.Audio.Playlists.Members.AUDIO_ID), null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER));
    }

    /**
     * A non-null selection starts with " AND " so that it extends IS_MUSIC; a null selection adds
     * nothing, and the arguments stay null.
     */
    private ArrayList<Song> getSongs(Context context, String selection, String[] args) {
        return readSongs(query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns(MediaStore.Audio.Media._ID), IS_MUSIC + (selection == null ? "" : selection), args,
                MediaStore.Audio.Media.TITLE));
    }

    private static String[] columns(String idColumn) {
        // readSongs depends on this order. The id column's name differs between tables (Media._ID
        // or Members.AUDIO_ID), but it always stays first.
        return new String[]{idColumn, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA};
    }

    private static ArrayList<Song> readSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        // A null cursor gives an empty list.
        while (cursor != null && cursor.moveToNext()) {
            songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        close(cursor);
        return songs;
    }

    /**
     * Null when the media store cannot be read (no provider, or no permission yet).
     */
    private static Cursor query(Context context, Uri uri, String[] projection, String selection,
                                String[] args, String order) {
        try {
            // ContentResolver.query can also return null itself, and callers handle that the same
            // way as the caught case.
            return context.getContentResolver().query(uri, projection, selection, args, order);
        } catch (SecurityException e) {
            return null;
        }
    }

    private static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
