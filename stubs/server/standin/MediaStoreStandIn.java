// Stand-in for the Android media store (authority "media"), which Robolectric does not have: the
// audio files with their albums and artists, the audio playlists with their members (renamed
// through update), the genres with their members, album art
// (the placeholder image) and the media scanner's "scan_file" call, which adds a file to the store
// with the title and artist its "Artist - Title.mp3" name gives. Tests register it with
// Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;

public class MediaStoreStandIn extends ContentProvider {
    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ARTISTS = 4, PLAYLISTS = 5,
            MEMBERS = 7, ALBUM_ART = 8, GENRES = 9, GENRE_MEMBERS = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUM_ART);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, artist TEXT,"
                + " album TEXT, artist_id INTEGER, album_id INTEGER, duration INTEGER DEFAULT 0,"
                + " is_music INTEGER DEFAULT 1, date_modified INTEGER)");
        db.execSQL("CREATE TABLE artist_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
        db.execSQL("CREATE TABLE album_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_added INTEGER)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)");
        db.execSQL("CREATE VIEW artists AS SELECT n._id AS _id, n.artist AS artist, COUNT(DISTINCT a.album_id)"
                + " AS number_of_albums, COUNT(a._id) AS number_of_tracks FROM artist_names n JOIN audio a"
                + " ON a.artist_id = n._id GROUP BY n._id");
        db.execSQL("CREATE VIEW albums AS SELECT n._id AS _id, n.album AS album, MIN(a.artist) AS artist,"
                + " COUNT(a._id) AS numsongs FROM album_names n JOIN audio a ON a.album_id = n._id GROUP BY n._id");
        db.execSQL("CREATE VIEW playlist_members AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                + " m.audio_id AS audio_id, m.play_order AS play_order, a._data AS _data, a.title AS title,"
                + " a.artist AS artist, a.album_id AS album_id, a.album AS album, a.duration AS duration,"
                + " a.is_music AS is_music, a.date_modified AS date_modified FROM members m JOIN audio a"
                + " ON a._id = m.audio_id");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE genre_map (genre_id INTEGER, audio_id INTEGER)");
        db.execSQL("CREATE VIEW genre_members AS SELECT a._id AS _id, g.genre_id AS genre_id, g.audio_id AS audio_id,"
                + " a._data AS _data, a.title AS title, a.artist AS artist FROM genre_map g JOIN audio a"
                + " ON a._id = g.audio_id");
        return true;
    }

    private long nameId(String table, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value == null ? "<unknown>" : value);
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM " + table + " WHERE " + column + " = ?",
                new String[] {values.getAsString(column)});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case MEDIA_ID:
                builder.appendWhere("_id = " + ContentUris.parseId(uri));
            case MEDIA:
                builder.setTables("audio");
                break;
            case ALBUMS:
                builder.setTables("albums");
                break;
            case ARTISTS:
                builder.setTables("artists");
                break;
            case PLAYLISTS:
                builder.setTables("playlists");
                break;
            case MEMBERS:
                builder.setTables("playlist_members");
                builder.appendWhere("playlist_id = " + Long.parseLong(uri.getPathSegments().get(3)));
                break;
            case GENRES:
                builder.setTables("genres");
                break;
            case GENRE_MEMBERS:
                builder.setTables("genre_members");
                builder.appendWhere("genre_id = " + Long.parseLong(uri.getPathSegments().get(3)));
                break;
            default:
                return null;
        }
        Cursor c = builder.query(db, projection, selection, args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                values.put("artist_id", nameId("artist_names", "artist", values.getAsString("artist")));
                values.put("album_id", nameId("album_names", "album", values.getAsString("album")));
                if (!values.containsKey("date_modified")) {
                    values.put("date_modified", System.currentTimeMillis() / 1000);
                }
                id = db.insert("audio", null, values);
                break;
            case PLAYLISTS:
                values.put("date_added", System.currentTimeMillis() / 1000);
                id = db.insert("playlists", null, values);
                break;
            case MEMBERS:
                values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insert("members", null, values);
                break;
            case GENRES:
                id = db.insert("genres", null, values);
                break;
            case GENRE_MEMBERS:
                values.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insert("genre_map", null, values);
                break;
            default:
                return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count;
        switch (MATCHER.match(uri)) {
            case MEDIA_ID:
                count = db.delete("audio", "_id = ?", new String[] {String.valueOf(ContentUris.parseId(uri))});
                db.delete("members", "audio_id = ?", new String[] {String.valueOf(ContentUris.parseId(uri))});
                break;
            case PLAYLISTS:
                count = db.delete("playlists", selection, args);
                db.execSQL("DELETE FROM members WHERE playlist_id NOT IN (SELECT _id FROM playlists)");
                break;
            case MEMBERS:
                String where = "playlist_id = " + Long.parseLong(uri.getPathSegments().get(3));
                count = db.delete("members", selection == null ? where : where + " AND (" + selection + ")", args);
                break;
            default:
                return 0;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (MATCHER.match(uri) != PLAYLISTS) {
            return 0;
        }
        int count = db.update("playlists", values, selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The media scanner: "scan_file" with a path adds that file (once) and answers its uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        File file = new File(arg);
        Uri media = Uri.parse("content://media/external/audio/media");
        long id = DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT _id FROM audio WHERE _data = ?), 0)",
                new String[] {file.getAbsolutePath()});
        if (id == 0 && file.isFile()) {
            String name = file.getName().replaceAll("\\.mp3$", "");
            int dash = name.indexOf(" - ");
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("title", dash < 0 ? name : name.substring(dash + 3));
            values.put("artist", dash < 0 ? null : name.substring(0, dash));
            values.put("album", "Downloads");
            id = ContentUris.parseId(insert(media, values));
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, id == 0 ? null : ContentUris.withAppendedId(media, id));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        if (MATCHER.match(uri) != ALBUM_ART) {
            throw new java.io.FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(StandInServers.DATA, "placeholder.png").getAbsoluteFile(),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
