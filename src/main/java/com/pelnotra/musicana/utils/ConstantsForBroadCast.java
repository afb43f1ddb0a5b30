/*
 * String constants shared by the code that sends events and the code that receives them. Every
 * value except FANBURST_ID is the app's package name plus a suffix. All values differ, so two
 * pieces of code match only when both use the same constant.
 */
package com.pelnotra.musicana.utils;

public class ConstantsForBroadCast {

    public final static String ACTION_SLIDE_UP = "com.pelnotra.musicana.ACTION_SLIDE_UP";

    public final static String ACTION_PLAY_NEXT = "com.pelnotra.musicana.ACTION_PLAY_NEXT";

    public final static String ACTION_PLAY_PREVIOUS = "com.pelnotra.musicana.ACTION_PLAY_PREVIOUS";

    public final static String ACTION_PLAY_PLAY_PAUSE = "com.pelnotra.musicana.ACTION_PLAY_PLAY_PAUSE";

    public final static String ACTION_PLAY_SHUFFLE_ALL = "com.pelnotra.musicana.ACTION_PLAY_SHUFFLE_ALL";

    public final static String ACTION_PLAY_SHARE = "com.pelnotra.musicana.ACTION_PLAY_SHARE";

    public final static String ACTION_PLAY_SEEKBAR = "com.pelnotra.musicana.ACTION_PLAY_SEEKBAR";

    public final static String ACTION_KILL_APP = "com.pelnotra.musicana.ACTION_KILL_APP";

    public final static String UPDATE_MAINACTIVITY_VIEWPAGER = "com.pelnotra.musicana.UPDATE_MAINACTIVITY_VIEWPAGER";

    /**
     * ACTION_PAUSE_FROM_NOTI and ACTION_PLAY_FROM_NOTI, below, are separate strings, so pause and
     * play each need their own match.
     */
    public final static String ACTION_PAUSE_FROM_NOTI = "com.pelnotra.musicana.ACTION_PAUSE_FROM_NOTI";
    public final static String ACTION_UPDATE_SONG_DURATION_FILTER = "com.pelnotra.musicana.ACTION_UPDATE_SONG_DURATION_FILTER";
    public final static String ACTION_UPDATE_SONG_FOLDER_FILTER = "com.pelnotra.musicana.ACTION_UPDATE_SONG_FOLDER_FILTER";
    public final static String ACTION_PLAY_FROM_NOTI = "com.pelnotra.musicana.ACTION_PLAY_FROM_NOTI";
    public final static String ACTION_SLIDE_DOWN = "com.pelnotra.musicana.ACTION_SLIDE_DOWN";
    /**
     * FANBURST_ID holds a client identifier rather than an event name, and it does not follow the
     * package-prefixed pattern.
     */
    public final static String FANBURST_ID = "YOUR_FANBURST_CLIENT_ID";
    public final static String ACTION_UPDATE_SONG_TAGS = "com.pelnotra.musicana.ACTION_UPDATE_SONG_TAGS";
    public final static String ACTION_CHANGE_BACKGROUND = "com.pelnotra.musicana.ACTION_CHANGE_BACKGROUND";
    public final static String ACTION_UPDATE_PLAYLIST_NAME = "com.pelnotra.musicana.ACTION_UPDATE_PLAYLIST_NAME";
    public final static String ACTION_UPDATE_FAV = "com.pelnotra.musicana.ACTION_UPDATE_FAV";
    /**
     * These widget variants are distinct from ACTION_PLAY_PREVIOUS, ACTION_PLAY_NEXT and
     * ACTION_PLAY_SLIDE_PLAY_PAUSE, so a receiver that matches one string of a pair never matches
     * the other.
     */
    public final static String ACTION_PLAY_PREVIOUS_WIDGET = "com.pelnotra.musicana.ACTION_PLAY_PREVIOUS_WIDGET";
    public final static String ACTION_PLAY_NEXT_WIDGET = "com.pelnotra.musicana.ACTION_PLAY_NEXT_WIDGET";
    public final static String ACTION_PLAY_SLIDE_PLAY_PAUSE = "com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE";
    /**
     * The value lacks the ACTION_ part of the field name, so code that matches by literal text
     * must use com.pelnotra.musicana.EQUALIZER_SWITCH.
     */
    public final static String ACTION_EQUALIZER_SWITCH = "com.pelnotra.musicana.EQUALIZER_SWITCH";
    public final static String ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET = "com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET";


}
