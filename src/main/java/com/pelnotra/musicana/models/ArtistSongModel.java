/*
 * Describes one album row for an artist: the artist and album names, album ID, artwork URI and
 * song count. It can instead carry only a single byDefault string, in which case every other field
 * stays null or zero.
 */
package com.pelnotra.musicana.models;

import android.net.Uri;

public class ArtistSongModel {
    String byDefault;
    String artistName;
    Uri albumArt;
    String albumName;
    long albumId;
    String totSongs;

    /**
     * Leaves the album fields unset: albumArt, both names and totSongs are null, and albumId is 0.
     */
    public ArtistSongModel(String byDefault) {
        this.byDefault = byDefault;
    }

    /**
     * Parameter order is artist, album, ID, artwork URI, count, which differs from the field
     * order.
     */
    public ArtistSongModel(String artistName, String albumName, long id, Uri uri, String totalsongs) {
        this.artistName = artistName;
        albumArt = uri;
        this.albumName = albumName;
        albumId = id;
        totSongs = totalsongs;
    }

    public Uri getAlbumArt() {
        return albumArt;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getByDefault() {
        return byDefault;
    }

    public String getTotSongs() {
        return totSongs;
    }

    public void setAlbumArt(Uri albumArt) {
        this.albumArt = albumArt;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setByDefault(String byDefault) {
        this.byDefault = byDefault;
    }

    public void setTotSongs(String totSongs) {
        this.totSongs = totSongs;
    }
}
