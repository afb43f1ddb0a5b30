/*
 * A click callback that receives the chosen chart model and its position.
 */
package com.pelnotra.musicana.presenters;

import com.pelnotra.musicana.models.TopChartsModel;

public interface TopChartsListener {

    void onTopChartsClickedListener(TopChartsModel model, int position);
}
