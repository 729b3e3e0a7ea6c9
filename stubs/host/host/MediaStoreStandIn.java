/*
 * Every entry point matches its URI through MATCHER and turns the match into a table or view with
 * table() and into an id or playlist filter with where(); query, update and delete share both.
 * Writes to audio run regroup(), so the album_info and artist_info views, which are rebuilt from
 * the audio rows, stay in step with the tracks. Those two views refuse update and delete. Deleting
 * audio rows or playlists also removes their playlist memberships. openFile() and call() reuse
 * query() and delete().
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the phone's media provider (MediaStore, authority "media"), which Robolectric
 * lacks. SQLite-backed: audio media, albums and artists (grouped from the audio rows), playlists
 * and their members, images (their files under external storage), served on the same URIs and
 * columns as on a phone. install() registers it; addTrack() puts one track in.
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5,
            ARTIST_ID = 6, PLAYLISTS = 7, PLAYLIST_ID = 8, MEMBERS = 9, MEMBER_ID = 10,
            IMAGES = 11, IMAGE_ID = 12;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", MEMBER_ID);
        MATCHER.addURI("media", "*/images/media", IMAGES);
        MATCHER.addURI("media", "*/images/media/#", IMAGE_ID);
    }

    private SQLiteOpenHelper helper;

    /** Registers the provider with Robolectric for the current test or run. */
    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Inserts one track (duration in ms) and returns its audio id. */
    public static long addTrack(Context context, String title, String artist, String album,
                                int duration, String path, int year) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.YEAR, year);
        return ContentUris.parseId(context.getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }

    @Override
    public boolean onCreate() {
        // A null database name makes SQLite keep the data in memory. Every row is therefore lost
        // with this provider instance, unlike the phone's media provider, which keeps its database
        // on disk across runs.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, _size INTEGER DEFAULT 0, mime_type TEXT, title TEXT,"
                        + " title_key TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                        + " album_id INTEGER, album_key TEXT, duration INTEGER, track INTEGER DEFAULT 0,"
                        + " year INTEGER, is_music INTEGER DEFAULT 1, is_pending INTEGER DEFAULT 0,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " artist TEXT UNIQUE)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT,"
                        + " artist TEXT, UNIQUE (album, artist))");
                db.execSQL("CREATE VIEW album_info AS SELECT albums._id AS _id, albums.album AS album,"
                        + " lower(albums.album) AS album_key, albums.artist AS artist,"
                        + " artists._id AS artist_id, COUNT(audio._id) AS numsongs,"
                        + " MIN(audio.year) AS minyear, MAX(audio.year) AS maxyear"
                        + " FROM albums JOIN artists ON artists.artist = albums.artist"
                        + " JOIN audio ON audio.album_id = albums._id GROUP BY albums._id");
                db.execSQL("CREATE VIEW artist_info AS SELECT artists._id AS _id,"
                        + " artists.artist AS artist, lower(artists.artist) AS artist_key,"
                        + " COUNT(DISTINCT audio.album_id) AS number_of_albums,"
                        + " COUNT(audio._id) AS number_of_tracks"
                        + " FROM artists JOIN audio ON audio.artist_id = artists._id GROUP BY artists._id");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " _data TEXT, date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW members AS SELECT map._id AS _id, map.audio_id AS audio_id,"
                        + " map.playlist_id AS playlist_id, map.play_order AS play_order,"
                        + " a._data, a._display_name, a._size, a.title, a.title_key, a.artist,"
                        + " a.artist_id, a.album, a.album_id, a.duration, a.track, a.year,"
                        + " a.is_music, a.date_added FROM audio_playlists_map map"
                        + " JOIN audio a ON a._id = map.audio_id");
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, title TEXT, description TEXT, mime_type TEXT,"
                        + " relative_path TEXT, is_pending INTEGER DEFAULT 0, date_added INTEGER, datetaken INTEGER,"
                        + " bucket_id TEXT, bucket_display_name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(int match) {
        switch (match) {
            case AUDIO: case AUDIO_ID: return "audio";
            case ALBUMS: case ALBUM_ID: return "album_info";
            case ARTISTS: case ARTIST_ID: return "artist_info";
            case PLAYLISTS: case PLAYLIST_ID: return "playlists";
            case MEMBERS: return "members";
            case MEMBER_ID: return "audio_playlists_map";
            case IMAGES: case IMAGE_ID: return "images";
            default: throw new IllegalArgumentException("Unknown URI");
        }
    }

    /** The selection narrowed to the row or playlist named in the URI. */
    private static String where(int match, Uri uri, String selection) {
        String own = null;
        switch (match) {
            case AUDIO_ID: case ALBUM_ID: case ARTIST_ID: case PLAYLIST_ID: case MEMBER_ID: case IMAGE_ID:
                own = "_id = " + ContentUris.parseId(uri);
                break;
            case MEMBERS:
                own = "playlist_id = " + Long.parseLong(uri.getPathSegments().get(3));
                break;
        }
        if (own == null) return selection;
        return TextUtils.isEmpty(selection) ? own : own + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = MATCHER.match(uri);
        if (sortOrder == null && match == MEMBERS) sortOrder = "play_order";
        Cursor cursor = helper.getReadableDatabase().query(table(match), projection,
                where(match, uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        long id;
        if (match == AUDIO) {
            if (!row.containsKey("date_added")) row.put("date_added", now);
            String path = row.getAsString("_data");
            if (path != null && !row.containsKey("_display_name")) {
                row.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
            }
            id = db.insert("audio", null, row);
            regroup(db);
        } else if (match == PLAYLISTS) {
            row.put("date_added", now);
            row.put("date_modified", now);
            id = db.insert("playlists", null, row);
        } else if (match == MEMBERS) {
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
            id = db.insert("audio_playlists_map", null, row);
        } else if (match == IMAGES) {
            row.put("date_added", now);
            String dir = row.containsKey("relative_path") ? row.getAsString("relative_path") : "Pictures";
            row.put("_data", new File(Environment.getExternalStorageDirectory(),
                    dir + "/" + row.getAsString("_display_name")).getPath());
            // The folder is the bucket, its id the hash of its path as on a phone.
            File folder = new File(Environment.getExternalStorageDirectory(), dir);
            row.put("bucket_id", String.valueOf(folder.getPath().toLowerCase().hashCode()));
            row.put("bucket_display_name", folder.getName());
            row.put("datetaken", now * 1000);
            id = db.insert("images", null, row);
        } else {
            throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        if (id < 0) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String name = match == MEMBERS ? "audio_playlists_map" : table(match);
        if (name.endsWith("_info")) throw new UnsupportedOperationException("Read-only " + uri);
        int count = db.update(name, values, where(match, uri, selection), selectionArgs);
        if (match == AUDIO || match == AUDIO_ID) regroup(db);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String name = match == MEMBERS ? "audio_playlists_map" : table(match);
        if (name.endsWith("_info")) throw new UnsupportedOperationException("Read-only " + uri);
        int count = db.delete(name, where(match, uri, selection), selectionArgs);
        if (match == AUDIO || match == AUDIO_ID) {
            db.execSQL("DELETE FROM audio_playlists_map WHERE audio_id NOT IN (SELECT _id FROM audio)");
            regroup(db);
        } else if (match == PLAYLISTS || match == PLAYLIST_ID) {
            db.execSQL("DELETE FROM audio_playlists_map WHERE playlist_id NOT IN (SELECT _id FROM playlists)");
        }
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * The phone's document side of media: the document URI of an audio item, and deleting that
     * document (the row and its file).
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("get_document_uri".equals(method)) {
            Uri media = extras.getParcelable("uri");
            Bundle out = new Bundle();
            out.putParcelable("uri", DocumentsContract.buildDocumentUri(MediaStore.AUTHORITY,
                    "audio:" + ContentUris.parseId(media)));
            return out;
        }
        if ("android:deleteDocument".equals(method)) {
            Uri document = extras.getParcelable("uri");
            long id = Long.parseLong(DocumentsContract.getDocumentId(document).substring("audio:".length()));
            delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
            return new Bundle();
        }
        return super.call(method, arg, extras);
    }

    /** As the phone's scanner does: albums by (album, artist), artists by name, and the keys. */
    private static void regroup(SQLiteDatabase db) {
        db.execSQL("INSERT OR IGNORE INTO artists (artist) SELECT DISTINCT artist FROM audio");
        db.execSQL("INSERT OR IGNORE INTO albums (album, artist) SELECT DISTINCT album, artist FROM audio");
        db.execSQL("UPDATE audio SET artist_id = (SELECT _id FROM artists WHERE artists.artist = audio.artist),"
                + " album_id = (SELECT _id FROM albums WHERE albums.album = audio.album"
                + " AND albums.artist = audio.artist), title_key = lower(title), album_key = lower(album)");
    }

    /** An image's file, created with its folders when opened for writing. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null) throw new FileNotFoundException(uri.toString());
        new File(path).getParentFile().mkdirs();
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the platform's media provider, which reports a MIME
        // type for its audio and image URIs.
        return null;
    }
}
