/*
 * Describes one song, or, with the four-argument constructor, one album: names, IDs, duration,
 * file data, an artwork key and a selection flag. It is Serializable so it can be passed whole.
 * Each constructor fills a different subset and leaves the rest null, zero or false. Identity is
 * by song ID alone, so these objects act as hash keys per song.
 */
package com.pelnotra.musicana.models;

import java.io.Serializable;

public class SongInfoModel implements Serializable {
    public String ArtistName;
    public String Album;
    public String data;
    public String Genre;
    public String artistID;
    public String SongName;
    public String date_added;
    public String albumIDArtwork;
    public long duration;
    private long genreID;
    /**
     * The selection flag takes no part in equals or hashCode, so a selected and an unselected copy
     * of one song are equal.
     */
    private boolean isSelected = false;
    public String SongUrl;
    private int year;
    private long albumID;
    private long songID;
    private int count;

    /**
     * Sets only album fields and leaves songID at 0, so any two models built this way are equal
     * under equals.
     */
    public SongInfoModel(long albumID, String album, String albumIDArtwork, String artistName) {
        this.albumID = albumID;
        Album = album;
        this.albumIDArtwork = albumIDArtwork;
        ArtistName = artistName;
    }

    public SongInfoModel(long songID, String songName, String artistID, String artistName,
                         long duration, String data, String albumIDartwork) {
        this.songID = songID;
        this.SongName = songName;
        this.ArtistName = artistName;
        this.duration = duration;
        this.data = data;
        this.albumIDArtwork = albumIDartwork;
        this.artistID = artistID;
    }

    /**
     * year and albumID arrive boxed but are stored in primitive fields, so passing null for either
     * throws NullPointerException.
     */
    public SongInfoModel(long songID, String songName, String artistName, String date_added,
                         String album, Integer year, long duration, String data, Long albumID, String albumIDArtwork) {
        this.songID = songID;
        this.SongName = songName;
        this.ArtistName = artistName;
        this.date_added = date_added;
        this.Album = album;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.albumIDArtwork = albumIDArtwork;
        this.albumID = albumID;
    }

    @Override
    public boolean equals(Object obj) {
        // Example: two models with songID 42 are equal even if their names or paths differ; null
        // or any other type gives false through instanceof.
        return obj instanceof SongInfoModel &&
                ((SongInfoModel) obj).getSongID() == getSongID();
    }

    @Override
    public int hashCode() {
        // Gives the same hash as Long.hashCode, which XORs the high and low 32 bits, so songID 42
        // gives 42; equal song IDs always give equal hashes.
        return Long.valueOf(getSongID()).hashCode();
    }

    public String getAlbum() {
        return Album;
    }

    /**
     * Boxes the primitive field, so the result is never null; with no album ID set it is 0.
     */
    public Long getAlbumID() {
        return albumID;
    }

    public String getAlbumIDArtwork() {
        return albumIDArtwork;
    }

    public String getArtistID() {
        return artistID;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public int getCount() {
        return count;
    }

    public String getData() {
        return data;
    }

    public String getDate_added() {
        return date_added;
    }

    public long getDuration() {
        return duration;
    }

    public String getGenre() {
        return Genre;
    }

    public long getGenreID() {
        return genreID;
    }

    public long getSongID() {
        return songID;
    }

    public String getSongName() {
        return SongName;
    }

    public String getSongUrl() {
        return SongUrl;
    }

    public Integer getYear() {
        return year;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAlbum(String album) {
        this.Album = album;
    }

    /**
     * Unboxes into the primitive field, so a null argument throws NullPointerException.
     */
    public void setAlbumID(Long albumID) {
        this.albumID = albumID;
    }

    public void setAlbumIDArtwork(String albumIDArtwork) {
        this.albumIDArtwork = albumIDArtwork;
    }

    public void setArtistID(String artistID) {
        this.artistID = artistID;
    }

    public void setArtistName(String artistName) {
        this.ArtistName = artistName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDate_added(String dateAdded) {
        this.date_added = dateAdded;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGenre(String genre) {
        Genre = genre;
    }

    public void setGenreID(long genreId) {
        this.genreID = genreId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSongID(long songID) {
        this.songID = songID;
    }

    public void setSongName(String songName) {
        this.SongName = songName;
    }

    public void setSongUrl(String songUrl) {
        SongUrl = songUrl;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
}
