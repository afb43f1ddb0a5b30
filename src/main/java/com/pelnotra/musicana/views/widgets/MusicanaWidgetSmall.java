/*
 * Runs a small home-screen music widget. onUpdate passes each widget id to updateWidget, which
 * wires the three playback buttons to broadcasts back to this provider and the widget body to
 * MainActivity. updateWidget then loads the current track's artwork with Glide and, in the load
 * callbacks, fills in song, artist, play/pause icon and button tint before pushing the views.
 * onReceive turns the button broadcasts into MediaPlayerService commands, and onEnabled and
 * onDeleted record in StorageUtil which widget kinds are placed. updatePlayBackButtonsColor reads
 * the storageUtil field that updateWidget assigned.
 */
package com.pelnotra.musicana.views.widgets;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.MediaPlayerService;
import com.pelnotra.musicana.views.activity.MainActivity;

/**
 * Implementation of App Widget functionality.
 */
public class MusicanaWidgetSmall extends AppWidgetProvider {

    private static final String refresh = "refreshOnClick";
    /**
     * onReceive compares incoming actions with these exact strings, so each must stay unique among
     * the actions this provider receives.
     */
    private static final String nextSongOnClick = "nextSongOnClick";
    private static final String previousSongOnClick = "previousSongOnClick";
    private static final String playPauseSongOnClick = "playPauseSongOnClick";
    private StorageUtil storageUtil;

    /**
     * The action argument is never put on the intent, so every call returns the same activity
     * PendingIntent for MainActivity with request code 10 and no flags.
     */
    private PendingIntent getPendingSelfIntentToOpenActivity(Context context, String action) {

        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, 10, intent, 0);

    }

    /**
     * Scans the running-service list with no cap and matches on the fully qualified class name; a
     * null ActivityManager counts as not running.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With the adaptive switch on, the palette is built asynchronously and the widget is pushed
     * from the listener. With it off, white is applied and pushed at once. In both cases this
     * method calls updateAppWidget itself.
     */
    private void updatePlayBackButtonsColor(Bitmap bitmap, RemoteViews remoteViews, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (storageUtil.getAdaptiveWidgetSwitch()) {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(@NonNull Palette palette) {
                    Palette.Swatch lightVibrant = palette.getLightVibrantSwatch();

                    // A bitmap whose palette has no light vibrant swatch falls back to the same
                    // white tint used when adaptive colouring is off.
                    if (lightVibrant == null) {
                        remoteViews.setInt(R.id.previousSongButton, "setColorFilter", Color.WHITE);
                        remoteViews.setInt(R.id.playPauseButton, "setColorFilter", Color.WHITE);
                        remoteViews.setInt(R.id.nextSongButton, "setColorFilter", Color.WHITE);

                    } else {
                        Log.e("WidgetButtons", "Inside palette");
                        remoteViews.setInt(R.id.previousSongButton, "setColorFilter", lightVibrant.getRgb());
                        remoteViews.setInt(R.id.playPauseButton, "setColorFilter", lightVibrant.getRgb());
                        remoteViews.setInt(R.id.nextSongButton, "setColorFilter", lightVibrant.getRgb());
                    }
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            });
        } else {
            remoteViews.setInt(R.id.previousSongButton, "setColorFilter", Color.WHITE);
            remoteViews.setInt(R.id.playPauseButton, "setColorFilter", Color.WHITE);
            remoteViews.setInt(R.id.nextSongButton, "setColorFilter", Color.WHITE);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Every button uses request code 0, but the PendingIntents stay distinct because the action
     * takes part in intent equality. FLAG_UPDATE_CURRENT refreshes any existing one with the same
     * action.
     */
    protected PendingIntent getPendingBroadcastIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Each call builds a fresh RemoteViews for one widget id. The views are pushed only from the
     * Glide callbacks, so when no track list is stored this method pushes nothing and the widget
     * keeps its previous content.
     */
    void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.musicana_widget_small);
        storageUtil = new StorageUtil(context);


        remoteViews.setOnClickPendingIntent(R.id.previousSongButton, getPendingBroadcastIntent(context, previousSongOnClick));
        remoteViews.setOnClickPendingIntent(R.id.playPauseButton, getPendingBroadcastIntent(context, playPauseSongOnClick));
        remoteViews.setOnClickPendingIntent(R.id.nextSongButton, getPendingBroadcastIntent(context, nextSongOnClick));
        // Tapping anywhere else on the widget opens MainActivity rather than sending a broadcast.
        remoteViews.setOnClickPendingIntent(R.id.widgetContainer, getPendingSelfIntentToOpenActivity(context, refresh));


        // The track list is read again in each callback, so the song shown is whatever the stored
        // index points to when the load finishes, not when it started.
        if (storageUtil.loadAudio() != null) {
            try {
                // submit() loads without a view target, so the listener below does all of the
                // updating. The artwork is requested at 480 by 342 pixels.
                Glide.with(context).asBitmap()
                        .load(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbumIDArtwork())
                        .apply(new RequestOptions().override(480, 342))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {


                                // On failure the placeholder drawable stands in both as the album
                                // art and as the palette source for the button tint.
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
                                remoteViews.setImageViewBitmap(R.id.albumArt, bitmap);

                                remoteViews.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                remoteViews.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());


                                // When MediaPlayerService.serviceInstance is null, the play/pause icon and
                                // button tint keep whatever the layout already shows.
                                if (MediaPlayerService.serviceInstance != null) {
                                    // A player that is not playing shows the play icon and a
                                    // playing one shows the pause icon, so the button offers the
                                    // opposite of the current state.
                                    if (!MediaPlayerService.serviceInstance.mediaPlayer.isPlaying()) {
                                        remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.play_song);
                                        // updatePlayBackButtonsColor pushes its own update,
                                        // possibly later from the palette callback, so one refresh
                                        // can reach the widget twice.
                                        updatePlayBackButtonsColor(bitmap, remoteViews, appWidgetManager, appWidgetId);
                                    } else {
                                        remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.pause_song);
                                        updatePlayBackButtonsColor(bitmap, remoteViews, appWidgetManager, appWidgetId);
                                    }
                                }

                                // Pushes the views even when MediaPlayerService.serviceInstance is null.
                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                                // Returning false leaves Glide to go on with its usual failure
                                // handling for the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                // The loaded artwork fills the album art and also feeds the
                                // palette that tints the buttons.
                                remoteViews.setImageViewBitmap(R.id.albumArt, bitmap);
                                remoteViews.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                remoteViews.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());


                                // Same state check as in the failure path, but the tint is taken
                                // from the real artwork.
                                if (MediaPlayerService.serviceInstance != null) {
                                    if (!MediaPlayerService.serviceInstance.mediaPlayer.isPlaying()) {
                                        remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.play_song);
                                        updatePlayBackButtonsColor(bitmap, remoteViews, appWidgetManager, appWidgetId);
                                    } else {
                                        remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.pause_song);
                                        updatePlayBackButtonsColor(bitmap, remoteViews, appWidgetManager, appWidgetId);
                                    }
                                }

                                // Pushes the views even when MediaPlayerService.serviceInstance is null.
                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                                // False lets Glide hand the bitmap on to its target as usual.
                                return false;
                            }
                        })
                        .submit();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Undoes the bookkeeping done in onEnabled. "WidgetMediumAndWidgetSmall" becomes
     * "WidgetMedium", and any other stored value, such as "WidgetSmall", becomes the empty string.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        storageUtil = new StorageUtil(context);

        if (storageUtil.getWidgetType().equals("WidgetMediumAndWidgetSmall"))
            storageUtil.setWidgetType("WidgetMedium");
        else
            storageUtil.setWidgetType("");
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Called when the first instance of this provider is placed. "WidgetMedium" becomes
     * "WidgetMediumAndWidgetSmall", and any other value, including the empty string, becomes
     * "WidgetSmall".
     */
    @Override
    public void onEnabled(Context context) {
        storageUtil = new StorageUtil(context);

        if(storageUtil.getWidgetType().equals("WidgetMedium"))
            storageUtil.setWidgetType("WidgetMediumAndWidgetSmall");
        else
            storageUtil.setWidgetType("WidgetSmall");

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget broadcasts to onUpdate, onEnabled
        // and onDeleted; only the three button actions are handled below.
        super.onReceive(context, intent);

        if (intent.getAction().equals(nextSongOnClick)) {
            // A running service hears the command by local broadcast. Otherwise the service is
            // started with the command (next and previous in their _WIDGET form), so it can carry
            // out the command on start.
            if (isServiceRunning(MediaPlayerService.class, context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_PLAY_NEXT"));
            } else {
                //Service is not running
                Intent intentService = new Intent(context, MediaPlayerService.class);
                intentService.setAction("com.pelnotra.musicana.ACTION_PLAY_NEXT_WIDGET");
                // From Android O a service started from the background must go through
                // startForegroundService, which obliges it to call startForeground shortly after
                // starting; older versions use plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intentService);
                } else {
                    context.startService(intentService);
                }
            }

        } else if (intent.getAction().equals(previousSongOnClick)) {
            if (isServiceRunning(MediaPlayerService.class, context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_PLAY_PREVIOUS"));
            } else {
                //Service is not running
                Intent intentService = new Intent(context, MediaPlayerService.class);
                intentService.setAction("com.pelnotra.musicana.ACTION_PLAY_PREVIOUS_WIDGET");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intentService);
                } else {
                    context.startService(intentService);
                }
            }

        } else if (intent.getAction().equals(playPauseSongOnClick)) {

            // A running service gets the play/pause action by local broadcast.
            if (isServiceRunning(MediaPlayerService.class, context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE"));
            } else {
                //Service is not running
                Intent intentService = new Intent(context, MediaPlayerService.class);
                // Unlike next and previous, play/pause sends the same action string whether the
                // service is running or is being started.
                intentService.setAction("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intentService);
                } else {
                    context.startService(intentService);
                }
            }

        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // Construct the RemoteViews object
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }


}
