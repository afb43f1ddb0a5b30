/*
 * A click callback that receives the chosen artist model and its list position.
 */
package com.pelnotra.musicana.presenters;

import com.pelnotra.musicana.models.ArtistsModel;

public interface OnlineTopArtistInterface {

    void onClickListener(ArtistsModel artistsModel,int position);
}
