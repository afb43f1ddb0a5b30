/*
 * Pairs a genre's numeric ID with its name; both are set in the constructor and can be replaced
 * through setters without any checking.
 */
package com.pelnotra.musicana.models;

public class GenresModel {
    long genreId;
    String genreName;

    public GenresModel(long genreId, String genreName) {
        this.genreId = genreId;
        this.genreName = genreName;
    }

    public long getGenreId() {
        return genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }
}
