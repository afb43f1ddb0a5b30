/*
 * Wraps a single song name, set at construction and readable or replaceable through its getter and
 * setter.
 */
package com.pelnotra.musicana.models;

public class AlbumsSongModel {

    String songName;

    public AlbumsSongModel(String songName) {
        this.songName = songName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }
}
