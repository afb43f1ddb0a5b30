/*
 * A single callback that updates the now-playing screen for a given position.
 */
package com.pelnotra.musicana.presenters;

public interface ScreenChangeInterface {

    void updateNowPlayingScreen(int position);
}
