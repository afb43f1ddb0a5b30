/*
 * Two playback states, playing or paused, and no stopped state.
 */
package com.pelnotra.musicana;

public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
