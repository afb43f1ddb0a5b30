/*
 * Wraps a single song name, with a getter and setter and no other state.
 */
package com.pelnotra.musicana.models;

public class GenreSongModel {

    String songName;

    public GenreSongModel(String songName) {
        this.songName = songName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }
}
