/*
 * Actions on a song row. Tap and long-press also receive the row's layout. Play, playlist, tag
 * editing, ringtone, share and delete receive the song model. playNow and deleteSong also receive
 * the song's position.
 */
package com.pelnotra.musicana.presenters;

import android.widget.LinearLayout;

import com.pelnotra.musicana.models.SongInfoModel;

public interface SongClickListener {

    void onClick(SongInfoModel model, int position, LinearLayout rowLayout);

    void OnLongClick(SongInfoModel model, int position, LinearLayout rowLayout);

    void playNow(SongInfoModel model, int position);

    void addToPlaylist(SongInfoModel model);

    void editTags(SongInfoModel songInfoModel);

    void setRingtone(SongInfoModel model);

    void shareSong(SongInfoModel model);

    void deleteSong(SongInfoModel songInfoModel,int position);
}
