/*
 * Carries one artist's name and ID and, depending on the constructor used, artwork, album count or
 * track count, and can be passed between Android components as a Parcelable. Each constructor
 * fills a different subset of fields and leaves the rest null. Only the name, track count and ID
 * go through a Parcel, so artwork and album count are null on the receiving side.
 */
package com.pelnotra.musicana.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtistsModel implements Parcelable {
    /**
     * The platform uses this to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<ArtistsModel> CREATOR = new Creator<ArtistsModel>() {
        @Override
        public ArtistsModel createFromParcel(Parcel in) {
            return new ArtistsModel(in);
        }

        @Override
        public ArtistsModel[] newArray(int size) {
            return new ArtistsModel[size];
        }
    };
    String artistsName;
    String artistTracks;
    String artistID;
    String artistArtwork;
    String artistAlbums;

    /**
     * Reads the strings in the same order writeToParcel writes them; if one order changes without
     * the other, values land in the wrong fields.
     */
    protected ArtistsModel(Parcel in) {
        artistsName = in.readString();
        artistTracks = in.readString();
        artistID = in.readString();
    }

    public ArtistsModel(String artistsName, String artistID) {
        this.artistsName = artistsName;
        this.artistID = artistID;
    }


    /**
     * Takes the ID first, unlike the two- and four-argument constructors, which take the name
     * first.
     */
    public ArtistsModel(String artistID, String artistName, String artistArtwork) {
        artistsName = artistName;
        this.artistArtwork = artistArtwork;
        this.artistID = artistID;
    }

    public ArtistsModel(String artistsName, String artistID, String artistAlbums,
                        String artistTracks) {
        this.artistsName = artistsName;
        this.artistID = artistID;
        this.artistAlbums = artistAlbums;
        this.artistTracks = artistTracks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getArtistAlbums() {
        return artistAlbums;
    }

    public String getArtistArtwork() {
        return artistArtwork;
    }

    public String getArtistID() {
        return artistID;
    }

    public String getArtistTracks() {
        return artistTracks;
    }

    public String getArtistsName() {
        return artistsName;
    }

    public void setArtistAlbums(String artistAlbums) {
        this.artistAlbums = artistAlbums;
    }

    public void setArtistArtwork(String artistArtwork) {
        this.artistArtwork = artistArtwork;
    }

    public void setArtistID(String artistId) {
        this.artistID = artistId;
    }

    public void setArtistTracks(String artistTracks) {
        this.artistTracks = artistTracks;
    }

    public void setArtistsName(String artistName) {
        this.artistsName = artistName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artistsName);
        dest.writeString(artistTracks);
        dest.writeString(artistID);
    }
}
