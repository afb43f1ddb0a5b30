/*
 * Holds one album's ID, name, artwork, song count and artist name as set by the constructor, with
 * a getter and setter for each and no checking or conversion.
 */
package com.pelnotra.musicana.models;

public class AlbumsModel {

    /**
     * The song count is kept as a String, so callers that need a number must parse it themselves.
     */
    private String AlbumArt, totalSongs, artistname, AlbumName;
    private long AlbumId;

    /**
     * Argument order differs from field order: the ID comes first and the artist name last.
     */
    public AlbumsModel(long AlbumId, String AlbumName, String AlbumArt, String totalSongs,
                       String artistname) {
        this.AlbumId = AlbumId;
        this.AlbumName = AlbumName;
        this.AlbumArt = AlbumArt;
        this.totalSongs = totalSongs;
        this.artistname = artistname;
    }

    public String getAlbumArt() {

        return AlbumArt;
    }

    public long getAlbumId() {
        return AlbumId;
    }

    public String getAlbumName() {
        return AlbumName;
    }

    public String getArtistname() {
        return artistname;
    }

    public String getTotalSongs() {
        return totalSongs;
    }

    public void setAlbumArt(String albumArt) {
        AlbumArt = albumArt;
    }

    public void setAlbumId(long albumId) {
        AlbumId = albumId;
    }

    public void setAlbumName(String albumName) {
        AlbumName = albumName;
    }

    public void setArtistname(String artistname) {
        this.artistname = artistname;
    }

    public void setTotalSongs(String totalSongs) {
        this.totalSongs = totalSongs;
    }
}
