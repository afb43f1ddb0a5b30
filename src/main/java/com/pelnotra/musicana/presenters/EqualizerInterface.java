/*
 * Callbacks to switch the equalizer, set one band's level, and pick a preset.
 */
package com.pelnotra.musicana.presenters;

public interface EqualizerInterface {

    void updateEqualizerStatus(boolean status);

    void updateBandLevels(int band, int progress);

    void setPresets(int position);
}
