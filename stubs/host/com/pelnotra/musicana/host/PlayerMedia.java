/*
 * The device's media decoding for Robolectric's ShadowMediaPlayer, which plays only the sources it
 * is told about: the host tells it the length of the audio files on external storage (read from
 * their frames with jaudiotagger) and of stream URLs (read from the WAV the server sends), so
 * prepare, start, position and completion run as on a device. A source it was not told about
 * fails to open, as an unreadable file does.
 */
package com.pelnotra.musicana.host;

import android.os.Environment;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public final class PlayerMedia {

    private PlayerMedia() {
    }

    /** Makes every MP3 file under the external storage directory playable. */
    public static void addStorage() {
        addFiles(Environment.getExternalStorageDirectory());
    }

    /** Makes the stream at url playable. */
    public static void addStream(String url) throws Exception {
        AudioFileFormat format = AudioSystem.getAudioFileFormat(new URL(url));
        add(url, (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()));
    }

    private static void addFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file);
            } else if (file.getName().endsWith(".mp3")) {
                try {
                    add(file.getPath(), (int) (AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength() * 1000));
                } catch (Exception unreadable) {
                    // left out: the player fails to open it
                }
            }
        }
    }

    private static void add(String source, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }
}
