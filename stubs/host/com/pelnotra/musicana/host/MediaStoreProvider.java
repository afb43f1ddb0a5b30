/*
 * Stand-in for the device's media provider (authority "media", android.provider.MediaStore), for
 * the start and the tests under Robolectric. It keeps audio, albums, artists, genres and playlists
 * in an in-memory SQLite database and answers the app's queries, inserts, bulk inserts, playlist
 * renames and member moves, audio row updates, deletes and album-art reads on the same URIs and
 * columns as the device; it holds no image thumbnails. seed(Context) registers it and puts six
 * songs, as real silent MP3 files with ID3 tags, in the Music and Download folders of the
 * external storage, which it puts at .../storage/emulated/0 as on a device.
 * scan(path) is the device's media scanner for one file; seed also registers it for the
 * scan-file broadcast, and MediaScannerConnection reaches it through call("scan_file").
 */
package com.pelnotra.musicana.host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ARTISTS = 4, ARTIST_ALBUMS = 5,
            GENRES = 6, GENRE_MEMBERS = 7, PLAYLISTS = 8, PLAYLIST_MEMBERS = 9, PLAYLIST_MEMBER = 10,
            ALBUM_ART = 11, THUMBNAILS = 12;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "*" is the volume: external, external_primary or internal
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", PLAYLIST_MEMBER);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUM_ART);
        // Glide asks for an image thumbnail before it opens a "media" uri such as album art
        MATCHER.addURI("media", "*/images/thumbnails", THUMBNAILS);
    }

    /** Audio columns of the members views, all but _id. */
    private static final String AUDIO_FIELDS = "_data, _display_name, title, mime_type, size, duration,"
            + " date_added, year, track, artist_id, album_id, is_music, is_ringtone, is_notification,"
            + " is_alarm, artist, album";

    private static final String[] SCHEMA = {
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, album_art TEXT)",
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                    + " mime_type TEXT, size INTEGER, duration INTEGER, date_added INTEGER, year INTEGER,"
                    + " track INTEGER, artist_id INTEGER, album_id INTEGER, is_music INTEGER DEFAULT 1,"
                    + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                    + " is_alarm INTEGER DEFAULT 0)",
            "CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, date_added INTEGER,"
                    + " date_modified INTEGER)",
            "CREATE TABLE playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER,"
                    + " play_order INTEGER)",
            "CREATE VIEW audio_v AS SELECT audio.*, artist, album FROM audio"
                    + " LEFT JOIN artists ON artists._id = artist_id LEFT JOIN albums ON albums._id = album_id",
            "CREATE VIEW album_info AS SELECT albums._id AS _id, albums.album AS album, album_art,"
                    + " MIN(artist) AS artist, COUNT(*) AS numsongs FROM albums"
                    + " JOIN audio_v ON audio_v.album_id = albums._id WHERE is_music != 0 GROUP BY albums._id",
            "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio_v WHERE is_music != 0 GROUP BY artist_id",
            "CREATE VIEW genre_members AS SELECT audio_v.*, audio_v._id AS audio_id, genre_id"
                    + " FROM genres_map JOIN audio_v ON audio_v._id = genres_map.audio_id",
            "CREATE VIEW playlist_members AS SELECT playlists_map._id AS _id, audio_id, playlist_id,"
                    + " play_order, " + AUDIO_FIELDS + " FROM playlists_map JOIN audio_v ON audio_v._id = audio_id",
            "CREATE TRIGGER audio_cleanup DELETE ON audio BEGIN"
                    + " DELETE FROM genres_map WHERE audio_id = old._id;"
                    + " DELETE FROM playlists_map WHERE audio_id = old._id; END",
            "CREATE TRIGGER playlists_cleanup DELETE ON playlists BEGIN"
                    + " DELETE FROM playlists_map WHERE playlist_id = old._id; END",
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper keep the database in memory, so every provider that
        // seed sets up starts empty and nothing outlives the test, unlike the device's media
        // provider, whose database lasts across runs.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case AUDIO:
                qb.setTables("audio_v");
                break;
            case AUDIO_ID:
                qb.setTables("audio_v");
                qb.appendWhere("_id = ?");
                selectionArgs = withId(uri, 3, selectionArgs);
                break;
            case ALBUMS:
                // the selection goes in parentheses after WHERE, so a GROUP BY the caller appends works
                qb.setTables("album_info");
                break;
            case ARTISTS:
                qb.setTables("artist_info");
                break;
            case ARTIST_ALBUMS:
                qb.setTables("album_info");
                qb.appendWhere("_id IN (SELECT album_id FROM audio WHERE artist_id = ?)");
                selectionArgs = withId(uri, 3, selectionArgs);
                break;
            case GENRES:
                qb.setTables("genres");
                break;
            case GENRE_MEMBERS:
                qb.setTables("genre_members");
                qb.appendWhere("genre_id = ?");
                selectionArgs = withId(uri, 3, selectionArgs);
                break;
            case PLAYLISTS:
                qb.setTables("playlists");
                break;
            case PLAYLIST_MEMBERS:
                qb.setTables("playlist_members");
                qb.appendWhere("playlist_id = ?");
                selectionArgs = withId(uri, 3, selectionArgs);
                break;
            case THUMBNAILS:
                qb.setTables("thumbnails");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                row.put("artist_id", idOf(db, "artists", "artist", row.getAsString("artist")));
                row.put("album_id", idOf(db, "albums", "album", row.getAsString("album")));
                row.remove("artist");
                row.remove("album");
                if (!row.containsKey("date_added")) {
                    row.put("date_added", System.currentTimeMillis() / 1000);
                }
                if (!row.containsKey("_display_name") && row.getAsString("_data") != null) {
                    row.put("_display_name", new File(row.getAsString("_data")).getName());
                }
                id = db.insert("audio", null, row);
                break;
            case PLAYLISTS:
                row.put("date_added", System.currentTimeMillis() / 1000);
                id = db.insert("playlists", null, row);
                break;
            case PLAYLIST_MEMBERS:
                row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insert("playlists_map", null, row);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                return db.update("playlists", values, selection, selectionArgs);
            case AUDIO_ID:
                // The caller's selection and arguments are ignored here and only the id picks the
                // row, whereas the device's provider applies the selection together with the id.
                return db.update("audio", values, "_id = ?", new String[]{uri.getLastPathSegment()});
            case PLAYLIST_MEMBER:
                if (!"true".equals(uri.getQueryParameter("move"))) {
                    break;
                }
                // MediaStore.Audio.Playlists.Members.moveItem: .../members/<from>?move=true with
                // play_order <to>, both positions in play order
                return moveMember(db, uri.getPathSegments().get(3), Integer.parseInt(uri.getLastPathSegment()),
                        values.getAsInteger("play_order"));
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** Moves the member at position from to position to, shifting those in between by one. */
    private int moveMember(SQLiteDatabase db, String playlist, int from, int to) {
        if (from == to) {
            return 0;
        }
        db.beginTransaction();
        try {
            long fromOrder = orderAt(db, playlist, from);
            long toOrder = orderAt(db, playlist, to);
            db.execSQL("UPDATE playlists_map SET play_order = -1 WHERE play_order = ? AND playlist_id = ?",
                    new Object[]{fromOrder, playlist});
            if (from < to) {
                db.execSQL("UPDATE playlists_map SET play_order = play_order - 1"
                                + " WHERE play_order <= ? AND play_order > ? AND playlist_id = ?",
                        new Object[]{toOrder, fromOrder, playlist});
            } else {
                db.execSQL("UPDATE playlists_map SET play_order = play_order + 1"
                                + " WHERE play_order >= ? AND play_order < ? AND playlist_id = ?",
                        new Object[]{toOrder, fromOrder, playlist});
            }
            db.execSQL("UPDATE playlists_map SET play_order = ? WHERE play_order = -1 AND playlist_id = ?",
                    new Object[]{toOrder, playlist});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return Math.abs(to - from) + 1;
    }

    private static long orderAt(SQLiteDatabase db, String playlist, int position) {
        return DatabaseUtils.longForQuery(db, "SELECT play_order FROM playlists_map WHERE playlist_id = ?"
                + " ORDER BY play_order LIMIT 1 OFFSET ?", new String[]{playlist, String.valueOf(position)});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case AUDIO:
                // Only rows go: the file under _data stays on disk, while the device's provider on
                // recent Android versions also deletes the file of each audio row it removes.
                // Genre and playlist links still go through the audio_cleanup trigger.
                return db.delete("audio", selection, selectionArgs);
            case AUDIO_ID:
                // The selection is ignored here, unlike on the device, and the file stays on disk
                // as for the audio table.
                return db.delete("audio", "_id = ?", new String[]{uri.getLastPathSegment()});
            case PLAYLISTS:
                return db.delete("playlists", selection, selectionArgs);
            case PLAYLIST_MEMBERS:
                return db.delete("playlists_map", "playlist_id = ?" + (selection == null ? "" : " AND (" + selection + ")"),
                        withId(uri, 3, selectionArgs));
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album art can be opened here. An audio uri throws FileNotFoundException, whereas
        // the device's provider opens the song's file for it.
        if (MATCHER.match(uri) != ALBUM_ART) {
            throw new FileNotFoundException(uri.toString());
        }
        String art;
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT album_art FROM albums WHERE _id = ?",
                new String[]{uri.getLastPathSegment()})) {
            art = c.moveToFirst() ? c.getString(0) : null;
        }
        if (art == null || !new File(art).isFile()) {
            throw new FileNotFoundException("No album art for " + uri);
        }
        return ParcelFileDescriptor.open(new File(art), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The MIME type of an audio row, which RingtoneManager checks before taking it. */
    @Override
    public String getType(Uri uri) {
        // Only an audio row's uri has a type here. Any other uri, such as a whole table or an
        // album, gives null, whereas the device's provider reports a type for each of its uris.
        if (MATCHER.match(uri) != AUDIO_ID) {
            return null;
        }
        return DatabaseUtils.stringForQuery(helper.getReadableDatabase(), "SELECT mime_type FROM audio WHERE _id = ?",
                new String[]{uri.getLastPathSegment()});
    }

    /**
     * The device's media scanner for one file: the rows of a file that is gone leave the store, an
     * existing file's rows take its tags again, and a file new to the store is added with its tags
     * and length. Returns the file's audio uri, or null when it is gone.
     */
    public Uri scan(String path) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] where = {path};
        File file = new File(path);
        if (!file.exists()) {
            db.delete("audio", "_data = ?", where);
            return null;
        }
        try {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            ContentValues v = new ContentValues();
            v.put("title", tag.getFirst(FieldKey.TITLE));
            v.put("artist_id", idOf(db, "artists", "artist", tag.getFirst(FieldKey.ARTIST)));
            v.put("album_id", idOf(db, "albums", "album", tag.getFirst(FieldKey.ALBUM)));
            v.put("year", tag.getFirst(FieldKey.YEAR));
            v.put("track", tag.getFirst(FieldKey.TRACK));
            v.put("size", file.length());
            long genre = idOf(db, "genres", "name", tag.getFirst(FieldKey.GENRE));
            if (db.update("audio", v, "_data = ?", where) == 0) {
                // A file new to the store gets no mime_type here, so getType gives null for it,
                // whereas the device's scanner records each file's MIME type. is_music is 1
                // through the column default, whatever the file is.
                v.put("_data", path);
                v.put("_display_name", file.getName());
                // The length is read from the audio header only when the row is first made. A
                // rescan of a changed file keeps the old duration and date_added, while the
                // device's scanner reads the file again in full.
                v.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
                v.put("date_added", System.currentTimeMillis() / 1000);
                ContentValues g = new ContentValues();
                g.put("audio_id", db.insert("audio", null, v));
                g.put("genre_id", genre);
                db.insert("genres_map", null, g);
            } else {
                db.execSQL("UPDATE genres_map SET genre_id = ? WHERE audio_id IN (SELECT _id FROM audio WHERE _data = ?)",
                        new Object[]{genre, path});
            }
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    DatabaseUtils.longForQuery(db, "SELECT _id FROM audio WHERE _data = ?", where));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan " + path, e);
        }
    }

    /** MediaStore.scanFile, which a connected MediaScannerConnection calls for each file. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, scan(arg));
        return out;
    }

    /** Scans the files the app asked MediaScannerConnection to scan, as the device's scanner service does. */
    public void scanRequested() {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            scan(path);
        }
        ShadowMediaScannerConnection.reset();
    }

    /** The selection arguments with the uri's path segment at index first. */
    private static String[] withId(Uri uri, int index, String[] args) {
        int n = args == null ? 0 : args.length;
        String[] all = new String[n + 1];
        all[0] = uri.getPathSegments().get(index);
        if (n > 0) {
            System.arraycopy(args, 0, all, 1, n);
        }
        return all;
    }

    /** The _id of the row of table whose column holds name, added if missing. */
    private static long idOf(SQLiteDatabase db, String table, String column, String name) {
        if (name == null) {
            name = "<unknown>";
        }
        try (Cursor c = db.query(table, new String[]{"_id"}, column + " = ?", new String[]{name}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues v = new ContentValues();
        v.put(column, name);
        return db.insert(table, null, v);
    }

    // ---- seed ----

    /** title, artist, album, genre, year, track, seconds, folder, days since added */
    private static final Object[][] SONGS = {
            {"Morning Tide", "Mara Vell", "Harbour Lights", "Pop", 2019, 1, 34, "Music", 2},
            {"Salt and Stone", "Mara Vell", "Harbour Lights", "Pop", 2019, 2, 41, "Music", 2},
            {"Lantern Walk", "Mara Vell", "Harbour Lights", "Pop", 2019, 3, 27, "Music", 2},
            {"Neon Rain", "The Ohm Collective", "Night Circuits", "Electronic", 2021, 1, 45, "Download", 30},
            {"Pulse Line", "The Ohm Collective", "Night Circuits", "Electronic", 2021, 2, 38, "Download", 30},
            {"Open Roads", "Ida Fenn", "Open Roads", "Pop", 2023, 1, 30, "Download", 90},
    };

    /** Play order of the seed playlist, as indices into SONGS. */
    private static final int[] PLAYLIST = {5, 0, 3};

    /**
     * Registers a new, empty media store for authority "media" and fills it: the six SONGS as MP3
     * files under Music/ and Download/ of the external storage, their artists and albums
     * (Harbour Lights with a cover image), the genres Pop and Electronic, and the playlist
     * "Road Trip" (Open Roads, Morning Tide, Neon Rain).
     */
    public static MediaStoreProvider seed(Context context) {
        final MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // the scanner's broadcast receiver: a file the app asks to be scanned is read again
        IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFile.addDataScheme("file");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the path of the intent's file uri is used, so a broadcast with another kind
                // of uri or no data is not handled as the device's scanner would handle it.
                provider.scan(intent.getData().getPath());
            }
        }, scanFile);
        SQLiteDatabase db = provider.helper.getWritableDatabase();
        // the external storage at the path a device gives it
        File root = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("storage").toFile(), "emulated/0");
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        long now = System.currentTimeMillis() / 1000;
        try {
            // the file provider keeps the roots it read in a static cache: read them again for this storage
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            File art = new File(root, "Android/data/com.android.providers.media/albumthumbs/harbour_lights.png");
            writeImage(art, 0x2E7D9A);
            ContentValues album = new ContentValues();
            album.put("album", "Harbour Lights");
            album.put("album_art", art.getPath());
            db.insert("albums", null, album);

            long[] ids = new long[SONGS.length];
            for (int i = 0; i < SONGS.length; i++) {
                Object[] s = SONGS[i];
                File file = new File(root, s[7] + "/" + s[1] + " - " + s[0] + ".mp3");
                // Each frame lasts FRAME_MS, so the stored duration is a whole number of frames
                // and can be below the listed seconds. For example, 34 s gives 34000 / 36 = 944
                // frames and a duration of 33984 ms.
                int frames = (Integer) s[6] * 1000 / FRAME_MS;
                writeMp3(file, frames, s);
                ContentValues v = new ContentValues();
                v.put("_data", file.getPath());
                v.put("_display_name", file.getName());
                v.put("title", (String) s[0]);
                v.put("mime_type", "audio/mpeg");
                v.put("size", file.length());
                v.put("duration", frames * FRAME_MS);
                // Ages are counted back from the time of seeding, not fixed, so "added in the last
                // week" style queries see the Music songs (2 days) but not those of 30 or 90 days.
                v.put("date_added", now - (Integer) s[8] * 86400L);
                v.put("year", (Integer) s[4]);
                v.put("track", (Integer) s[5]);
                v.put("artist_id", idOf(db, "artists", "artist", (String) s[1]));
                v.put("album_id", idOf(db, "albums", "album", (String) s[2]));
                ids[i] = db.insert("audio", null, v);
                ContentValues g = new ContentValues();
                g.put("audio_id", ids[i]);
                g.put("genre_id", idOf(db, "genres", "name", (String) s[3]));
                db.insert("genres_map", null, g);
            }

            ContentValues p = new ContentValues();
            p.put("name", "Road Trip");
            p.put("date_added", now);
            p.put("date_modified", now);
            // Unlike the device's provider, seeding writes straight to the tables rather than
            // through insert, so no _display_name or date_added default is applied beyond what is
            // put here.
            long playlist = db.insert("playlists", null, p);
            for (int i = 0; i < PLAYLIST.length; i++) {
                ContentValues m = new ContentValues();
                m.put("audio_id", ids[PLAYLIST[i]]);
                m.put("playlist_id", playlist);
                m.put("play_order", i);
                db.insert("playlists_map", null, m);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot seed the media store", e);
        }
        return provider;
    }

    /** One MPEG-1 Layer III frame: 32 kbit/s, 32 kHz, mono, 144 bytes, 36 ms. */
    private static final int FRAME_MS = 36;

    /** Writes frames silent MP3 frames, then tags the file with the song's fields. */
    private static void writeMp3(File file, int frames, Object[] song) throws Exception {
        file.getParentFile().mkdirs();
        byte[] frame = new byte[144];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x18;
        frame[3] = (byte) 0xC0;
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, (String) song[0]);
        tag.setField(FieldKey.ARTIST, (String) song[1]);
        tag.setField(FieldKey.ALBUM, (String) song[2]);
        tag.setField(FieldKey.GENRE, (String) song[3]);
        tag.setField(FieldKey.YEAR, String.valueOf(song[4]));
        tag.setField(FieldKey.TRACK, String.valueOf(song[5]));
        audio.commit();
    }

    /** Writes a 300x300 PNG of one colour. */
    private static void writeImage(File file, int rgb) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
    }
}
