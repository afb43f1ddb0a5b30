/*
 * Connects to the media scanner, asks it to scan each path, and counts finished scans until it has
 * one for every path, then disconnects and reports the total. The scanner's callbacks may arrive
 * on another thread, so every listener call is posted to a Handler on the main looper. The counter
 * is only changed inside those posted runnables, which keeps it on one thread. scan() starts the
 * work; an empty list reports completion with 0 and never connects.
 */
package com.pelnotra.musicana;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Hands a list of files to the media scanner and reports its progress on the main thread.
 */
public class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private final List<String> paths;
    private final MediaScanListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Finished scans so far; when it reaches paths.size(), the connection is closed and completion
     * is reported.
     */
    private int scanned;

    public interface MediaScanListener {
        void onScanStarted(String path);

        void onScanningItem(int current, int total, String item);

        void onScanComplete(int total);
    }

    /**
     * @param paths files to scan; null scans nothing
     */
    public MediaScannerWrapper(Context context, List<String> paths, MediaScanListener listener) {
        this.paths = paths == null ? Collections.<String>emptyList() : paths;
        this.listener = listener;
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    public void scan() {
        if (paths.isEmpty()) {
            // Reported at once on the caller's thread, unlike the posted callbacks.
            listener.onScanComplete(0);
        } else {
            connection.connect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        for (final String path : paths) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScanStarted(path);
                }
            });
            connection.scanFile(path, null);
        }
    }

    @Override
    public void onScanCompleted(final String path, Uri uri) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scanned++;
                listener.onScanningItem(scanned, paths.size(), path);
                // Completions are counted, not matched to paths, so a path listed twice is only
                // done after both of its scans report back.
                if (scanned == paths.size()) {
                    connection.disconnect();
                    listener.onScanComplete(scanned);
                }
            }
        });
    }
}
