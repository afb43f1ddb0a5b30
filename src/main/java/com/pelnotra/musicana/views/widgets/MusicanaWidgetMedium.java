/*
 * Drives a home-screen media widget that shows the current track's artwork, title and artist, with
 * previous, play/pause and next buttons. refreshWidget builds the RemoteViews and points each
 * button at a broadcast back to this provider and the widget body at MainActivity. It then loads
 * the artwork with Glide and pushes the views to the widget once the load ends. onReceive turns
 * those button broadcasts into commands for MediaPlayerService, sent as a local broadcast if the
 * service is running or by starting it if not. onEnabled and onDeleted keep a widget-type string
 * in StorageUtil that also records whether a small widget exists.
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

public class MusicanaWidgetMedium extends AppWidgetProvider {
    /**
     * These action strings tie each button's PendingIntent to its branch in onReceive; they must
     * stay distinct, because getBroadcastIntent uses one request code for all of them.
     */
    private static final String previousSongOnClick = "previousSongOnClick";
    private static final String playPauseSongOnClick = "playPauseSongOnClick";
    private static final String nextSongOnClick = "nextSongOnClick";
    private static final String refresh = "refreshOnClick";

    /**
     * Recreated from the Context in refreshWidget, onEnabled and onDeleted;
     * updatePlayBackButtonsColor reads it, so it depends on refreshWidget having set it first.
     */
    private StorageUtil storageUtil;

    /*returning true if the given service is running*/
    @SuppressWarnings("deprecation")
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Matches by class name against the running-service list; on newer Android versions
            // that list holds only the caller's own services, which still covers
            // MediaPlayerService.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.e("Widget","onUpdate");
        // Each widget instance id is rebuilt on its own.
        for (int appWidgetId : appWidgetIds) {
            refreshWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        storageUtil = new StorageUtil(context);
        // A small widget already recorded is combined with this one: "WidgetSmall" becomes
        // "WidgetMediumAndWidgetSmall", and any other value becomes "WidgetMedium".
        if (storageUtil.getWidgetType().equals("WidgetSmall")) {
            storageUtil.setWidgetType("WidgetMediumAndWidgetSmall");
        }else {
            storageUtil.setWidgetType("WidgetMedium");
        }
    }

    /*updating WidgetType when this widget is removed*/
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        storageUtil = new StorageUtil(context);
        // Reverses onEnabled: the combined value falls back to "WidgetSmall", and any other value
        // is cleared to an empty string.
        if (storageUtil.getWidgetType().equals("WidgetMediumAndWidgetSmall")) {
            storageUtil.setWidgetType("WidgetSmall");
        }else {
            storageUtil.setWidgetType("");
        }
        super.onDeleted(context, appWidgetIds);
    }

    /*when last of the specified Widget is deleted, this method is called*/
    @Override
    public void onDisabled(Context context) {

    }

    /*handling the click events of the widget's buttons*/
    @Override
    public void onReceive(Context context, Intent intent) {
        // super keeps AppWidgetProvider's own dispatch to onUpdate, onEnabled, onDeleted and
        // onDisabled, and the button actions are matched after it.
        super.onReceive(context, intent);

        // If the service is running, the action goes out as a local broadcast. Otherwise the
        // service is started with it (next and previous in their _WIDGET form), which it then
        // receives as a start command.
        if (intent.getAction().equals(nextSongOnClick)) {
            if (isServiceRunning(MediaPlayerService.class, context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_PLAY_NEXT"));
            }else {
                Intent intentMyService = new Intent(context, MediaPlayerService.class);
                intentMyService.setAction("com.pelnotra.musicana.ACTION_PLAY_NEXT_WIDGET");
                // From Android O, a service started while the app is in the background must be
                // started with startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intentMyService);
                }else {
                    context.startService(intentMyService);
                }
            }

        } else if (intent.getAction().equals(previousSongOnClick)) {
            if (isServiceRunning(MediaPlayerService.class, context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_PLAY_PREVIOUS"));
            }else {
                Intent intentMyService = new Intent(context, MediaPlayerService.class);
                intentMyService.setAction("com.pelnotra.musicana.ACTION_PLAY_PREVIOUS_WIDGET");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intentMyService);
                }else {
                    context.startService(intentMyService);
                }
            }
        } else if (intent.getAction().equals(playPauseSongOnClick)) {
            if (isServiceRunning(MediaPlayerService.class, context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE"));
            }else {
                Intent intentMyService = new Intent(context, MediaPlayerService.class);
                // Unlike next and previous, play/pause uses the same action name for the broadcast
                // and for the start command.
                intentMyService.setAction("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intentMyService);
                }else {
                    context.startService(intentMyService);
                }
            }
        }
    }

    /*updating playback button colors depending upon album art palette*/
    private void updatePlayBackButtonsColor(final Bitmap response, final RemoteViews remoteViews, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        // All three buttons are tinted white when the adaptive switch is off or when the palette
        // finds no light vibrant swatch.
        if (storageUtil.getAdaptiveWidgetSwitch()) {
            // Palette works in the background and calls onGenerated later, so this tinted update
            // reaches the widget after the one refreshWidget pushes right away.
            Palette.from(response).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(@NonNull Palette palette) {
                    Palette.Swatch swatch = palette.getLightVibrantSwatch();

                    if (swatch == null) {
                        remoteViews.setInt(R.id.previousSongButton, "setColorFilter", Color.WHITE);
                        remoteViews.setInt(R.id.playPauseButton, "setColorFilter", Color.WHITE);
                        remoteViews.setInt(R.id.nextSongButton, "setColorFilter", Color.WHITE);
                    } else {
                        Log.e("WidgetButtons","Inside palette");
                        remoteViews.setInt(R.id.previousSongButton, "setColorFilter", swatch.getRgb());
                        remoteViews.setInt(R.id.playPauseButton, "setColorFilter", swatch.getRgb());
                        remoteViews.setInt(R.id.nextSongButton, "setColorFilter", swatch.getRgb());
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

    /*creating broadcast event for each button in widget so that it can be identified in onReceive() method*/
    protected PendingIntent getBroadcastIntent(Context context, String action) {
        // Explicit intent back to this provider. PendingIntents are told apart by their action, so
        // the shared request code 0 still gives one per button, and FLAG_UPDATE_CURRENT replaces
        // the extras of an existing one.
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPendingSelfIntentToOpenActivity(Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the widget body opens MainActivity with request code 10.
        return PendingIntent.getActivity(context, 10, intent, 0);
    }

    void refreshWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        Log.e("Widget","UpdateAppWidget");
        final RemoteViews remoteViews;
        /*this method is for setting broadcast event for buttons and widget itself*/
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.musicana_widget);
        // A fresh StorageUtil is made on each refresh, and the button-tint step later uses this
        // instance.
        storageUtil = new StorageUtil(context);
        /*set clicks*/
        remoteViews.setOnClickPendingIntent(R.id.previousSongButton, getBroadcastIntent(context, previousSongOnClick));
        remoteViews.setOnClickPendingIntent(R.id.playPauseButton, getBroadcastIntent(context, playPauseSongOnClick));
        remoteViews.setOnClickPendingIntent(R.id.nextSongButton, getBroadcastIntent(context, nextSongOnClick));
        remoteViews.setOnClickPendingIntent(R.id.widgetContainer, getPendingSelfIntentToOpenActivity(context, refresh));
        /*loading updated values of song on library and fetching current position of song*/
        if (storageUtil.loadAudio() != null) {
            try {
                // Artwork of the track at the stored index is loaded as a bitmap sized to 480 by
                // 342. submit starts the load with no view target, so the listener does the widget
                // update.
                Glide.with(context)
                        .asBitmap()
                        .load((storageUtil.loadAudio()).get(storageUtil.loadAudioIndex()).getAlbumIDArtwork())
                        .apply(new RequestOptions().override(480,342))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // A failed load falls back to the bundled placeholder and still
                                // fills in the text; the play/pause icon and button tint are left
                                // as they were.
                                Bitmap response = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
                                remoteViews.setImageViewBitmap(R.id.albumArt, response);
                                remoteViews.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                remoteViews.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());

                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                                // Returning false lets Glide carry on with its normal handling of
                                // the failure or the result.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap response, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                remoteViews.setImageViewBitmap(R.id.albumArt, response);
                                remoteViews.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                remoteViews.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());
                                /*if the player is playing then display 'pause' button else display 'play' button*/
                                if (MediaPlayerService.serviceInstance != null) {
                                    if (!(MediaPlayerService.serviceInstance.mediaPlayer.isPlaying())) {
                                        remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.play_song);
                                        updatePlayBackButtonsColor(response, remoteViews, appWidgetManager, appWidgetId);
                                    } else {
                                        remoteViews.setImageViewResource(R.id.playPauseButton, R.drawable.pause_song);
                                        updatePlayBackButtonsColor(response, remoteViews, appWidgetManager, appWidgetId);
                                    }
                                }
                                // Artwork and text are pushed now, without waiting for the palette
                                // tint.
                                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                                return false;
                            }
                        }).submit();
            } catch (Exception e) {}
        }
    }
}
