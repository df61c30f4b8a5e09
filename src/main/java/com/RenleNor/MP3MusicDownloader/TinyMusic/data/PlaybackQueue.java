package com.RenleNor.MP3MusicDownloader.TinyMusic.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;

import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.Song;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.SongSource;
import com.RenleNor.MP3MusicDownloader.TinyMusic.util.text.TimeFormatter;
import com.RenleNor.MP3MusicDownloader.utils.PlaylistUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The app's SQLite database: the play queue, the download queue, the songs they hold and the
 * feeds of the charts tab. A local song keeps its media store audio id; a song from a search
 * source gets an id from REMOTE_ID_BASE up. The queue's current position is the current song
 * index in AppPreferences.
 */
public class PlaybackQueue {
    public static final String QUEUE_TABLE = "queue";
    public static final String QUEUE = QUEUE_TABLE;
    public static final String CURRENT_QUEUE = QUEUE_TABLE;
    public static final String DOWNLOAD_QUEUE = "downloads";
    public static final String DOWNLOADS = DOWNLOAD_QUEUE;
    /** The media store playlist that collects finished downloads. */
    public static final String DOWNLOADS_PLAYLIST = "TinyTunes Downloads";
    /** Cursors from this class watch this uri, so lists showing them follow every change. */
    private static final Uri CHANGES = Uri.parse("content://com.RenleNor.MP3MusicDownloader.tinymusic/queue");
    static final int REMOTE_ID_BASE = 1 << 30;
    private static final String SONG_COLUMNS = "s._id AS _id, s.title AS title, s.album_id AS album_id,"
            + " s.length AS length, s.artist_name AS artist_name, s.song_uri AS song_uri";

    protected final Context context;
    protected final AppPreferences prefs;
    private SQLiteDatabase db;

    public PlaybackQueue(Context context) {
        this.context = context;
        this.prefs = new AppPreferences(context);
    }

    /** Opens the database; later calls do nothing. */
    public synchronized void initialize() {
        if (db == null) {
            db = new DatabaseHelper(context).getWritableDatabase();
        }
    }

    protected synchronized SQLiteDatabase db() {
        initialize();
        return db;
    }

    private static String table(String queue) {
        if (QUEUE_TABLE.equals(queue) || DOWNLOAD_QUEUE.equals(queue)) {
            return queue;
        }
        throw new IllegalArgumentException("No such queue: " + queue);
    }

    // ---- queues

    /** Songs of a queue in order, with the columns _id, title, album_id, length, artist_name, song_uri. */
    public Cursor getQueueCursor(String queue) {
        Cursor c = db().rawQuery("SELECT " + SONG_COLUMNS + " FROM " + table(queue)
                + " q JOIN songs s ON s._id = q.song_id ORDER BY q.position", null);
        c.setNotificationUri(context.getContentResolver(), CHANGES);
        return c;
    }

    /** Like getQueueCursor, positioned on the first row. */
    public Cursor query(String queue) {
        Cursor c = getQueueCursor(queue);
        c.moveToFirst();
        return c;
    }

    public List<Integer> getSongIds(String queue) {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor c = db().rawQuery("SELECT q.song_id FROM " + table(queue)
                + " q JOIN songs s ON s._id = q.song_id ORDER BY q.position", null);
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }

    /** The 0-based place of a song in a queue, or null when it is not there. */
    public Integer findPosition(String queue, Integer id) {
        int position = getSongIds(queue).indexOf(id);
        return position < 0 ? null : position;
    }

    public boolean contains(String queue, Integer id) {
        return findPosition(queue, id) != null;
    }

    public int getQueueSize() {
        return getSongIds(QUEUE_TABLE).size();
    }

    /** The song at a place in the play queue, or null outside it. */
    public Song getSongAt(int index) {
        List<Integer> ids = getSongIds(QUEUE_TABLE);
        return index >= 0 && index < ids.size() ? getSong(ids.get(index)) : null;
    }

    public ContentValues createEntry(Integer id) {
        ContentValues entry = new ContentValues();
        entry.put("song_id", id);
        return entry;
    }

    /** Appends the entry's song, loading a local song's details from the media store. */
    public void insert(String queue, ContentValues entry) {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(entry.getAsInteger("song_id"));
        addLocalSongs(queue, ids);
    }

    /** Appends media store songs by audio id; ids the media store does not know are skipped. */
    public void addLocalSongs(String queue, List<Integer> audioIds) {
        List<Integer> known = new ArrayList<Integer>();
        for (Integer id : audioIds) {
            if (id != null && ensureSong(id)) {
                known.add(id);
            }
        }
        append(queue, known);
    }

    public void addFromCursor(String queue, Cursor cursor, String idColumn) {
        List<Integer> ids = new ArrayList<Integer>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ids.add(cursor.getInt(cursor.getColumnIndex(idColumn)));
            } while (cursor.moveToNext());
        }
        addLocalSongs(queue, ids);
    }

    /** Stores the songs (giving each its id) and appends them; a song already queued stays where it is. */
    public void addSongs(String queue, List<Song> songs) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Song song : songs) {
            Integer id = storeSong(song);
            if (id != null) {
                ids.add(id);
            }
        }
        append(queue, ids);
    }

    private void append(String queue, List<Integer> ids) {
        SQLiteDatabase d = db();
        d.beginTransaction();
        try {
            long position = DatabaseUtils.longForQuery(d, "SELECT IFNULL(MAX(position), -1) FROM " + table(queue), null);
            for (Integer id : ids) {
                ContentValues values = new ContentValues();
                values.put("song_id", id);
                values.put("position", ++position);
                d.insertWithOnConflict(queue, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        notifyQueueChanged();
    }

    /** Moves a song to the place another song has, by song id; the current song keeps playing. */
    public void moveSong(String queue, int fromId, int toId) {
        Integer current = currentSongId(queue);
        List<Integer> ids = getSongIds(queue);
        int to = ids.indexOf(toId);
        if (to < 0 || !ids.remove(Integer.valueOf(fromId))) {
            return;
        }
        ids.add(to, fromId);
        SQLiteDatabase d = db();
        d.beginTransaction();
        try {
            for (int i = 0; i < ids.size(); i++) {
                d.execSQL("UPDATE " + table(queue) + " SET position = ? WHERE song_id = ?", new Object[] {i, ids.get(i)});
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        followCurrent(current);
    }

    public void removeSongs(String queue, List<Integer> ids) {
        Integer current = currentSongId(queue);
        for (Integer id : ids) {
            db().delete(table(queue), "song_id = ?", new String[] {String.valueOf(id)});
        }
        followCurrent(current);
    }

    public void delete(String queue, Integer id) {
        db().delete(table(queue), "song_id = ?", new String[] {String.valueOf(id)});
        notifyQueueChanged();
    }

    public void clearQueue(String queue) {
        db().delete(table(queue), null, null);
        save();
    }

    private Integer currentSongId(String queue) {
        Song current = QUEUE_TABLE.equals(queue) ? getSongAt(prefs.getCurrentSongIndex()) : null;
        return current != null ? current.getId() : null;
    }

    /** After a reorder or removal the current index points at the same song again, if it is left. */
    private void followCurrent(Integer currentId) {
        Integer position = currentId != null ? findPosition(QUEUE_TABLE, currentId) : null;
        if (position != null) {
            prefs.setCurrentSongIndex(position);
        }
        save();
    }

    /** Keeps the current song index inside the play queue and tells the lists. */
    public void save() {
        int size = getQueueSize();
        int index = prefs.getCurrentSongIndex();
        if (index >= size || index < 0) {
            prefs.setCurrentSongIndex(Math.max(0, Math.min(index, size - 1)));
        }
        notifyQueueChanged();
    }

    /** Lists showing a cursor of this class requery. */
    public void notifyQueueChanged() {
        context.getContentResolver().notifyChange(CHANGES, null);
    }

    // ---- songs

    public Song getSong(Cursor c) {
        return getSong(c.getInt(c.getColumnIndex("_id")));
    }

    public Song getSong(Integer id) {
        Cursor c = db().query("songs", null, "_id = ?", new String[] {String.valueOf(id)}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Song song = new Song();
            song.setId(c.getInt(c.getColumnIndex("_id")));
            song.setTitle(c.getString(c.getColumnIndex("title")));
            song.setArtist(c.getString(c.getColumnIndex("artist_name")));
            song.setAlbum(c.getString(c.getColumnIndex("album")));
            song.setDuration(c.getString(c.getColumnIndex("length")));
            song.setQuality(c.getString(c.getColumnIndex("quality")));
            song.setSize(c.getString(c.getColumnIndex("size")));
            song.setUri(c.getString(c.getColumnIndex("song_uri")));
            song.setSource(SongSource.fromKey(c.getString(c.getColumnIndex("source"))));
            return song;
        } finally {
            c.close();
        }
    }

    /** Gives a search source's song its id, the same one each time for the same stream url. */
    protected Integer storeSong(Song song) {
        SQLiteDatabase d = db();
        long id = DatabaseUtils.longForQuery(d, "SELECT IFNULL((SELECT _id FROM songs WHERE song_uri = ?), 0)",
                new String[] {String.valueOf(song.getUri())});
        ContentValues values = new ContentValues();
        if (id == 0) {
            id = Math.max(REMOTE_ID_BASE, DatabaseUtils.longForQuery(d, "SELECT IFNULL(MAX(_id), 0) + 1 FROM songs", null));
            values.put("_id", id);
        }
        values.put("title", song.getTitle());
        values.put("artist_name", song.getArtist());
        values.put("album", song.getAlbum());
        values.put("length", song.getDuration());
        values.put("song_uri", song.getUri());
        values.put("quality", song.getQuality());
        values.put("size", song.getSize());
        values.put("source", song.getSource().key);
        if (values.containsKey("_id")) {
            d.insert("songs", null, values);
        } else {
            d.update("songs", values, "_id = ?", new String[] {String.valueOf(id)});
        }
        song.setId((int) id);
        return (int) id;
    }

    /** True when the song is in the database, after copying a local song's details from the media store. */
    protected boolean ensureSong(int id) {
        if (DatabaseUtils.queryNumEntries(db(), "songs", "_id = ?", new String[] {String.valueOf(id)}) > 0) {
            return true;
        }
        if (id >= REMOTE_ID_BASE) {
            return false;
        }
        Cursor c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[] {"title", "artist", "album", "album_id", "duration"}, "_id = ?",
                new String[] {String.valueOf(id)}, null);
        if (c == null) {
            return false;
        }
        try {
            if (!c.moveToFirst()) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("title", c.getString(0));
            values.put("artist_name", c.getString(1));
            values.put("album", c.getString(2));
            values.put("album_id", c.getLong(3));
            values.put("length", TimeFormatter.formatTime(c.getLong(4)));
            values.put("song_uri", ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id).toString());
            values.put("source", SongSource.UNKNOWN.key);
            db().insertWithOnConflict("songs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } finally {
            c.close();
        }
    }

    // ---- storage and downloads

    public File getDownloadDir() {
        File dir = new File(prefs.getSongDownloadDirectory());
        dir.mkdirs();
        return dir;
    }

    public boolean isStorageAvailable() {
        File dir = getDownloadDir();
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && dir.isDirectory() && dir.canWrite();
    }

    /** The finished downloads in the download folder. */
    public Set<String> getDownloadPaths() {
        Set<String> paths = new TreeSet<String>();
        File[] files = getDownloadDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().endsWith(".incomplete")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /** A new empty "Artist - Title.mp3.incomplete" file in the download folder, or null. */
    public File createSongFile(int songId) {
        Song song = getSong(songId);
        if (song == null) {
            return null;
        }
        String name = ((song.getArtist() != null ? song.getArtist() + " - " : "") + song.getTitle())
                .replaceAll("[\\\\/:*?\"<>|]", "_");
        File dir = getDownloadDir();
        File target = new File(dir, name + ".mp3");
        if (target.exists()) {
            target = new File(dir, name + " (" + songId + ").mp3");
        }
        File temp = new File(target.getPath() + ".incomplete");
        try {
            temp.delete();
            return temp.createNewFile() ? temp : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Puts the scanned downloads into the downloads playlist, then tells the lists. */
    public void refresh() {
        addDownloadsToPlaylist();
        notifyQueueChanged();
    }

    private void addDownloadsToPlaylist() {
        Set<String> paths = getDownloadPaths();
        if (paths.isEmpty()) {
            return;
        }
        Integer playlistId = findPlaylist(DOWNLOADS_PLAYLIST);
        if (playlistId == null) {
            playlistId = createPlaylist(DOWNLOADS_PLAYLIST);
        }
        if (playlistId == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri members = Playlists.Members.getContentUri("external", playlistId);
        Set<Integer> present = new HashSet<Integer>();
        Cursor c = resolver.query(members, new String[] {Playlists.Members.AUDIO_ID}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                present.add(c.getInt(0));
            }
            c.close();
        }
        List<Integer> added = new ArrayList<Integer>();
        for (String path : paths) {
            c = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[] {Media._ID}, Media.DATA + " = ?",
                    new String[] {path}, null);
            if (c == null) {
                continue;
            }
            if (c.moveToFirst() && present.add(c.getInt(0))) {
                added.add(c.getInt(0));
            }
            c.close();
        }
        addToPlaylist(playlistId, added);
    }

    /** Appends songs (by audio id) to a media store playlist. */
    public void addToPlaylist(Integer playlistId, List<Integer> audioIds) {
        ContentResolver resolver = context.getContentResolver();
        Uri members = Playlists.Members.getContentUri("external", playlistId);
        int order = 0;
        Cursor c = resolver.query(members, new String[] {Playlists.Members.PLAY_ORDER}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                order = Math.max(order, c.getInt(0) + 1);
            }
            c.close();
        }
        for (Integer id : audioIds) {
            ContentValues values = new ContentValues();
            values.put(Playlists.Members.AUDIO_ID, id);
            values.put(Playlists.Members.PLAY_ORDER, order++);
            resolver.insert(members, values);
        }
    }

    // ---- media store playlists

    public Integer findPlaylist(String name) {
        Cursor c = context.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI,
                new String[] {Playlists._ID}, Playlists.NAME + " = ?", new String[] {name}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : null;
        } finally {
            c.close();
        }
    }

    public Integer createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put(Playlists.NAME, name);
        Uri uri = context.getContentResolver().insert(Playlists.EXTERNAL_CONTENT_URI, values);
        return uri != null ? (int) ContentUris.parseId(uri) : null;
    }

    public void deletePlaylist(long playlistId) {
        PlaylistUtils.deletePlaylist(context, playlistId);
    }

    /** The library's playlists live on the external storage. */
    public boolean canOpenPlaylist() {
        return isStorageAvailable();
    }

    public boolean canPlayPlaylist() {
        return isStorageAvailable();
    }

    // ---- feeds

    public Cursor getFeedsCursor() {
        Cursor c = db().rawQuery("SELECT _id, title FROM feeds ORDER BY _id", null);
        c.setNotificationUri(context.getContentResolver(), CHANGES);
        return c;
    }

    /** One feed's entries, newest first, with the columns _id, title, link, publish_date (ms). */
    public Cursor getFeedEntriesCursor(int feedId) {
        return db().rawQuery("SELECT _id, title, link, publish_date FROM feed_entries WHERE feed_id = ?"
                + " ORDER BY publish_date DESC", new String[] {String.valueOf(feedId)});
    }

    /**
     * Stores feeds (title and link) with their entries; an entry already stored for its feed is
     * kept. With replace, the feeds stored before are dropped first.
     */
    public void saveFeeds(Map<FeedEntry, List<FeedEntry>> feeds, boolean replace) {
        SQLiteDatabase d = db();
        d.beginTransaction();
        try {
            if (replace) {
                d.delete("feed_entries", null, null);
                d.delete("feeds", null, null);
            }
            for (Map.Entry<FeedEntry, List<FeedEntry>> feed : feeds.entrySet()) {
                long feedId = DatabaseUtils.longForQuery(d, "SELECT IFNULL((SELECT _id FROM feeds WHERE link = ?), 0)",
                        new String[] {feed.getKey().getLink()});
                if (feedId == 0) {
                    ContentValues values = new ContentValues();
                    values.put("title", feed.getKey().getTitle());
                    values.put("link", feed.getKey().getLink());
                    feedId = d.insert("feeds", null, values);
                }
                for (FeedEntry entry : feed.getValue()) {
                    if (DatabaseUtils.queryNumEntries(d, "feed_entries", "feed_id = ? AND link = ?",
                            new String[] {String.valueOf(feedId), entry.getLink()}) == 0) {
                        ContentValues values = new ContentValues();
                        values.put("feed_id", feedId);
                        values.put("title", entry.getTitle());
                        values.put("link", entry.getLink());
                        values.put("publish_date", entry.getPublishDate() != null ? entry.getPublishDate().getTime() : 0);
                        d.insert("feed_entries", null, values);
                    }
                }
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        notifyQueueChanged();
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "tinytunes.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase d) {
            d.execSQL("CREATE TABLE songs (_id INTEGER PRIMARY KEY, title TEXT, artist_name TEXT, album TEXT,"
                    + " album_id INTEGER DEFAULT 0, length TEXT, song_uri TEXT, quality TEXT, size TEXT, source TEXT)");
            d.execSQL("CREATE TABLE queue (song_id INTEGER PRIMARY KEY, position INTEGER)");
            d.execSQL("CREATE TABLE downloads (song_id INTEGER PRIMARY KEY, position INTEGER)");
            d.execSQL("CREATE TABLE feeds (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT)");
            d.execSQL("CREATE TABLE feed_entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, feed_id INTEGER,"
                    + " title TEXT, link TEXT, publish_date INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
        }
    }
}
