/*
 * Runs music playback as a bound and started Android service around one MediaPlayer, and keeps the
 * media session, the notification, home-screen widgets and audio effects in step with it. The play
 * queue and current index live in StorageUtil. Skip, shuffle and new-audio requests reload them
 * from storage, pick a song into songInfoModelService, then stop, reset and reopen the player
 * through initMediaPlayer. Opening is asynchronous: onPrepared calls playMedia, which starts the
 * sound and pushes metadata, playback state, the notification, a history entry and local
 * broadcasts. Requests arrive as local broadcasts from the app's screens, start commands from the
 * notification and widgets, media-button events, phone-call and audio-focus changes, and shake or
 * proximity sensor callbacks.
 */
package com.pelnotra.musicana.views;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.pelnotra.musicana.MyDBHandler;
import com.pelnotra.musicana.PlaybackStatus;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.ShakeDetector;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.presenters.EqualizerInterface;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.activity.MainActivity;
import com.pelnotra.musicana.views.widgets.MusicanaWidgetMedium;
import com.pelnotra.musicana.views.widgets.MusicanaWidgetSmall;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Implements the player callbacks, audio focus, shake and equalizer listener interfaces itself, so
 * every callback lands on this one instance and shares its fields. The fields below hold the
 * queue, the player and the session state that those callbacks read and change.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener,
        ShakeDetector.OnShakeListener, EqualizerInterface {

    /**
     * Channel id for the channel made on Android O and later and for every builder in
     * buildNotifications; the channel must exist before a notification on it is posted.
     */
    private static final String CHANNEL_ID = "media_playback_channel_new";
    private final IBinder iBinder = new LocalBinder();
    /**
     * Created once with the service and reused for every song: each track change stops and resets
     * it rather than making a new player. The equalizer, bass boost and loudness effects are
     * attached to its audio session id.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public Equalizer equalizer;
    /**
     * Static handle to the running service, set in onCreate and set to null when a kill request
     * stops the service after its task was removed.
     */
    public static MediaPlayerService serviceInstance;
    /**
     * Playback position in milliseconds, saved by pauseMedia and used by resumeMedia. The value -1
     * means no pause has happened yet, and the slide play/pause broadcast treats that as nothing
     * to resume.
     */
    private int resumePosition = -1;
    /**
     * True only while playback was paused by a ringing or active call, so that going idle resumes
     * only the playback the call paused.
     */
    private boolean ongoingCall = false;
    private TelephonyManager telephonyManager;
    private SensorManager mSensorManager;
    private ShakeDetector mShakeDetector;
    private Sensor mAccelerometer;
    private Sensor proximitySensor;
    private StorageUtil storageUtil;
    private SongInfoModel songInfoModelService;
    /**
     * The queue as last loaded from StorageUtil. The skip, shuffle, new-audio and start paths
     * reload it before use, so storage, not this field, holds the queue between calls.
     */
    private ArrayList<SongInfoModel> songsServiceList = new ArrayList<>();
    /**
     * Index of songInfoModelService in songsServiceList, or -1 when nothing is selected. The skip
     * methods read the index fresh from storage rather than using this value.
     */
    private int songPosn = -1;
    /**
     * Copy of the queue order taken when shuffle is switched on. It is also stored, so that
     * switching shuffle off can write that order back.
     */
    private ArrayList<SongInfoModel> originalSongList = new ArrayList<>();
    private MediaSessionCompat mediaSession;
    private MediaSessionManager mediaSessionManager;
    private MediaMetadataCompat.Builder metaDataBuilder;
    private PlaybackStateCompat.Builder playbackstateBuilder;
    private AudioManager audioManager;
    private PhoneStateListener phoneStateListener;
    private BassBoost bassBoost;
    private BassBoost.Settings bassSetting;
    /**
     * Minimum band level from the equalizer's range. Stored slider values are offsets from it, so
     * a stored 0 means the lowest level the device allows.
     */
    private short lowerBandLevel;
    private LoudnessEnhancer loudnessEnhancer;
    private NotificationCompat.Builder notiB;
    /**
     * Headset-hook presses counted during one 750 ms window in the media session callback. It is
     * reset to 0 once that window's action runs or a long press occurs.
     */
    private int headsetClickCount = 0;
    /**
     * Counts the tracks that failed to open one after another, so initMediaPlayer stops passing
     * over them once every stored track has failed.
     */
    private int unopenedInARow = 0;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * True while the service is in the foreground with its notification. showNotification uses it
     * to choose between startForeground and a plain notify, and clears it on pause.
     */
    private boolean isNotiAlive = false;
    /**
     * Set by onTaskRemoved. The kill action in onStartCommand only stops playback and the service
     * once this is true.
     */
    private boolean isRemovedFromTask = false;
    private MyDBHandler myDBHandler;
    private ComponentName mReceiverComponent;

    /**
     * The same id is used for startForeground, notify and cancel, so every update replaces the one
     * playback notification.
     */
    private static final int NOTIFICATION_ID = 102;

    /**
     * Receives the system's ACTION_AUDIO_BECOMING_NOISY, sent for example when headphones are
     * unplugged. Whether it pauses depends on the stored pause-on-headphone setting.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (storageUtil.getPauseHeadphone()) {
                //pause audio on ACTION_AUDIO_BECOMING_NOISY
                pauseMedia();
                buildNotifications(PlaybackStatus.PAUSED);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        }
    };

    /**
     * Plays whatever StorageUtil now holds as the queue and index, reloading both rather than
     * using the fields of this service.
     */
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.pelnotra.musicana.PlayNewAudio")) {
                    //Get the new media index
                    songsServiceList = storageUtil.loadAudio();
                    songPosn = storageUtil.loadAudioIndex();
                    // An index of -1 or one past the end only shows a toast. songInfoModelService
                    // then keeps the song chosen before, and that song is reopened below; for
                    // example, with 3 stored songs an index of 3 fails this check.
                    if (songPosn != -1 && songPosn < songsServiceList.size()) {//index is in a valid range
                        songInfoModelService = songsServiceList.get(songPosn);
                    } else {
                        Toast.makeText(MediaPlayerService.this, getString(R.string.Cannot_play_service), Toast.LENGTH_SHORT).show();
                    }

                    //A PLAY_NEW_AUDIO action received
                    //reset mediaPlayer to play the new Audio
                    stopMedia();
                    // The player is stopped and reset before initMediaPlayer sets a new data
                    // source, because setDataSource is only accepted from the idle state that
                    // reset returns to.
                    mediaPlayer.reset();
                    initMediaPlayer();
                }
            }
        }
    };

    /**
     * The sleep timer only pauses. The service keeps running and the position is saved, so
     * playback can be resumed.
     */
    BroadcastReceiver sleepTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pauseMedia();
        }
    };

    /**
     * Dispatches playback buttons sent as local broadcasts from the app's screens by comparing the
     * action string.
     */
    private BroadcastReceiver ActivityPlayBackButtons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pelnotra.musicana.ACTION_PLAY_NEXT")) {
                skipToNext();
            } else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_PLAY_PREVIOUS")) {
                skipToPrevious();
            } else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE")) {
                if (isPlaying()) {
                    pauseMedia();
                } else {
                    // resumePosition stays -1 until the first pause. A play press before any pause
                    // therefore asks the service itself, through playNewAudio, to open the stored
                    // song instead of resuming.
                    if (resumePosition != -1) {
                        resumeMedia();
                    } else {
                        LocalBroadcastManager.getInstance(MediaPlayerService.this).sendBroadcast(new Intent()
                                .setAction("com.pelnotra.musicana.PlayNewAudio"));
                    }
                }
            } else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_PLAY_SHUFFLE_ALL")) {
                if (intent.getExtras() != null) {
                    // The extra "ShuffleStatus" set to "on" shuffles; any other value restores the
                    // saved order.
                    if (intent.getExtras().getString("ShuffleStatus").equals("on")) {
                        try {
                            // The unshuffled order, as stored (with songs queued or moved since
                            // this service last read it), is saved before shuffling so that turning
                            // shuffle off can restore it. The stored index is then rewritten so
                            // the current song keeps playing from its new position.
                            songsServiceList = storageUtil.loadAudio();
                            originalSongList.clear();
                            originalSongList.addAll(songsServiceList);
                            storageUtil.storeOriginalList(originalSongList);
                            Collections.shuffle(songsServiceList);
                            storageUtil.storeAudio(songsServiceList);
                            // indexOf relies on SongInfoModel equality. If the current song is not
                            // found, -1 is stored, and the skip methods treat that as nothing
                            // selected.
                            storageUtil.storeAudioIndex(songsServiceList.indexOf(songInfoModelService));
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Restoring needs a saved original list; when none was stored, the
                        // shuffled order stays as the queue.
                        if (storageUtil.loadOriginalList() != null && !storageUtil.loadOriginalList().isEmpty()) {
                            try {
                                storageUtil.storeAudio(storageUtil.loadOriginalList());
                                // The current song's index is looked up in the restored order, so
                                // the next skip continues from the song now playing.
                                storageUtil.storeAudioIndex(storageUtil.loadOriginalList().indexOf(songInfoModelService));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_PLAY_SHARE")) {
                // Sharing only happens while the player is playing. It shares the data path of the
                // song at songPosn, the position this service last loaded.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    Uri fileUri = Uri.parse(songsServiceList.get(songPosn).getData());
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    // FLAG_ACTIVITY_NEW_TASK is required because the chooser is started from the
                    // application context rather than from an activity. The chooser intent gets
                    // the flag as well, since it is the intent actually started.
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    Intent chooser = Intent.createChooser(share, "Share via");
                    chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MediaPlayerService.this.getApplicationContext().startActivity(chooser);
                }
            }
        }
    };

    /**
     * Seek requests from the app's seekbar. The extra is in seconds and updateSeekPos converts it.
     */
    private BroadcastReceiver handleSeekbar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSeekPos(intent);
        }
    };

    /**
     * Tells the app's screens which song is now playing. The model travels serialized inside a
     * Bundle under "SongDetails", followed by a separate "Played" broadcast.
     */
    private void sendSongDetails(SongInfoModel model) {
        Intent intent = new Intent("com.pelnotra.musicana.SONG_DEPENDENCIES");
        Bundle args = new Bundle();
        args.putSerializable("SongInfoModelObj", model);
        intent.putExtra("SongDetails", args);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.Played"));
    }

    @SuppressLint("CheckResult")
    private void buildNotifications(PlaybackStatus playbackStatus) {
        updateMetaData();
        updateWidget(getApplicationContext());
        int notificationAction = R.drawable.play_song;//needs to be initialized
        PendingIntent play_pauseAction = null;

        PendingIntent intentContentView;
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        intentContentView = PendingIntent.getActivity(this, 100, intent, 0);

        //build a pending intent for stopping service
        Intent intentStopApp = new Intent(this, MediaPlayerService.class).setAction("com.pelnotra.musicana.ACTION_KILL_APP");
        // Dismissing the notification, or its cancel button before Lollipop, sends the kill action
        // back to this service's onStartCommand.
        PendingIntent intentStop = PendingIntent.getService(getApplicationContext(), 0, intentStopApp, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        // A new builder is made on every call, so actions from an earlier notification are not
        // carried over.
        notiB = new NotificationCompat.Builder(MediaPlayerService.this, CHANNEL_ID);

        // PLAYING shows a pause icon wired to the pause start command, and PAUSED shows the
        // reverse. Any other status leaves the play icon with no pending intent.
        if (playbackStatus == PlaybackStatus.PLAYING) {
            notificationAction = R.drawable.pause_song; //create the pause action
            play_pauseAction = playbackAction(1);
        } else if (playbackStatus == PlaybackStatus.PAUSED) {
            notificationAction = R.drawable.play_song; //create the play action
            play_pauseAction = playbackAction(0);
        }
        // Before Lollipop the MediaStyle also gets an explicit cancel button that uses the kill
        // intent. On devices whose manufacturer is Huawei, no MediaStyle is set in either branch.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (!android.os.Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                notiB.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setCancelButtonIntent(intentStop)
                        .setShowCancelButton(true)
                        .setShowActionsInCompactView(0, 1, 2));
            }
        } else {
            if (!android.os.Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                notiB.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));
            }
        }

        notiB.setSmallIcon(R.drawable.identifysong);
        // The notification is ongoing only while playing, so a paused notification can be swiped
        // away and fire the delete intent.
        notiB.setOngoing((playbackStatus == PlaybackStatus.PLAYING));
        notiB.setContentIntent(intentContentView);
        notiB.setDeleteIntent(intentStop);
        notiB.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notiB.setContentTitle(songInfoModelService.getSongName());
        notiB.setContentText(songInfoModelService.getArtistName());

        notiB.addAction(R.drawable.previous_song, "previous", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        notiB.addAction(notificationAction, "pause", play_pauseAction);
        notiB.addAction(R.drawable.next_song, "next", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        // The callbacks read the notiB field when the load finishes, so they build from whatever
        // builder the latest call assigned.
        Glide.with(this).asBitmap().load(songInfoModelService.getAlbumIDArtwork())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        Glide.with(MediaPlayerService.this).asBitmap().load(R.drawable.placeholder_200x200)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        notiB.setLargeIcon(resource);
                                        notification = notiB.build();
                                        showNotification(notification, playbackStatus);
                                    }
                                });
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        notiB.setLargeIcon(resource);
                        notification = notiB.build();
                        showNotification(notification, playbackStatus);
                    }
                });
    }

    /**
     * Registers a phone-state listener that pauses on a ringing or active call and resumes
     * afterwards, each step controlled by its own stored setting. Any failure, such as the
     * telephony service being absent, is swallowed so the service still starts.
     */
    private void callStateListener() {
        try {
            //Get the telephony manager
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            //Starting listening for PhoneState changes
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        //if at least one call exists or the phone is ringing
                        //pause the MediaPlayer
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            try {
                                // ongoingCall is set only when the pause setting is on, so
                                // resuming on idle happens only for pauses this listener made.
                                if (storageUtil.getPauseOnPCSwitch()) {
                                    if (mediaPlayer != null) {
                                        pauseMedia();
                                        ongoingCall = true;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            //Phone idle. Start playing.
                            try {
                                if (storageUtil.getResumeAfterPCSwitch()) {
                                    if (mediaPlayer != null) {
                                        if (ongoingCall) {
                                            ongoingCall = false;
                                            resumeMedia();
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                            break;
                    }
                }
            };
            //Register the listener wit the telephony manager
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception ignored) {
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Media playback", NotificationManager.IMPORTANCE_LOW);
        // Configure the notification channel.
        mChannel.setDescription("Media playback controls");
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Widget next and previous actions match none of the named cases in onStartCommand. They first
     * pass through its final branch, which reopens the stored song, and are then skipped here.
     */
    private void handleWidgetIntents(Intent intent) {
        if (intent.getAction().equalsIgnoreCase("com.pelnotra.musicana.ACTION_PLAY_NEXT_WIDGET")) {
            skipToNext();
        } else if (intent.getAction().equalsIgnoreCase("com.pelnotra.musicana.ACTION_PLAY_PREVIOUS_WIDGET")) {
            skipToPrevious();
        } else if (intent.getAction().equalsIgnoreCase("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET")) {

        }
    }

    /**
     * Creates the loudness enhancer on the player's session, with the stored gain as its target,
     * only when the equalizer setting is on. If the constructor throws, the field stays unset and
     * setAmp does nothing until a later call succeeds.
     */
    private void initAmp() {
        try {
            if (storageUtil.getEqualizerStatus()) {
                loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    loudnessEnhancer.setEnabled(true);
                    loudnessEnhancer.setTargetGain(storageUtil.getLoudnessProgress());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Attaches a bass boost at priority 1001 to the player's session when the equalizer setting is
     * on. The current properties are copied into a Settings object through their string form; only
     * strength is changed to the stored progress, and the whole set is applied back.
     * Short.parseShort throws for a value outside -32768..32767, and the catch swallows that,
     * leaving the effect enabled at its existing strength.
     */
    private void initBass() {
        try {
            if (storageUtil.getEqualizerStatus()) {
                bassBoost = new BassBoost(1001, mediaPlayer.getAudioSessionId());
                bassSetting = new BassBoost.Settings(bassBoost.getProperties().toString());
                bassBoost.setEnabled(true);
                bassSetting.strength = Short.parseShort(String.valueOf(storageUtil.getBassBoostProgress()));
                bassBoost.setProperties(bassSetting);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates the equalizer only once. Later calls do nothing while it exists, so a changed preset
     * or band has to go through setPresets or updateBandLevels.
     */
    private void initEqualizer() {
        if (equalizer == null) {
            try {
                equalizer = new Equalizer(1001, mediaPlayer.getAudioSessionId());
                lowerBandLevel = equalizer.getBandLevelRange()[0];
                if (storageUtil.getEqualizerStatus()) {
                    equalizer.setEnabled(true);
                    // A stored spinner position of 0 means the custom levels saved when no preset
                    // was chosen. Positions 1 up to the device's preset count map to the built-in
                    // preset one lower, and anything above picks a saved user preset. With 10
                    // built-in presets, position 3 uses preset 2 and position 12 uses saved entry
                    // 12 - 11 = 1.
                    if (storageUtil.getPresetSpinner() == 0) {
                        String selectedEqualizerPresetString = storageUtil.loadEqualizerPresetProgressWhenNoSelect().get(0);
                        // Commas become spaces before splitting, so an entry such as "3,5,7,5,3"
                        // yields five numbers.
                        selectedEqualizerPresetString = selectedEqualizerPresetString.replace(",", " ").trim();
                        String[] selectedEqualizerPresetArray = selectedEqualizerPresetString.split(" ");

                        // Band values are offsets from the minimum: with a minimum of -1500
                        // millibels, a stored 1500 sets the band to 0. An exception from any step
                        // ends setup in the catch, with the equalizer already created.
                        equalizer.setBandLevel((short) 0, (short) (Integer.parseInt(selectedEqualizerPresetArray[0]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 1, (short) (Integer.parseInt(selectedEqualizerPresetArray[1]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 2, (short) (Integer.parseInt(selectedEqualizerPresetArray[2]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 3, (short) (Integer.parseInt(selectedEqualizerPresetArray[3]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 4, (short) (Integer.parseInt(selectedEqualizerPresetArray[4]) + lowerBandLevel));
                    } else if ((storageUtil.getPresetSpinner() > 0) && (storageUtil.getPresetSpinner() <= equalizer.getNumberOfPresets())) {
                        equalizer.usePreset((short) (storageUtil.getPresetSpinner() - 1));
                    } else {
                        int pos = storageUtil.getPresetSpinner() - (equalizer.getNumberOfPresets() + 1);
                        String selectedEqualizerPresetString = storageUtil.loadEqualizerPresetProgressArray().get(pos);
                        selectedEqualizerPresetString = selectedEqualizerPresetString.replace(",", " ").trim();
                        String[] selectedEqualizerPresetArray = selectedEqualizerPresetString.split(" ");

                        equalizer.setBandLevel((short) 0, (short) (Integer.parseInt(selectedEqualizerPresetArray[0]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 1, (short) (Integer.parseInt(selectedEqualizerPresetArray[1]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 2, (short) (Integer.parseInt(selectedEqualizerPresetArray[2]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 3, (short) (Integer.parseInt(selectedEqualizerPresetArray[3]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 4, (short) (Integer.parseInt(selectedEqualizerPresetArray[4]) + lowerBandLevel));
                    }

                    // Sends the close-session broadcast once this service's own levels are in
                    // force, so effect-control apps stop treating the session as theirs.
                    unbindSystemEqualizer(mediaPlayer.getAudioSessionId());
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens songInfoModelService on the shared player asynchronously. The listeners are attached
     * again, the player is reset, and prepareAsync hands off to onPrepared, which starts playback.
     * Nothing is opened when no song is selected. Only failures while setting the data source or
     * starting preparation reach the catch; errors during preparation go to onError instead.
     */
    private void initMediaPlayer() {
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.reset();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        try {
            if (songInfoModelService != null) {
                mediaPlayer.setDataSource(songInfoModelService.getData());
                mediaPlayer.prepareAsync();
                // Reaching this point means the source was accepted, so the run of failed opens
                // ends.
                unopenedInARow = 0;
            }
        } catch (Exception e) {
            Toast.makeText(MediaPlayerService.this, getString(R.string.Cannot_play_service) + songInfoModelService.getSongName(), Toast.LENGTH_SHORT).show();
            // A track that cannot be opened is passed over by moving on to the next stored track,
            // unless repeat would open the same one again or every stored track has failed.
            if (!storageUtil.getRepeatStatus() && ++unopenedInARow < songsServiceList.size()) {
                skipToNext();
            } else {
                unopenedInARow = 0;
            }
        }
    }

    /**
     * Creates the media session and routes hardware media buttons to the callback below. The guard
     * tests mediaSessionManager, which is fetched only on Lollipop and later; the one caller in
     * this class is onCreate.
     */
    private void initMediaSession() throws RemoteException {
        if (mediaSessionManager == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            }
            mReceiverComponent = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            // The MediaButtonReceiver component is passed so that media buttons can be delivered
            // to this session; requestAudioFocus later registers the same component with
            // AudioManager.
            mediaSession = new MediaSessionCompat(this, "MusicanaMediaSession", mReceiverComponent, null);
            mediaSession.setActive(true);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSessionCompat.Callback() {

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    //Invoked when a MediaButton is pressed
                    String intentAction = mediaButtonEvent.getAction();
                    KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    int action;
                    // Any media-button intent returns true as handled, whatever key it carried;
                    // other intents return false.
                    if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                        if (event != null) {
                            action = event.getAction();

                            // Only ACTION_DOWN is acted on, so the key-up that ends each press
                            // does nothing.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT && event.getAction() == KeyEvent.ACTION_DOWN) {
                                skipToNext();
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS && event.getAction() == KeyEvent.ACTION_DOWN) {
                                skipToPrevious();
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (isPlaying()) {
                                    pauseMedia();
                                } else {
                                    resumeMedia();
                                }
                            }
                            // The separate PAUSE and PLAY keys are checked after the toggle, and
                            // each acts only when it would change the state.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE && event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (isPlaying()) {
                                    pauseMedia();
                                }
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY && event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (!isPlaying()) {
                                    resumeMedia();
                                }
                            }

                            if (storageUtil.getHeadsetEnableSwitch()) {
                                // Only the first down event of a press counts as a click. Key
                                // repeats from holding the button are left to the long-press
                                // branch.
                                if (action == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && event.getRepeatCount() == 0) {
                                    headsetClickCount++;
                                    // Count the headset clicks made within the delay, then act on the total
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each click posts its own delayed check, and the
                                            // first check to run acts on the total and resets it.
                                            // For two clicks 300 ms apart, the check posted by the
                                            // first runs at 750 ms, sees 2 and does the
                                            // double-click action; the second check runs at 1050
                                            // ms, sees 0 and only resets.
                                            if (headsetClickCount == 1) {
                                                if (isPlaying()) {
                                                    pauseMedia();
                                                } else {
                                                    resumeMedia();
                                                }
                                                headsetClickCount = 0;
                                            } else if (headsetClickCount == 2) {
                                                // Stored click actions: 0 does nothing, 1 goes to
                                                // the previous song and 2 to the next. Triple and
                                                // long clicks use the same codes.
                                                if (storageUtil.getDoubleClickAction() != 0) {
                                                    if (storageUtil.getDoubleClickAction() == 1) {
                                                        skipToPrevious();
                                                    } else if (storageUtil.getDoubleClickAction() == 2) {
                                                        skipToNext();
                                                    }
                                                }
                                                headsetClickCount = 0;
                                            } else if (headsetClickCount == 3) {
                                                if (storageUtil.getTripleClickAction() != 0) {
                                                    if (storageUtil.getTripleClickAction() == 1) {
                                                        skipToPrevious();
                                                    } else if (storageUtil.getTripleClickAction() == 2) {
                                                        skipToNext();
                                                    }
                                                }
                                                headsetClickCount = 0;
                                            } else {
                                                // four clicks or more have no action
                                                headsetClickCount = 0;
                                            }
                                        }
                                    }, 750);
                                } else if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                                    // the press that became long is no click
                                    headsetClickCount = 0;
                                    // The long-press action fires on the event flagged
                                    // FLAG_LONG_PRESS, using the same 0, 1 and 2 codes.
                                    if (storageUtil.getLongClickAction() != 0) {
                                        if (storageUtil.getLongClickAction() == 1) {
                                            skipToPrevious();
                                        } else if (storageUtil.getLongClickAction() == 2) {
                                            skipToNext();
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Called from onPrepared once the new source is ready. If the player reports that it is
     * playing at that moment, it is stopped and reset instead of started. Otherwise playback
     * starts and every observer is brought up to date: the app's handler and song-details
     * broadcasts, session metadata and state, the notification, and a database entry for the song
     * through MyDBHandler.addSong.
     */
    private void playMedia() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        } else {
            mediaPlayer.start();
            LocalBroadcastManager.getInstance(MediaPlayerService.this).sendBroadcast(new Intent("com.pelnotra.musicana.Handler"));
            sendSongDetails(songInfoModelService);
            updateMetaData();
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            buildNotifications(PlaybackStatus.PLAYING);
            myDBHandler.addSong(songInfoModelService);
        }
    }

    /**
     * Builds the notification's play (0) or pause (1) start command for this service, using the
     * action number as the request code. Any other number returns null, which leaves the action
     * without an intent.
     */
    private PendingIntent playbackAction(int actionNumber) {
        Intent playbackAction = new Intent(this, MediaPlayerService.class);
        switch (actionNumber) {
            case 0:
                // Play
                playbackAction.setAction("com.pelnotra.musicana.ACTION_PLAY_FROM_NOTI");
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            case 1:
                // Pause
                playbackAction.setAction("com.pelnotra.musicana.ACTION_PAUSE_FROM_NOTI");
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            default:
                break;
        }
        return null;
    }

    /**
     * Registered on the service context rather than with LocalBroadcastManager, because the system
     * sends ACTION_AUDIO_BECOMING_NOISY.
     */
    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    /**
     * All the app-screen playback buttons share one local receiver, which tells them apart by
     * action string.
     */
    private void register_ActivityPlayBackButtons() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.ACTION_PLAY_NEXT");
        filter.addAction("com.pelnotra.musicana.ACTION_PLAY_PREVIOUS");
        filter.addAction("com.pelnotra.musicana.ACTION_PLAY_PLAY_PAUSE");
        filter.addAction("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE");
        filter.addAction("com.pelnotra.musicana.ACTION_PLAY_SHARE");
        filter.addAction("com.pelnotra.musicana.ACTION_PLAY_SHUFFLE_ALL");
        LocalBroadcastManager.getInstance(this).registerReceiver(ActivityPlayBackButtons, filter);
    }

    private void register_handleSeekbar() {
        IntentFilter filter = new IntentFilter("com.pelnotra.musicana.ACTION_PLAY_SEEKBAR");
        LocalBroadcastManager.getInstance(this).registerReceiver(handleSeekbar, filter);
    }

    /**
     * Local broadcasts only reach receivers in this process, so these channels link the service to
     * the app's own screens.
     */
    private void register_playNewAudio() {
        //Register playNewMedia receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.PlayNewAudio");
        LocalBroadcastManager.getInstance(this).registerReceiver(playNewAudio, filter);
    }

    private void register_sleepTimerBroadcast() {
        IntentFilter filter = new IntentFilter("com.pelnotra.musicana.SLEEPTIME");
        LocalBroadcastManager.getInstance(this).registerReceiver(sleepTimerReceiver, filter);
    }

    /**
     * Registers the media-button receiver component with AudioManager, then asks for lasting focus
     * on the music stream. Returns true only when focus is granted, and false when no AudioManager
     * is available.
     */
    private boolean requestAudioFocus() {
        //Request audio focus
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            audioManager.registerMediaButtonEventReceiver(mReceiverComponent);

            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                //Focus gained
                return true;
            }
            //Could not gain focus
            return false;
        } else return false;
    }

    /**
     * Publishes a playback state to the session together with the actions it allows: pause is
     * offered while playing and play otherwise, with skip and toggle offered in both cases. The
     * position is read from the player and the speed is 1. playbackstateBuilder and mediaSession
     * must already exist from onCreate.
     */
    private void setMediaPlaybackState(int state) {
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PAUSE);
        } else {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        }
        playbackstateBuilder.setState(state, mediaPlayer.getCurrentPosition(), 1);
        mediaSession.setPlaybackState(playbackstateBuilder.build());
    }

    /**
     * Jumps to a random track in the stored queue, which can be the current one: with 5 tracks,
     * nextInt(5) gives 0 to 4. It does nothing while songPosn is -1, so a shake before any song
     * has been selected is ignored.
     */
    private void shakeToShuffle() {
        songsServiceList = storageUtil.loadAudio();
        if (songsServiceList != null && !songsServiceList.isEmpty() && songPosn != -1) {
            Random random = new Random();
            songPosn = random.nextInt((songsServiceList.size()));
            songInfoModelService = songsServiceList.get(songPosn);
            storageUtil.storeAudioIndex(songPosn);
            stopMedia();
            mediaPlayer.reset();
            initMediaPlayer();
        }
    }

    /**
     * startForeground is used for the first post after the service starts or after a pause, and a
     * plain notify for later updates. On pause, stopForeground(false) leaves the notification
     * shown but takes the service out of the foreground, and isNotiAlive is cleared so the next
     * play returns to the foreground.
     */
    private void showNotification(Notification n, PlaybackStatus playbackStatus) {
        if (!isNotiAlive) {
            startForeground(NOTIFICATION_ID, n);
            isNotiAlive = true;
        } else {
            notificationManager.notify(NOTIFICATION_ID, n);
        }
        if (playbackStatus == PlaybackStatus.PAUSED) {
            stopForeground(false);
            isNotiAlive = false;
        }
    }

    /**
     * Reads the queue and index from storage, picks the next song and reopens it. With repeat on,
     * with or without shuffle, the same song is reopened; otherwise the index moves on and wraps,
     * so with 5 tracks index 4 becomes 0. The new index is stored before opening, so other readers
     * of storage see it. An empty queue or an index of -1 does nothing.
     */
    private void skipToNext() {
        songsServiceList = storageUtil.loadAudio();
        songPosn = storageUtil.loadAudioIndex();
        if (songsServiceList != null && !songsServiceList.isEmpty() && songPosn != -1) {
            if (storageUtil.getRepeatStatus() && storageUtil.getShuffleStatus()) {//same song shuffle
                songInfoModelService = songsServiceList.get(songPosn);
            } else if (storageUtil.getRepeatStatus()) {//same song normal
                songInfoModelService = songsServiceList.get(songPosn);
            } else if (songPosn == (songsServiceList.size() - 1)) {
                songPosn = 0;
                songInfoModelService = songsServiceList.get(songPosn);
            } else {
                songPosn++;
                songInfoModelService = songsServiceList.get(songPosn);
            }
            storageUtil.storeAudioIndex(songPosn);
            stopMedia();
            mediaPlayer.reset();
            initMediaPlayer();
        }
    }

    /**
     * Works like skipToNext, except that repeat keeps the same song only when shuffle is also on;
     * with repeat alone it still moves back. Index 0 wraps to the last track, so with 5 tracks it
     * becomes 4.
     */
    private void skipToPrevious() {
        songsServiceList = storageUtil.loadAudio();
        songPosn = storageUtil.loadAudioIndex();
        if (songsServiceList != null && !songsServiceList.isEmpty() && songPosn != -1) {
            if (storageUtil.getRepeatStatus() && storageUtil.getShuffleStatus()) {//same song shuffle
                songInfoModelService = songsServiceList.get(songPosn);
            } else if (songPosn == 0) {
                songPosn = songsServiceList.size() - 1;
                songInfoModelService = songsServiceList.get(songPosn);
            } else {
                songPosn--;
                songInfoModelService = songsServiceList.get(songPosn);
            }
            storageUtil.storeAudioIndex(songPosn);
            stopMedia();
            mediaPlayer.reset();
            initMediaPlayer();
        }
    }

    /**
     * Sends the standard close-session broadcast with this package name and the session id.
     */
    private void unbindSystemEqualizer(int sessionId) {
        Intent intent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Loads the album art, blurred when the blur setting is on, then writes the title, the artist
     * and optionally the art into the session metadata. The work happens in Glide callbacks, so
     * the metadata changes after this method returns. When the art fails to load, the placeholder
     * is loaded and the same fields are written with it.
     */
    private void updateMetaData() {
        if (storageUtil.getBlurCoverSwitch()) {
            try {
                Glide.with(this).asBitmap().load(songInfoModelService.getAlbumIDArtwork())
                        .apply(new RequestOptions().transform(new BlurTransformation()))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                Glide.with(MediaPlayerService.this).asBitmap().load(R.drawable.placeholder)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                // Data paths that start with "http" get an empty
                                                // artist; other paths keep the song's artist name.
                                                if (!songInfoModelService.getData().startsWith("http"))
                                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                                                else
                                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());
                                                // metaDataBuilder is reused across calls, so a field
                                                // not written here keeps the value an earlier call
                                                // gave it.
                                                if (storageUtil.getShowArtLockscreenSwitch()) {
                                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                                }
                                                mediaSession.setMetadata(metaDataBuilder.build());
                                            }
                                        });
                                // Returning false lets Glide carry on with its normal failure
                                // handling; the placeholder request above sets the metadata by
                                // itself.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (!songInfoModelService.getData().startsWith("http"))
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                                else
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());
                                if (storageUtil.getShowArtLockscreenSwitch()) {
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                }
                                mediaSession.setMetadata(metaDataBuilder.build());
                                // Returning true tells Glide the listener has consumed the bitmap,
                                // since submit() has no view target to hand it to.
                                return true;
                            }
                        }).submit();
            } catch (Exception ignored) {
            }
        } else {
            try {
                // Same steps as the blurred branch above, without the transformation.
                Glide.with(this).asBitmap().load(songInfoModelService.getAlbumIDArtwork())
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                Glide.with(MediaPlayerService.this).asBitmap().load(R.drawable.placeholder)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                if (!songInfoModelService.getData().startsWith("http"))
                                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                                                else
                                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());
                                                if (storageUtil.getShowArtLockscreenSwitch()) {
                                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                                }
                                                mediaSession.setMetadata(metaDataBuilder.build());
                                            }
                                        });
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (!songInfoModelService.getData().startsWith("http"))
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                                else
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());
                                if (storageUtil.getShowArtLockscreenSwitch()) {
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                }
                                mediaSession.setMetadata(metaDataBuilder.build());
                                return true;
                            }
                        }).submit();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE, with all current widget ids, to the providers named by the
     * stored widget type, or to both for "WidgetMediumAndWidgetSmall". Any other type sends
     * nothing, and any exception is swallowed.
     */
    private void updateWidget(Context context) {
        try {
            if (storageUtil.getWidgetType().equals("WidgetSmall")) {
                Intent intent = new Intent(context, MusicanaWidgetSmall.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetSmall.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            } else if (storageUtil.getWidgetType().equals("WidgetMedium")) {
                Intent intent = new Intent(context, MusicanaWidgetMedium.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetMedium.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            } else if (storageUtil.getWidgetType().equals("WidgetMediumAndWidgetSmall")) {
                Intent intent = new Intent(context, MusicanaWidgetSmall.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetSmall.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);

                Intent intent2 = new Intent(context, MusicanaWidgetMedium.class);
                intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids2 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetMedium.class));
                intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2);
                context.sendBroadcast(intent2);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null until initEqualizer has created the equalizer, and again after the kill action
     * releases it.
     */
    public Equalizer getEqualizerInstance() {
        return equalizer;
    }

    public short getNumberOfBands() {
        return equalizer.getNumberOfBands();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Pauses on a lasting or short loss, lowers the volume to 10% when ducking is allowed, and
     * restores full volume when focus comes back. Regaining focus does not resume a paused player.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        /*Invoked when the audio focus of the system is updated.*/
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pauseMedia();
                        buildNotifications(PlaybackStatus.PAUSED);
                        setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer.isPlaying()) {
                    pauseMedia();
                    buildNotifications(PlaybackStatus.PAUSED);
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Bound clients get the LocalBinder, and through it this instance.
        return iBinder;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Advances only when the autoplay setting is on; otherwise the finished song stays at its end.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(storageUtil.getAutoplaySwitch()) {
            songsServiceList = storageUtil.loadAudio();
            skipToNext();
        }
    }

    /**
     * The order of setup matters. storageUtil comes before anything that reads settings, the
     * session is made before callbacks can reach setMediaPlaybackState, and the builders exist
     * before the first playback. Effects are attached to the player's session here only when the
     * stored equalizer choice is 1.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Perform one-time setup procedures
        Fabric.with(this, new Crashlytics());
        serviceInstance = this;
        storageUtil = new StorageUtil(getApplicationContext());
        myDBHandler = new MyDBHandler(getApplicationContext());
        try {
            initMediaSession();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        metaDataBuilder = new MediaMetadataCompat.Builder();
        playbackstateBuilder = new PlaybackStateCompat.Builder();
        // Manage incoming phone calls during playback.
        // Pause MediaPlayer on incoming call,
        // Resume on hang up.
        callStateListener();
        //ACTION_AUDIO_BECOMING_NOISY -- change in audio outputs
        registerBecomingNoisyReceiver();
        //Listen for new Audio to play -- BroadcastReceiver
        register_playNewAudio();
        register_ActivityPlayBackButtons();
        register_handleSeekbar();
        register_sleepTimerBroadcast();

        // ShakeDetector initialization
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mSensorManager != null) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(this);
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        // The sampling period is in microseconds, so the proximity sensor is asked for about one
        // reading every 2 seconds, while the accelerometer uses the UI rate.
        mSensorManager.registerListener(mShakeDetector, proximitySensor, 2000000);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (storageUtil.getEqualizerChoice() == 1) {
            initEqualizer();
            initBass();
            initAmp();
        }
    }

    /**
     * Logs the error kind with its extra code. Returning true marks the error as handled, so
     * MediaPlayer does not also call onCompletion and autoplay does not move on.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //Invoked when there has been an error during an asynchronous operation
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Log.d("MediaPlayer Error", "MEDIA ERROR TIMED OUT " + extra);
                break;
        }
        return true;
    }

    @Override
    public void onHover(SensorEvent event) {
        if (storageUtil != null) {
            // A proximity reading below the sensor's maximum range counts as something near, and
            // skips to the next song when the hover setting is on.
            if (storageUtil.getHoverToPlayNextSwitch() && event.values[0] < proximitySensor.getMaximumRange()) {
                skipToNext();
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playMedia();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onShake(int count) {
        // The shake count is not used; any shake reshuffles when the setting is on.
        if (storageUtil != null) {
            if (storageUtil.getShakeToShuffleSwitch()) {
                shakeToShuffle();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start passes through MediaButtonReceiver.handleIntent first, which forwards
        // media-button intents to the session callback. The action then selects kill, pause,
        // resume or equalizer handling; any other action loads the stored song, asks for audio
        // focus and opens it.
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.pelnotra.musicana.ACTION_KILL_APP")) {
                try {
                    mSensorManager.unregisterListener(mShakeDetector, mAccelerometer);
                    mShakeDetector.setOnShakeListener(null);

                    // Shake detection is always stopped first, but playback and the service stop
                    // only after onTaskRemoved. On KitKat and earlier, the notification is made
                    // cancelable, posted again and cancelled; later versions unregister the local
                    // receivers and release the equalizer.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        if (isRemovedFromTask) {
                            stopMedia();
                            stopSelf();
                            if (notificationManager != null) {
                                notiB.setAutoCancel(true);
                                notiB.setOngoing(false);
                                notificationManager.notify(NOTIFICATION_ID, notification);
                                notificationManager.cancel(NOTIFICATION_ID);
                            }
                            serviceInstance = null;
                        }
                    } else {
                        if (isRemovedFromTask) {
                            stopMedia();
                            stopSelf();
                            serviceInstance = null;

                            if (playNewAudio != null)
                                LocalBroadcastManager.getInstance(this).unregisterReceiver(playNewAudio);
                            if (becomingNoisyReceiver != null)
                                LocalBroadcastManager.getInstance(this).unregisterReceiver(becomingNoisyReceiver);
                            if (ActivityPlayBackButtons != null)
                                LocalBroadcastManager.getInstance(this).unregisterReceiver(ActivityPlayBackButtons);
                            if (handleSeekbar != null)
                                LocalBroadcastManager.getInstance(this).unregisterReceiver(handleSeekbar);
                            if (sleepTimerReceiver != null)
                                LocalBroadcastManager.getInstance(this).unregisterReceiver(sleepTimerReceiver);

                            if (equalizer != null) {
                                equalizer.release();
                                equalizer = null;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            } else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_PAUSE_FROM_NOTI")) {
                try {
                    pauseMedia();
                } catch (Exception ignored) {
                }
            } else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_PLAY_FROM_NOTI")) {
                try {
                    resumeMedia();
                } catch (Exception ignored) {
                }
            } else if (intent.getAction().equals("com.pelnotra.musicana.EQUALIZER_SWITCH")) {
                initEqualizer();
            } else {
                try {
                    songsServiceList = storageUtil.loadAudio();
                    songPosn = storageUtil.loadAudioIndex();

                    if (songPosn != -1 && songPosn < songsServiceList.size()) { //index is in a valid range
                        songInfoModelService = songsServiceList.get(songPosn);
                    }
                } catch (NullPointerException ignored) {
                }
                // A refused focus request is tried once more, and the song is opened whether or
                // not either attempt succeeds.
                if (!requestAudioFocus()) {
                    requestAudioFocus();
                }
                if (songInfoModelService != null) {
                    initMediaPlayer();
                } else {
                    Toast.makeText(MediaPlayerService.this, getString(R.string.Cannot_play_service), Toast.LENGTH_SHORT).show();
                }
            }
            handleWidgetIntents(intent);
        }

        if (storageUtil != null) {
            // A pending slide flag in storage is cleared, and the app's screens get the slide-up
            // broadcast.
            if (storageUtil.getSlideStatus()) {
                if (mediaPlayer != null) {
                    storageUtil.setSlideStatus();
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_SLIDE_UP"));
                }
            }
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        isRemovedFromTask = true;
    }

    /**
     * Does nothing unless playing. Saves the position for resumeMedia, then updates the observers,
     * the session state and the notification; the notification update also takes the service out
     * of the foreground.
     */
    public void pauseMedia() {
        if (isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.Paused"));
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            buildNotifications(PlaybackStatus.PAUSED);
        }
    }

    /**
     * Seeks back to the saved position and restarts without reopening the source, then updates the
     * observers, the state and the notification. Before any pause, resumePosition is -1.
     */
    public void resumeMedia() {
        if (!isPlaying()) {
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
            LocalBroadcastManager.getInstance(MediaPlayerService.this).sendBroadcast(new Intent("com.pelnotra.musicana.Played"));
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            buildNotifications(PlaybackStatus.PLAYING);
        }
    }

    /**
     * LoudnessEnhancer target gain is given in millibels. The call does nothing until initAmp has
     * created the enhancer, at creation or when the equalizer is switched on.
     */
    public void setAmp(int gain) {
        if (loudnessEnhancer != null) {
            try {
                loudnessEnhancer.setTargetGain(gain);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The float is cast to short, dropping the fraction, so 512.7 becomes 512. Does nothing until
     * initBass has created the boost.
     */
    public void setBassProgress(float progress) {
        if (bassBoost != null) {
            try {
                bassBoost.setStrength((short) (progress));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The position goes straight to usePreset, without the offset of 1 that initEqualizer applies
     * to the stored spinner value.
     */
    @Override
    public void setPresets(int position) {
        try {
            equalizer.usePreset((short) position);
        } catch (Exception ignored) {
        }
    }

    public void stopMedia() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void updateBandLevels(int band, int level) {
        try {
            // The level is an offset from the minimum, as in initEqualizer: with a minimum of
            // -1500, a level of 1200 gives -300.
            equalizer.setBandLevel((short) band, (short) (lowerBandLevel + level));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void updateEqualizerStatus(boolean status) {
        try {
            equalizer.setEnabled(status);
        } catch (Exception ignored) {
        }
        // Switched on while playing: bass boost and loudness are made if creation did not make them.
        if (status && bassBoost == null) initBass();
        if (status && loudnessEnhancer == null) initAmp();
    }

    public void updateSeekPos(Intent intent) {
        // The "Progress" extra is in seconds and the player takes milliseconds, so 90 becomes
        // 90000.
        int newSeekPos = intent.getExtras().getInt("Progress");
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(newSeekPos * 1000);
        }
    }

    /**
     * Binder for clients in the same process, which receive this service instance itself.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            // Return this instance so clients can call public methods
            return MediaPlayerService.this;
        }
    }

}
