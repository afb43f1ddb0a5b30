/*
 * Reads and writes settings and play state through small typed helpers that give each key its
 * default on read and save with apply() on write. A read on the same preferences after apply()
 * already sees the new value, even though the disk write happens later. List changes always load
 * the whole list, change it, and store it again through storeList. The queue helpers build on that
 * pattern and on the stored index, and throw when there is no queue to change.
 */
package com.pelnotra.musicana.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.pelnotra.musicana.models.SongInfoModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The app's settings and play queue, kept in one SharedPreferences file. Lists are stored whole,
 * Java-serialized and Base64-encoded; a list that was never stored (or no longer reads back) loads
 * as null.
 */
public class StorageUtil {

    /**
     * The preferences file name; changing it would send every setting back to its default.
     */
    private static final String STORAGE = "com.pelnotra.musicana.STORAGE";
    private final SharedPreferences preferences;

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    /**
     * Each call rewrites the entire list, so storing a list of n items writes all n again.
     */
    private void storeList(String key, ArrayList<?> list) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(list);
        } catch (IOException e) {
            // Rethrown unchecked; with an in-memory stream, an IOException here means an element
            // could not be serialized.
            throw new IllegalStateException(e);
        }
        // NO_WRAP keeps the string on one line, and loadList must decode with the same flag.
        preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> loadList(String key) {
        // A null default tells a key never written apart from any stored list, even an empty one.
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        // Only the outer ArrayList cast is checked when it runs, so a wrong element type fails
        // later, where the element is used, not here.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            return (ArrayList<T>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            // Data that no longer reads back, such as a stored class whose form has changed, loads
            // as null just like a missing key.
            return null;
        }
    }

    /**
     * The boolean and int overloads share names, so the type of the default picks the preference
     * getter; reading a key with the other type's getter throws ClassCastException.
     */
    private boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    private void set(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    private void set(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    // Play queue

    public void storeAudio(ArrayList<SongInfoModel> songs) {
        // Replaces the whole queue, but the stored audioIndex is left as it is, so afterwards it
        // may point at a different song.
        storeList("audioList", songs);
    }

    public ArrayList<SongInfoModel> loadAudio() {
        return loadList("audioList");
    }

    /**
     * Kept under its own key; storeAudio never changes it.
     */
    public void storeAudioIndex(int index) {
        set("audioIndex", index);
    }

    /** -1 when no index was stored. */
    public int loadAudioIndex() {
        return get("audioIndex", -1);
    }

    /**
     * Saved under its own key, apart from audioList; storing one list never changes the other.
     */
    public void storeOriginalList(ArrayList<SongInfoModel> songs) {
        storeList("originalList", songs);
    }

    public ArrayList<SongInfoModel> loadOriginalList() {
        return loadList("originalList");
    }

    /** Puts the song right after the current one. Throws IllegalStateException when there is no queue. */
    public void storePlaylistNext(SongInfoModel song) {
        ArrayList<SongInfoModel> queue = loadQueue();
        // Inserts at index plus one, capped at the queue size. Example: in a queue of 5, an index
        // of 2 inserts at 3, an unset index of -1 inserts at 0, and an index of 9 appends at 5.
        queue.add(Math.min(loadAudioIndex() + 1, queue.size()), song);
        // The stored index is not moved, and inserting after it leaves the current song at the
        // same position.
        storeAudio(queue);
    }

    /** Appends the song to the queue. Throws IllegalStateException when there is no queue. */
    public void storePlaylistQueue(SongInfoModel song) {
        ArrayList<SongInfoModel> queue = loadQueue();
        queue.add(song);
        storeAudio(queue);
    }

    private ArrayList<SongInfoModel> loadQueue() {
        ArrayList<SongInfoModel> queue = loadAudio();
        // An empty stored queue is treated like a missing one, so both queue adders throw instead
        // of adding to it.
        if (queue == null || queue.isEmpty()) {
            throw new IllegalStateException("No play queue");
        }
        return queue;
    }

    // Lists

    public void storeOnlineFavSongs(SongInfoModel song) {
        ArrayList<SongInfoModel> favourites = loadOnlineFavSongs();
        if (favourites == null) {
            // The first favourite creates the list. There is no duplicate check, so a song already
            // present is added again.
            favourites = new ArrayList<>();
        }
        favourites.add(song);
        storeList("onlineFavSongs", favourites);
    }

    public ArrayList<SongInfoModel> loadOnlineFavSongs() {
        return loadList("onlineFavSongs");
    }

    public void removeOnlineFavSongs(int position) {
        ArrayList<SongInfoModel> favourites = loadOnlineFavSongs();
        // The position indexes the stored list in loadOnlineFavSongs order. If the list was never
        // stored, this throws NullPointerException; a position out of range throws
        // IndexOutOfBoundsException.
        favourites.remove(position);
        storeList("onlineFavSongs", favourites);
    }

    public void storeFolderPaths(ArrayList<String> paths) {
        storeList("folderPaths", paths);
    }

    public ArrayList<String> loadFolderPaths() {
        return loadList("folderPaths");
    }

    // Playback state

    public boolean getShuffleStatus() {
        return get("shuffle", false);
    }

    public void setShuffleStatus(boolean on) {
        set("shuffle", on);
    }

    public boolean getRepeatStatus() {
        return get("repeat", false);
    }

    public void setRepeatStatus(boolean on) {
        set("repeat", on);
    }

    /** True until the first playback, which clears it with setSlideStatus(). */
    public boolean getSlideStatus() {
        return get("slide", true);
    }

    /**
     * Only ever writes false; nothing in this class sets it back to true.
     */
    public void setSlideStatus() {
        set("slide", false);
    }

    public int getSelectScreen() {
        // 0 when never set.
        return get("selectScreen", 0);
    }

    public void setSelectScreen(int screen) {
        set("selectScreen", screen);
    }

    /** "" when no widget is placed. */
    public String getWidgetType() {
        return preferences.getString("widgetType", "");
    }

    public void setWidgetType(String type) {
        preferences.edit().putString("widgetType", type).apply();
    }

    // Settings

    public boolean getFullScreenCheck() {
        // In this section autoplay, the headset buttons and art download default to on; every
        // other switch defaults to off.
        return get("fullScreen", false);
    }

    public void setFullScreenCheck(boolean on) {
        set("fullScreen", on);
    }

    public boolean getPauseOnPCSwitch() {
        return get("pauseOnPC", false);
    }

    public void setPauseOnPCSwitch(boolean on) {
        set("pauseOnPC", on);
    }

    public boolean getResumeAfterPCSwitch() {
        return get("resumeAfterPC", false);
    }

    public void setResumeAfterPCSwitch(boolean on) {
        set("resumeAfterPC", on);
    }

    public boolean getPauseHeadphone() {
        return get("pauseHeadphone", false);
    }

    public void setPauseHeadphone(boolean on) {
        set("pauseHeadphone", on);
    }

    public boolean getAutoplaySwitch() {
        return get("autoplay", true);
    }

    public void setAutoplaySwitch(boolean on) {
        set("autoplay", on);
    }

    /** 0 online lyrics, 1 downloaded only. */
    public int getLyricsSupport() {
        return get("lyricsSupport", 0);
    }

    public void setLyricsSupport(int choice) {
        set("lyricsSupport", choice);
    }

    public boolean getHeadsetEnableSwitch() {
        return get("headsetEnable", true);
    }

    public void setHeadsetEnableSwitch(boolean on) {
        set("headsetEnable", on);
    }

    /** Headset actions: 0 none, 1 previous, 2 next. */
    public int getDoubleClickAction() {
        return get("doubleClick", 0);
    }

    public void setDoubleClickAction(int action) {
        set("doubleClick", action);
    }

    public int getTripleClickAction() {
        return get("tripleClick", 0);
    }

    public void setTripleClickAction(int action) {
        set("tripleClick", action);
    }

    public int getLongClickAction() {
        return get("longClick", 0);
    }

    public void setLongClickAction(int action) {
        set("longClick", action);
    }

    public boolean getShakeToShuffleSwitch() {
        return get("shakeToShuffle", false);
    }

    public void setShakeToShuffleSwitch(boolean on) {
        set("shakeToShuffle", on);
    }

    public boolean getHoverToPlayNextSwitch() {
        return get("hoverToPlayNext", false);
    }

    public void setHoverToPlayNextSwitch(boolean on) {
        set("hoverToPlayNext", on);
    }

    /** Seconds; 0 is no filter. */
    public int getDurationFilter() {
        return get("durationFilter", 0);
    }

    public void setDurationFilter(int seconds) {
        set("durationFilter", seconds);
    }

    public boolean getfolderFilterSwitchStatus() {
        return get("folderFilter", false);
    }

    public void setfolderFilterSwitchStatus(boolean on) {
        set("folderFilter", on);
    }

    /** 0 the system equalizer, 1 the app's own. */
    public int getEqualizerChoice() {
        return get("equalizerChoice", 0);
    }

    public void setEqualizerChoice(int choice) {
        set("equalizerChoice", choice);
    }

    public boolean getShowArtLockscreenSwitch() {
        return get("showArtLockscreen", false);
    }

    public void setShowArtLockscreenSwitch(boolean on) {
        set("showArtLockscreen", on);
    }

    public boolean getBlurCoverSwitch() {
        return get("blurCover", false);
    }

    public void setBlurCoverSwitch(boolean on) {
        set("blurCover", on);
    }

    /** Image URI, "" for the default wallpaper. */
    public String getWallpaperStatus() {
        return preferences.getString("wallpaper", "");
    }

    public void setWallpaperStatus(String uri) {
        preferences.edit().putString("wallpaper", uri).apply();
    }

    public int getFont() {
        // Used as a direct index into MusicanaApplication's five-entry font array, where 0 is the
        // first font.
        return get("font", 0);
    }

    public void setFont(int font) {
        set("font", font);
    }

    public int getViewPagerAnim() {
        return get("viewPagerAnim", 0);
    }

    public void setViewPagerAnim(int anim) {
        set("viewPagerAnim", anim);
    }

    public boolean getAlbumArtistAdaptiveSwitch() {
        return get("albumArtistAdaptive", false);
    }

    public void setAlbumArtistAdaptiveSwitch(boolean on) {
        set("albumArtistAdaptive", on);
    }

    public boolean getAdaptiveWidgetSwitch() {
        return get("adaptiveWidget", false);
    }

    public void setAdaptiveWidgetSwitch(boolean on) {
        set("adaptiveWidget", on);
    }

    public boolean getArtDownloadSwitch() {
        return get("artDownload", true);
    }

    /**
     * This class has no setter for either art download key.
     */
    public boolean getArtDownloadWifiOnlySwitch() {
        return get("artDownloadWifiOnly", false);
    }

    /** 0 en, 1 es, 2 ru-RU, 3 pt-BR; -1 when never chosen. */
    public int getLanguage() {
        return get("language", -1);
    }

    /**
     * ContextWrapper reads this as an index into its language list and falls back to English for
     * any value outside that list.
     */
    public void setLanguage(int language) {
        set("language", language);
    }

    public boolean getLanguageActivityStatus() {
        // Kept under its own key, apart from the language index; setting one does not set the
        // other.
        return get("languageChosen", false);
    }

    public void setLangActivityStatus(boolean chosen) {
        set("languageChosen", chosen);
    }

    public int getSortOptionSongFrag() {
        // Every sort and grid choice defaults to 0 when never set.
        return get("sortSongs", 0);
    }

    public void setSortOptionSongFrag(int option) {
        set("sortSongs", option);
    }

    public int getSortOptionAlbumFrag() {
        return get("sortAlbums", 0);
    }

    public void setSortOptionAlbumFrag(int option) {
        set("sortAlbums", option);
    }

    public int getSortOptionArtistFrag() {
        return get("sortArtists", 0);
    }

    public void setSortOptionArtistFrag(int option) {
        set("sortArtists", option);
    }

    public int getSortOptionGenreFrag() {
        return get("sortGenres", 0);
    }

    public void setSortOptionGenreFrag(int option) {
        set("sortGenres", option);
    }

    public int getGridOptionAlbumFrag() {
        return get("gridAlbums", 0);
    }

    public void setGridOptionAlbumFrag(int option) {
        set("gridAlbums", option);
    }

    // Equalizer

    public boolean getEqualizerStatus() {
        return get("equalizerOn", false);
    }

    public void setEqualizerStatus(boolean on) {
        set("equalizerOn", on);
    }

    /** Preset tab: 0 "Current", 1..N device presets, above N saved presets; -1 when none chosen. */
    public int getPresetSpinner() {
        return get("presetSpinner", -1);
    }

    public void setPresetSpinner(int tab) {
        set("presetSpinner", tab);
    }

    public void storeEqualizerPresetArray(ArrayList<String> names) {
        // Replaces the whole name list, while the band store appends one entry at a time, so
        // keeping position i of both lists in step is up to the caller.
        storeList("presetNames", names);
    }

    public ArrayList<String> loadEqualizerPresetArray() {
        return loadList("presetNames");
    }

    /** Appends one saved preset, "b1,b2,b3,b4,b5". */
    public void storeEqualizerPresetProgressArray(String bands) {
        // Example: two stored presets plus this call give three, with the new one last.
        ArrayList<String> presets = loadEqualizerPresetProgressArray();
        if (presets == null) {
            presets = new ArrayList<>();
        }
        presets.add(bands);
        storeList("presetBands", presets);
    }

    public ArrayList<String> loadEqualizerPresetProgressArray() {
        return loadList("presetBands");
    }

    /** Replaces the "Current" bands, read back as the only element. */
    public void storeEqualizerPresetProgressWhenNoSelect(String bands) {
        // Wrapped in a one-element list so it can share the list storage path; each call drops the
        // previous value.
        ArrayList<String> current = new ArrayList<>();
        current.add(bands);
        storeList("currentBands", current);
    }

    public ArrayList<String> loadEqualizerPresetProgressWhenNoSelect() {
        return loadList("currentBands");
    }

    /** The checked reverb radio button's view id; -1 when none. */
    public int getReverbSpinner() {
        return get("reverb", -1);
    }

    /**
     * Generated view ids can change between builds, so a stored id may no longer match any button.
     */
    public void setReverbSpinner(int id) {
        set("reverb", id);
    }

    public int getBassBoostProgress() {
        // Bass boost, virtualizer and loudness are all stored as seek bar progress values and are
        // 0 when never set.
        return get("bassBoost", 0);
    }

    public void setBassBoostProgress(int progress) {
        set("bassBoost", progress);
    }

    public int getVirtualizerProgress() {
        return get("virtualizer", 0);
    }

    public void setVirtualizerProgress(int progress) {
        set("virtualizer", progress);
    }

    public int getLoudnessProgress() {
        return get("loudness", 0);
    }

    public void setLoudnessProgress(int progress) {
        set("loudness", progress);
    }
}
