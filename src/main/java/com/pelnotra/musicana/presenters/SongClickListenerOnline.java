/*
 * Actions on an online song. Each one receives the song, its position and the whole list it came
 * from.
 */
package com.pelnotra.musicana.presenters;

import com.pelnotra.musicana.models.SongInfoModel;

import java.util.ArrayList;

public interface SongClickListenerOnline {

    void onClick(SongInfoModel model, int position, ArrayList<SongInfoModel> songList);

    void playNow(SongInfoModel model, int position, ArrayList<SongInfoModel> songList);

    void addToPlaylist(SongInfoModel model, int position, ArrayList<SongInfoModel> songList);
}
