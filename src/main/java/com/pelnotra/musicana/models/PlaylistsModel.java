/*
 * Holds a playlist label and an optional numeric ID.
 */
package com.pelnotra.musicana.models;

public class PlaylistsModel {
    String playlistTypes;
    long playlistID;

    /**
     * The one-argument form leaves playlistID at 0, so by value alone it cannot be told apart from
     * a real ID of 0.
     */
    public PlaylistsModel(String playlistTypes) {
        this.playlistTypes = playlistTypes;
    }

    public PlaylistsModel(String playlistTypes, long playlistID) {
        this.playlistTypes = playlistTypes;
        this.playlistID = playlistID;
    }

    public long getPlaylistID() {
        return playlistID;
    }

    public String getPlaylistTypes() {
        return playlistTypes;
    }

    public void setPlaylistID(long playlistID) {
        this.playlistID = playlistID;
    }

    public void setPlaylistTypes(String playlistTypes) {
        this.playlistTypes = playlistTypes;
    }
}
