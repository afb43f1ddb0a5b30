/*
 * Pairs a folder's display name with its path; both are plain strings set by the constructor and
 * changeable through setters, with no checks on either.
 */
package com.pelnotra.musicana.models;

public class FolderModel {
    String folderName;
    String folderPath;

    public FolderModel(String folderName, String folderPath) {
        this.folderName = folderName;
        this.folderPath = folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}
