/*
 * Keeps a play history in one SQLite table. addSong reads the song's stored count, then writes a
 * full row with that count plus one and the current time. The two getters read every row back as
 * SongInfoModel objects through getSongs, and differ only in their ORDER BY clause. Because songID
 * is UNIQUE, the replace in addSong swaps the old row for the new one instead of adding a second
 * row for the same song.
 */
package com.pelnotra.musicana;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnotra.musicana.models.SongInfoModel;

import java.util.ArrayList;

/**
 * Played songs, one row per song id (the identity SongInfoModel.equals uses), with a play count
 * and the time of the last play.
 */
public class MyDBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "musicana.db";
    /**
     * Raising this runs onUpgrade, which drops and recreates the table, so all stored play counts
     * are lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PLAYED = "played";

    public MyDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on songID is what makes REPLACE in addSong act as an update;
        // without it, each play would add a new row.
        db.execSQL("CREATE TABLE " + TABLE_PLAYED + " ("
                + "songID INTEGER UNIQUE, songName TEXT, artistName TEXT, artistID TEXT, album TEXT, "
                + "albumID INTEGER, data TEXT, albumIDArtwork TEXT, duration INTEGER, year INTEGER, "
                + "date_added TEXT, genre TEXT, count INTEGER, lastPlayed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades throw the history away rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYED);
        onCreate(db);
    }

    /**
     * Records one play: the row takes this song's details, its count goes up by one and its time
     * becomes now.
     */
    public void addSong(SongInfoModel song) {
        SQLiteDatabase db = getWritableDatabase();
        // Stays 0 for a song never played before, so its first stored count is 1.
        int count = 0;
        Cursor cursor = db.query(TABLE_PLAYED, new String[]{"count"}, "songID = ?",
                new String[]{String.valueOf(song.getSongID())}, null, null, null);
        if (cursor.moveToFirst()) {
            // Example: a stored count of 4 gives the new row a count of 5.
            count = cursor.getInt(0);
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("songID", song.getSongID());
        values.put("songName", song.getSongName());
        values.put("artistName", song.getArtistName());
        values.put("artistID", song.getArtistID());
        values.put("album", song.getAlbum());
        values.put("albumID", song.getAlbumID());
        values.put("data", song.getData());
        values.put("albumIDArtwork", song.getAlbumIDArtwork());
        values.put("duration", song.getDuration());
        values.put("year", song.getYear());
        values.put("date_added", song.getDate_added());
        values.put("genre", song.getGenre());
        values.put("count", count + 1);
        // Milliseconds since the epoch, so sorting on it in descending order puts the latest plays
        // first.
        values.put("lastPlayed", System.currentTimeMillis());
        // REPLACE re-inserts the row, so its rowid is the newest: it breaks ties in lastPlayed.
        db.replace(TABLE_PLAYED, null, values);
    }

    public ArrayList<SongInfoModel> getMostPlayed() {
        // Most plays come first; equal counts fall back to the latest play, then to the newest
        // row. Example: with counts 3, 3 and 1, the more recently played of the two threes comes
        // first.
        return getSongs("count DESC, lastPlayed DESC, rowid DESC");
    }

    public ArrayList<SongInfoModel> getRecentlyPlayed() {
        return getSongs("lastPlayed DESC, rowid DESC");
    }

    private ArrayList<SongInfoModel> getSongs(String orderBy) {
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        // Reads every column of every row; an empty table gives an empty list, never null.
        Cursor cursor = getReadableDatabase().query(TABLE_PLAYED, null, null, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            // The constructor takes the columns in its own order, with date_added before album and
            // albumID after data; artist id, genre and count are not constructor arguments and are
            // set afterwards.
            SongInfoModel song = new SongInfoModel(
                    cursor.getLong(cursor.getColumnIndexOrThrow("songID")),
                    cursor.getString(cursor.getColumnIndexOrThrow("songName")),
                    cursor.getString(cursor.getColumnIndexOrThrow("artistName")),
                    cursor.getString(cursor.getColumnIndexOrThrow("date_added")),
                    cursor.getString(cursor.getColumnIndexOrThrow("album")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("year")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("duration")),
                    cursor.getString(cursor.getColumnIndexOrThrow("data")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("albumID")),
                    cursor.getString(cursor.getColumnIndexOrThrow("albumIDArtwork")));
            song.setArtistID(cursor.getString(cursor.getColumnIndexOrThrow("artistID")));
            song.setGenre(cursor.getString(cursor.getColumnIndexOrThrow("genre")));
            song.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("count")));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }
}
