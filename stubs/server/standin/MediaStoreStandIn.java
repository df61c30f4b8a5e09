// Stand-in for the phone's Android media store (authority "media"), which Robolectric does not
// provide: audio files, the albums and artists made from them, genres, playlists and their
// members, in an in-memory SQLite database. Tests register it and fill it through the
// ContentResolver, as a media scanner would.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {
    private static final int MEDIA = 1, ALBUMS = 2, ARTISTS = 3, GENRES = 4, GENRE_MEMBERS = 5,
            PLAYLISTS = 6, PLAYLIST_MEMBERS = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String AUDIO_COLUMNS = "title, artist, album, _data, is_music";

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
    }

    private SQLiteOpenHelper helper;

    /** Registers a fresh, empty media store for this test. */
    public static MediaStoreStandIn register() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                        + " album TEXT, album_id INTEGER, artist_id INTEGER, _data TEXT, is_music INTEGER DEFAULT 1,"
                        + " duration INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE genre_map (genre_id INTEGER, audio_id INTEGER)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_added INTEGER)");
                db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, COUNT(*) AS numsongs"
                        + " FROM audio WHERE is_music != 0 GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(*) AS number_of_tracks"
                        + " FROM audio WHERE is_music != 0 GROUP BY artist_id");
                db.execSQL("CREATE VIEW genre_members AS SELECT audio._id AS _id, audio_id, genre_id, " + AUDIO_COLUMNS
                        + " FROM genre_map JOIN audio ON audio._id = audio_id");
                db.execSQL("CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, audio_id, playlist_id,"
                        + " play_order, " + AUDIO_COLUMNS + " FROM playlist_map JOIN audio ON audio._id = audio_id");
                // A deleted file or playlist leaves no members behind, as on a phone.
                db.execSQL("CREATE TRIGGER audio_gone AFTER DELETE ON audio BEGIN DELETE FROM genre_map WHERE"
                        + " audio_id = old._id; DELETE FROM playlist_map WHERE audio_id = old._id; END");
                db.execSQL("CREATE TRIGGER playlist_gone AFTER DELETE ON playlists BEGIN DELETE FROM playlist_map"
                        + " WHERE playlist_id = old._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table or view behind a URI; members URIs are narrowed to their genre or playlist. */
    private static String table(int match) {
        switch (match) {
            case MEDIA: return "audio";
            case ALBUMS: return "albums";
            case ARTISTS: return "artists";
            case GENRES: return "genres";
            case GENRE_MEMBERS: return "genre_members";
            case PLAYLISTS: return "playlists";
            case PLAYLIST_MEMBERS: return "playlist_members";
            default: throw new IllegalArgumentException("unknown media store uri");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        int match = MATCHER.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(match));
        if (match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS) {
            builder.appendWhere((match == GENRE_MEMBERS ? "genre_id = " : "playlist_id = ")
                    + Long.parseLong(uri.getPathSegments().get(3)));
        }
        return builder.query(helper.getReadableDatabase(), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        String table = table(match);
        values = new ContentValues(values);
        long owner = match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS
                ? Long.parseLong(uri.getPathSegments().get(3)) : 0;
        if (match == GENRE_MEMBERS) {
            table = "genre_map";
            values.put("genre_id", owner);
        } else if (match == PLAYLIST_MEMBERS) {
            table = "playlist_map";
            values.put("playlist_id", owner);
        }
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return helper.getWritableDatabase().update(table(MATCHER.match(uri)), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return helper.getWritableDatabase().delete(table(MATCHER.match(uri)), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
