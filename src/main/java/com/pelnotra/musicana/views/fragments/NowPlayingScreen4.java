/*
 * Drives a music player's now-playing panel, which has a small collapsed bar and a full expanded
 * view, and keeps it in step with the playback service and the stored queue. onCreateView binds
 * the views, hides the expanded-only controls and wires every listener; most controls act by
 * sending local broadcasts rather than calling the player directly. onPanelSlideUp cross-fades the
 * two forms as the panel moves, and onResume reloads the current song from StorageUtil, fills text
 * and artwork through setsongText, and starts the once-a-second progress loop if the service is
 * playing. ButtonPlay, ButtonPause, setShuffleOn/Off and the setPlaySlideImage methods are public
 * and are not called from within this class. Shuffle and repeat flags live in StorageUtil, and the
 * icon tints mirror them.
 */
package com.pelnotra.musicana.views.fragments;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.AlbumsModel;
import com.pelnotra.musicana.models.ArtistsModel;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.utils.SongMenuOptions;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.utils.Utility;
import com.pelnotra.musicana.views.MediaPlayerService;
import com.pelnotra.musicana.views.activity.AlbumsSong;
import com.pelnotra.musicana.views.activity.ArtistSong;
import com.pelnotra.musicana.views.activity.BaseActivity;
import com.pelnotra.musicana.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.views.activity.NewSongsAll;
import com.pelnotra.musicana.views.activity.QueuePlaylist;
import com.pelnotra.musicana.views.activity.SongLyricsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Built through newInstance with no arguments; every value it shows comes from StorageUtil or the
 * running MediaPlayerService, never from fragment arguments.
 */
public class NowPlayingScreen4 extends Fragment {

    private ImageView circleImage;
    /**
     * Large play/pause button of the expanded view; its tint follows the artwork's vibrant colour
     * in setsongText, and its click handler makes it non-clickable until ButtonPlay or ButtonPause
     * restores it.
     */
    public FloatingActionButton PlayPauseImage;
    /**
     * Play button of the collapsed bar; setPlaySlideImagefalse/true toggle its enabled state,
     * which its click handler checks before acting.
     */
    public ImageView playSlideImage;
    private TextView SongNameSlide, ArtistNameSlide;
    private StorageUtil storageUtil;
    private ImageView previousImage, nextSong, shuffleSong, repeatSong, downArrow;
    /**
     * Shows a blurred copy of the current artwork, or the placeholder when loading fails.
     */
    public ImageView backgroundImage;
    private TextView nowPlaying;
    private ImageView overflow_menu, playQueueImage;
    private TextView fullSongName, fullArtistName;
    private TextView durationTimer, maxDuration;
    /**
     * Works in whole seconds, not milliseconds; disabled at creation and enabled by its first
     * progress change.
     */
    private SeekBar circularSeekBar;
    private TimeInterpolator decelerateInterpolator;
    /**
     * Track length in milliseconds, taken from MediaPlayer.getDuration when startProgressLoop
     * runs.
     */
    private long currentSongLength;
    private CircleImageView collapsed_slide_image;
    private ProgressBar song_progress_bar;
    /**
     * Buffering spinners; ButtonPlay and ButtonPause hide both.
     */
    public ProgressBar songBufferProgress, songBufferProgressBig;
    private Boolean isPlaying = false;
    /**
     * Set in onAttach only when the host is an AppCompatActivity; setsongText and
     * shuffleStatusColor use it for Glide, toasts and broadcasts.
     */
    private AppCompatActivity activity;
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    /**
     * The one progress-loop task; startProgressLoop replaces it and onDestroy removes it.
     */
    private Runnable runnable;
    private RequestOptions requestOptions;
    /**
     * Created at field initialisation, so it posts to the Looper of the thread that builds the
     * fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Becomes true on the first loop tick; onResume reads it so that returning to the screen does
     * not start a second loop.
     */
    private boolean handlerIsRunning = false;
    /**
     * Queue and current song as reloaded from StorageUtil in onResume.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    private SongInfoModel songInfoModel;
    /**
     * Reports whether the given service is running by scanning ActivityManager.getRunningServices
     * and comparing class names; gives false when the fragment is detached or has no activity. The
     * play buttons use it to choose between starting playback through BaseActivity and
     * broadcasting a toggle.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        if(isAdded() && getActivity() != null) {
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
        return false;

    }

    public static NowPlayingScreen4 newInstance() {
        return new NowPlayingScreen4();
    }

    /**
     * Shows the pause icons on both buttons, hides the buffering spinners, and makes both buttons
     * clickable again after a click handler disabled them; it does nothing when detached.
     */
    public void ButtonPause() {
        if (getActivity() != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_pause));
        }
    }

    /**
     * Same as ButtonPause but shows the play icons; either call is what reopens the buttons to
     * clicks.
     */
    public void ButtonPlay() {
        if (getActivity() != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_play_arrow));
        }
    }

    /**
     * Shows the track length and starts a loop that, about once a second, copies the player's
     * position into the seek bar, the small progress bar and the elapsed-time text. For example, a
     * 245000 ms track with the player at 61500 ms gives both bars a maximum of 245 and a progress
     * of 61. The loop captures the given MediaPlayer, so a different player needs a new call.
     */
    public void startProgressLoop(final MediaPlayer mediaPlayer) {

        if (getActivity() != null && isAdded()) {

            // Read once per call, so a new track needs a new startProgressLoop call before the
            // maximum changes.
            currentSongLength = mediaPlayer.getDuration();
            maxDuration.setText(Utility.convertDuration(currentSongLength));
            // The loop of an earlier call stops, so one loop runs and onDestroy removes it.
            mHandler.removeCallbacks(runnable);

            runnable = new Runnable() {

                @Override
                public void run() {
                    // The cast binds before the division, so the long is narrowed to int first and
                    // then divided into seconds.
                    circularSeekBar.setMax((int) currentSongLength / 1000);
                    int mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000;
                    song_progress_bar.setMax((int) (currentSongLength / 1000));
                    circularSeekBar.setProgress(mCurrentPosition);

                    // An ObjectAnimator given one value animates from the bar's present progress,
                    // so the bar glides to the new second over 3000 ms; since ticks come every
                    // 1000 ms, each new animation starts while the last is still running.
                    ObjectAnimator animation = ObjectAnimator.ofInt(song_progress_bar, "progress", mCurrentPosition);
                    animation.setDuration(3000); // 3.0 second
                    animation.setInterpolator(decelerateInterpolator);
                    animation.start();

                    // Uses the raw millisecond position, not the seconds value the bars use.
                    durationTimer.setText(Utility.convertDuration(mediaPlayer.getCurrentPosition()));
                    // Reposts itself, so the loop continues until removeCallbacks removes it.
                    mHandler.postDelayed(this, 1000);
                    handlerIsRunning = true;
                }
            };

            if (getActivity() != null && isAdded()) {
                // Runs the first tick at once instead of waiting a second; runOnUiThread runs it
                // straight away when already on the UI thread.
                getActivity().runOnUiThread(runnable);
            }

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // Keeps the host only if it is an AppCompatActivity; any other host leaves activity null
        // and setsongText then does nothing.
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.now_playing_screen_4, container, false);
        // Created here, so methods that use storageUtil, such as repeatStatusColor and
        // setShuffleOn, need onCreateView to have run first.
        storageUtil = new StorageUtil(getContext());


        // Queue, overflow and down-arrow controls start gone, fully transparent and, for the first
        // two, non-clickable; onPanelSlideUp reveals them as the panel opens.
        playQueueImage = view.findViewById(R.id.playQueue);
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0f);
        playQueueImage.setClickable(false);

        overflow_menu = view.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0f);
        overflow_menu.setClickable(false);

        nowPlaying = view.findViewById(R.id.nowPlaying);

        downArrow = view.findViewById(R.id.downArrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0f);

        // INVISIBLE rather than GONE keeps the title's space in the layout while hidden.
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0f);
        backgroundImage = view.findViewById(R.id.background_image);
        shuffleSong = view.findViewById(R.id.shuffleSong);
        repeatSong = view.findViewById(R.id.repeatSong);
        nextSong = view.findViewById(R.id.nextImage);
        previousImage = view.findViewById(R.id.previousImage);
        durationTimer = view.findViewById(R.id.durationTimer);
        maxDuration = view.findViewById(R.id.maxDuration);
        circleImage = view.findViewById(R.id.circularImage);
        // The large artwork starts transparent and fades in with the panel offset.
        circleImage.setAlpha(0f);
        circularSeekBar = view.findViewById(R.id.circularSeekBar);
        // Disabled so it cannot be dragged before progress arrives; the change listener enables
        // it.
        circularSeekBar.setEnabled(false);
        fullSongName = view.findViewById(R.id.fullSongName);
        // Selected state is what TextView marquee scrolling needs when the layout asks for marquee
        // ellipsizing.
        fullSongName.setSelected(true);
        fullArtistName = view.findViewById(R.id.fullArtistName);
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);
        playSlideImage = view.findViewById(R.id.songButton);
        PlayPauseImage = view.findViewById(R.id.playpauseImage);
        // Draws the button above its sibling views so overlapping artwork does not cover it.
        PlayPauseImage.bringToFront();
        SongNameSlide = view.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = view.findViewById(R.id.ArtistNameSlide);
        collapsed_slide_image = view.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = view.findViewById(R.id.song_progress_bar);
        songBufferProgress = view.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = view.findViewById(R.id.songBufferProgressBig);
        // Initial tint from the stored flags: WHITE with MULTIPLY leaves the icon's colours as
        // they are, and dimWhite darkens them to mark the mode as off.
        if (storageUtil.getShuffleStatus())
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        else
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);

        if (storageUtil.getRepeatStatus()) {
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);

        // Blur settings applied only to the background image in setsongText.
        requestOptions = new RequestOptions()
                .transform(new BlurTransformation(70));

        decelerateInterpolator = new DecelerateInterpolator();

        // When the service is not running, playback starts through BaseActivity.playAudio with the
        // stored index, queue and song at that index; otherwise a play/pause toggle is broadcast.
        // Either way the button stops taking clicks until ButtonPlay or ButtonPause re-enables it,
        // so a second tap cannot fire twice.
        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (!isServiceRunning(MediaPlayerService.class)) {
                        // A button disabled through setPlaySlideImagefalse ignores the click
                        // entirely.
                        if (playSlideImage.isEnabled()) {
                            ((BaseActivity) getActivity()).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                            playSlideImage.setClickable(false);
                        }
                    } else {
                        if (playSlideImage.isEnabled()) {
                            Intent intent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            playSlideImage.setClickable(false);
                        }
                    }
                }
            }
        });

        // Same logic as the collapsed button, plus an isAdded check, for the expanded view's
        // button.
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && isAdded()) {
                    if (!isServiceRunning(MediaPlayerService.class)) {
                        if (PlayPauseImage.isEnabled()) {
                            ((BaseActivity) getActivity()).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                            PlayPauseImage.setClickable(false);
                        }
                    } else {
                        if (PlayPauseImage.isEnabled()) {
                            Intent intent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            PlayPauseImage.setClickable(false);
                        }
                    }
                }
            }
        });

        // Only broadcasts the request; track change and display refresh happen wherever that
        // broadcast is received.
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastIntent = new Intent("com.pelnotra.musicana.ACTION_PLAY_NEXT");
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
                }
            }
        });

        // Same as next, with the previous-track action.
        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setPreviousIntent = new Intent("com.pelnotra.musicana.ACTION_PLAY_PREVIOUS");
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(setPreviousIntent);
                }
            }
        });

        // Shuffle and repeat clicks only flip the stored flag and tint through the two status
        // methods.
        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleStatusColor();
            }
        });

        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatStatusColor();
            }
        });

        // Builds a fresh popup on each tap; items are matched by their title text against string
        // resources, except the equalizer item, which is compared with the literal "Equalizer".
        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), overflow_menu);
                popupMenu.getMenuInflater().inflate(R.menu.overflow_menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Passes the current song as a serialized SongInfoModel inside a Bundle
                        // stored under the SongDetails extra.
                        if (item.getTitle().equals(getString(R.string.lyrics))) {

                                Intent intent = new Intent(getContext(), SongLyricsActivity.class);
                                Bundle args = new Bundle();
                                if (getActivity() != null) {
                                    args.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                    intent.putExtra("SongDetails", args);
                                    getActivity().startActivity(intent);
                            }

                        } else if (item.getTitle().equals(getString(R.string.share))) {
                            // Only files on the device are shared; a song whose data starts with
                            // "http" gets a toast instead. Any exception, such as FileProvider's
                            // IllegalArgumentException for a path outside its configured roots, is
                            // swallowed and nothing is shown.
                            if (getActivity() != null && isAdded()) {
                                try {
                                    if (!storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData().startsWith("http")) {

                                        Uri uri = Uri.parse("");

                                        // The song's data field is used as a file path here.
                                        File file = new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData());
                                        if (getContext() != null) {
                                            // The authority string must match a FileProvider
                                            // declared in the app manifest, or getUriForFile
                                            // throws.
                                            uri = FileProvider.getUriForFile(getContext(), "com.pelnotra.musicana.provider", file);
                                        }
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.putExtra(Intent.EXTRA_STREAM, uri);
                                        share.setDataAndType(uri, "audio/*");
                                        // Lets the receiving app read the content URI without
                                        // holding storage permission.
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if (getActivity() != null){
                                            getActivity().startActivity(Intent.createChooser(share, "Share audio File"));
                                        }
                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ignored) { }
                            }
                        } else if (item.getTitle().equals("Equalizer")) {
                            // A stored choice of 1 opens the app's own equalizer; any other value
                            // opens the system audio-effects panel if some activity handles it,
                            // and a toast otherwise.
                            if (storageUtil.getEqualizerChoice() == 1){
                                startActivity(new Intent(getActivity(), MusicanaEqualizer.class));
                            } else {
                                Intent effects = new Intent(android.media.audiofx.AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                if (getActivity() != null && effects.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivityForResult(effects, 12345);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (item.getTitle().equals(getString(R.string.add_to_playlist))) {
                            // Reads the current song straight from storage; unlike the other items
                            // this path has no getActivity check.
                            SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                            // Local songs go through the playlist picker. Online songs go to the
                            // online playlist path.
                            if (!songInfoModel.getData().startsWith("http")) {
                                SongMenuOptions songMenuOptions = new SongMenuOptions(getContext());
                                ArrayList<SongInfoModel> songs = new ArrayList<>();
                                songs.add(songInfoModel);

                                songMenuOptions.addToPlaylistForNPS(songs, songMenuOptions.getPlaylistForNPS(), true);

                            } else {
                                ArrayList<SongInfoModel> onlineSongInfosArrayList = new ArrayList<>();
                                onlineSongInfosArrayList.add(songInfoModel);
                                SongMenuOptions options = new SongMenuOptions(getContext());
                                options.addToPlaylistForOnlineNPS(onlineSongInfosArrayList, storageUtil);
                            }
                        } else if (item.getTitle().equals(getString(R.string.go_to_artist))) {

                            // Looks the artist up through BaseActivity.getArtistDetails and, if
                            // found, opens ArtistSong with its id, name and counts; otherwise it
                            // opens NewSongsAll using the song's own artist id and name, with an
                            // artwork address built by appending the artist id.
                            String artist = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName();
                            ArtistsModel artistsModel = null;
                            if( getActivity()!=null ) {
                                artistsModel = ((BaseActivity) getActivity()).getArtistDetails(artist);
                            }

                            if( artistsModel != null ) {
                                Intent intent = new Intent(getContext(), ArtistSong.class);
                                intent.putExtra("artist_id", artistsModel.getArtistID());
                                intent.putExtra("artist_name", artistsModel.getArtistsName());
                                intent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                intent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                                startActivity(intent);
                            } else {
                                SongInfoModel model = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                Intent artistIntent = new Intent(getContext(), NewSongsAll.class);
                                artistIntent.putExtra("ArtistsID", model.getArtistID());
                                artistIntent.putExtra("ArtistsName", model.getArtistName());
                                artistIntent.putExtra("ArtistsArt", "https://y.gtimg.cn/music/photo_new/T001R500x500M000" + model.getArtistID() + ".jpg");
                                startActivity(artistIntent);
                            }
                        } else if (item.getTitle().equals(getString(R.string.go_to_album))) {
                            // An album lookup that gives null closes the menu without navigating;
                            // an IllegalArgumentException from the lookup shows a toast instead.
                            String album = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbum();
                            if( getActivity() != null) {
                                try {
                                    AlbumsModel albumsModel = ((BaseActivity) getActivity()).getAlbumDetails(album);
                                    if (albumsModel != null) {
                                        Intent intent = new Intent(getContext(), AlbumsSong.class);
                                        intent.putExtra("album_id", albumsModel.getAlbumId());
                                        intent.putExtra("total_songs", albumsModel.getTotalSongs());
                                        intent.putExtra("artist_name", albumsModel.getArtistname());
                                        intent.putExtra("album_name", albumsModel.getAlbumName());
                                        intent.putExtra("album_art", albumsModel.getAlbumArt());
                                        startActivity(intent);
                                    } else {
                                        return true;
                                    }
                                } catch (IllegalArgumentException e) {
                                    Toast.makeText(getContext(), getString(R.string.No_album_to_go_to), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // Returning true marks the click as handled for every item, including
                        // titles that match no branch.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        // Asks, by broadcast, for the panel to collapse; the fragment does not move the panel
        // itself.
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity())
                            .sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_SLIDE_DOWN"));
                }
            }
        });

        // The slide animation override must come right after startActivity to apply to that
        // transition.
        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), QueuePlaylist.class));
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        // Any progress change enables the seek bar, so the loop's first setProgress unlocks
        // dragging. Only changes made by the user are broadcast, with the position in whole
        // seconds under the Progress extra.
        circularSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circularSeekBar.setEnabled(true);
                if (fromUser) {
                    if (getActivity() != null && isAdded()) {
                        int seekBarProgress = circularSeekBar.getProgress();
                        Intent intent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SEEKBAR");
                        intent.putExtra("Progress", seekBarProgress);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return view;
    }


    /**
     * Removes the pending tick so the loop stops touching views and the player after the fragment
     * is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Cross-fades the two forms by panel offset, 0 being collapsed and 1 fully open. At 0.25, for
     * example, collapsed views get alpha 0.75 and expanded views 0.25. Overflow and queue become
     * clickable only at exactly 1, so half-open panels cannot open menus. The SongNameSlide null
     * check skips calls made before onCreateView.
     */
    public void onPanelSlideUp(float slideOffset) {
        if (SongNameSlide != null && isAdded() && getActivity() != null) {
            SongNameSlide.setAlpha(1 - slideOffset);
            ArtistNameSlide.setAlpha(1 - slideOffset);
            playSlideImage.setAlpha(1 - slideOffset);
            collapsed_slide_image.setAlpha(1 - slideOffset);
            song_progress_bar.setAlpha(1 - slideOffset);
            songBufferProgress.setAlpha(1 - slideOffset);

            // Once made visible these views stay VISIBLE; closing the panel only drives their
            // alpha back to 0.
            fullSongName.setVisibility(View.VISIBLE);
            fullSongName.setAlpha(slideOffset);
            fullArtistName.setVisibility(View.VISIBLE);
            fullArtistName.setAlpha(slideOffset);
            nowPlaying.setVisibility(View.VISIBLE);
            nowPlaying.setAlpha(slideOffset);
            downArrow.setVisibility(View.VISIBLE);
            downArrow.setAlpha(slideOffset);
            overflow_menu.setVisibility(View.VISIBLE);
            overflow_menu.setAlpha(slideOffset);
            circleImage.setAlpha(slideOffset);
            playQueueImage.setVisibility(View.VISIBLE);
            playQueueImage.setAlpha(slideOffset);

            if (slideOffset == 1) {
                overflow_menu.setClickable(true);
                playQueueImage.setClickable(true);
            } else {
                overflow_menu.setClickable(false);
                playQueueImage.setClickable(false);
            }
        }
    }


    /**
     * Reloads the queue and index from storage, refreshes text and artwork, and, when the service
     * is running, shows the pause icons if it is playing or the play icons if not. When the
     * service is not running the icons are left as they were. Any exception, such as an index
     * outside the queue, is swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (storageUtil.loadAudio() != null ){
                int pos = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();
                songInfoModel = songInfoModelArrayList.get(pos);
                setsongText(songInfoModel);

                if (isServiceRunning(MediaPlayerService.class)) {
                    // Reads playback state through the service's static serviceInstance field.
                    if (MediaPlayerService.serviceInstance.isPlaying()) {
                        // Avoids a second loop when one has already ticked.
                        if (!handlerIsRunning) {
                            startProgressLoop(MediaPlayerService.serviceInstance.mediaPlayer);
                        }

                        if (getActivity() != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_pause));
                        }
                    } else {
                        if (isAdded() && getActivity() != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_play_arrow));
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Flips the stored repeat flag with a toast and a matching tint; unlike shuffleStatusColor it
     * sends no broadcast.
     */
    public void repeatStatusColor() {
        if (storageUtil.getRepeatStatus()) {
            Toast.makeText(getContext(), "Repeat off", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(false);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        } else {
            Toast.makeText(getContext(), "Repeat on", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(true);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        }
    }

    /**
     * Disabled, the collapsed button ignores taps in its click handler until setPlaySlideImagetrue
     * runs.
     */
    public void setPlaySlideImagefalse() {
        if (playSlideImage != null && isAdded() && getActivity() != null) {
            playSlideImage.setEnabled(false);
        }
    }

    public void setPlaySlideImagetrue() {
        if (playSlideImage != null && isAdded() && getActivity() != null) {
            playSlideImage.setEnabled(true);
        }
    }

    /**
     * Sets the stored flag and tint only, with no toast or broadcast, unlike shuffleStatusColor.
     */
    public void setShuffleOff() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
    }

    public void setShuffleOn(){
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Loads the song's artwork as a Bitmap and handles both outcomes in the listener; each
     * callback returns true, so Glide does not deliver the result itself, and submit starts the
     * load with no view target. On failure the placeholder goes into all three image views. On
     * success the bitmap fills the two artwork views, a blurred copy cross-fades into the
     * background, and the button and seek bar are tinted from the image. Both paths set the text;
     * nothing happens when song or activity is null.
     */
    public void setsongText(SongInfoModel song) {
        if (song != null && activity != null) {
            Glide.with((Activity) activity).asBitmap().load(song.getAlbumIDArtwork())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            Glide.with(activity).load(R.drawable.placeholder).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                    circleImage.setImageDrawable(resource);
                                    collapsed_slide_image.setImageDrawable(resource);
                                    backgroundImage.setImageDrawable(resource);
                                }
                            });
                            SongNameSlide.setText(song.getSongName());
                            ArtistNameSlide.setText(song.getArtistName());
                            fullSongName.setText(song.getSongName());
                            // For online songs, those whose data starts with "http", the expanded
                            // artist line is left blank while the collapsed bar still shows the
                            // artist.
                            if (song.getData().startsWith("http")) {
                                fullArtistName.setText("");
                            } else {
                                fullArtistName.setText(song.getArtistName());
                            }
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            circleImage.setImageBitmap(resource);
                            collapsed_slide_image.setImageBitmap(resource);

                            Glide.with(activity).load(resource)
                                    .apply(requestOptions)
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(backgroundImage);

                            SongNameSlide.setText(song.getSongName());
                            ArtistNameSlide.setText(song.getArtistName());
                            fullSongName.setText(song.getSongName());
                            if (song.getData().startsWith("http")) {
                                fullArtistName.setText("");
                            } else {
                                fullArtistName.setText(song.getArtistName());
                            }

                            // Palette runs in the background and calls back later; the vibrant
                            // swatch tints the controls, with white as the fallback when the image
                            // has no vibrant colour.
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(@NonNull Palette palette) {
                                    Palette.Swatch swatch = palette.getVibrantSwatch();

                                    if (swatch == null) {
                                        PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                        // SRC_ATOP replaces the thumb's colour outright, while
                                        // MULTIPLY on the progress drawable only tints it.
                                        circularSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                    } else {
                                        PlayPauseImage.setColorFilter(swatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getProgressDrawable().setColorFilter(swatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getThumb().setColorFilter(swatch.getRgb(), PorterDuff.Mode.SRC_ATOP);
                                    }
                                }
                            });

                            return true;
                        }
                    }).submit();
        }
    }

    /**
     * Flips the stored shuffle flag, updates the tint and broadcasts the new state as the string
     * on or off under the ShuffleStatus extra. Turning shuffle on also turns repeat off, in
     * storage and in its tint; turning shuffle off leaves repeat off. Toasts and broadcasts use
     * the activity field, so an attached AppCompatActivity is needed.
     */
    public void shuffleStatusColor() {
        if (storageUtil.getShuffleStatus()) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            Intent broadIntent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SHUFFLE_ALL");
            broadIntent.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(broadIntent);
        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            storageUtil.setRepeatStatus(false);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            Intent broadIntent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SHUFFLE_ALL");
            broadIntent.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(broadIntent);
        }
    }
}
