/*
 * Drives a now-playing panel that holds both a collapsed mini-player bar and a full-screen player
 * in one layout, and cross-fades between them in onPanelSlideUp as the panel slides. The song
 * queue and current index are read from StorageUtil, which also stores the shuffle, repeat and
 * equalizer settings. Control taps either start playback through BaseActivity.playAudio when
 * MediaPlayerService is not running, or send local broadcast actions such as play/pause, next,
 * previous, seek, shuffle and slide down. While the service plays, startProgressLoop reposts a
 * runnable every second on mHandler to copy the MediaPlayer position into both progress bars and
 * the timer. setsongText loads artwork with Glide and tints the controls from a Palette swatch,
 * while public methods like ButtonPlay and ButtonPause let outside code set button state once the
 * fragment is attached.
 */
package com.pelnotra.musicana.views.fragments;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.flaviofaria.kenburnsview.KenBurnsView;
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

public class NowPlayingScreen3 extends Fragment {

    /**
     * Created in onCreateView from the attached activity; every queue, index and setting read in
     * this class goes through it, so those paths need onCreateView to have run first.
     */
    private StorageUtil storageUtil;
    /**
     * The self-reposting progress ticker; kept in a field so a later startProgressLoop call and
     * onDestroy can remove exactly the callback that is queued.
     */
    private Runnable runnable;
    /**
     * Set in onAttach only when the context is an AppCompatActivity, otherwise left null; the
     * click handlers also cast it to BaseActivity, so the host is expected to be one.
     */
    private AppCompatActivity activity;

    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private Boolean isPlaying = false;
    /**
     * Replaced in onResume by the queue loaded from StorageUtil; the current song is taken from it
     * at the stored index.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();

    private SongInfoModel songInfoModel;
    private ImageView playQueueImage, overflow_menu,
            shuffleSong, repeatSong, nextSong,
            previousImage;
    public ImageView playSlideImage;
    /**
     * Progress and max are in whole seconds, set by the ticker; user drags on it are sent back as
     * seconds in the seek broadcast.
     */
    private SeekBar circularSeekBar;
    /**
     * Song duration in milliseconds, read once per startProgressLoop call and divided by 1000 on
     * each tick to set the bar maxima.
     */
    private long currentSongLength;
    /**
     * Turns true on the first tick of the progress loop; onResume reads it to decide whether a new
     * loop must be started.
     */
    private boolean handlerIsRunning = false;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment; the ticker's view updates run there.
     */
    private Handler mHandler = new Handler();

    public FloatingActionButton PlayPauseImage;
    /**
     * Buffering spinners for the mini bar and the full player; ButtonPlay and ButtonPause hide
     * both once the playback state is known.
     */
    public ProgressBar songBufferProgress, songBufferProgressBig;

    private CircleImageView collapsed_slide_image;
    private TextView fullSongName, fullArtistName, durationTimer;
    private TextView SongNameSlide, ArtistNameSlide;
    public ImageView downArrow;
    private TextView nowPlaying;
    private KenBurnsView backgroundImage;
    private ProgressBar song_progress_bar;
    /**
     * Created in onCreateView and shared by every per-second progress animation, so the small bar
     * slows down as it reaches each new position.
     */
    private TimeInterpolator decelerateInterpolator;

    /**
     * Looks through the services ActivityManager reports and matches on the fully qualified class
     * name; returns false when the fragment is detached, no ActivityManager is available, or no
     * entry matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        if (isAdded() && activity != null) {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns a new fragment with no arguments bundle; all state is read later from StorageUtil.
     */
    public static NowPlayingScreen3 newInstance() {
        return new NowPlayingScreen3();
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay
     * public and empty.
     */
    public NowPlayingScreen3() {
    }

    /**
     * Shows the pause icons, meaning playback is running, and closes the request cycle begun by a
     * play/pause tap: it hides both spinners and makes both buttons clickable again after the
     * click handlers disabled them.
     */
    public void ButtonPause() {
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_pause));
        }
    }

    /**
     * Mirror of ButtonPause for the stopped state: hides both spinners, restores clickability on
     * both buttons and shows the play icons.
     */
    public void ButtonPlay() {
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_play_arrow));
        }
    }

    /**
     * Builds a runnable that, on each run, sets both bar maxima to the duration in seconds, sets
     * the circular bar to the current second, animates the small bar to it, shows the elapsed time
     * and reposts itself one second later. Example: a 215000 ms song gives maxima of 215, and a
     * position of 61500 ms gives progress 61.
     */
    public void startProgressLoop(final MediaPlayer mediaPlayer) {
        if (activity != null && isAdded()) {
            // Read once here, so a new song needs a new call before the maxima match its length.
            currentSongLength = mediaPlayer.getDuration();
            // The loop of an earlier call stops, so one loop runs and onDestroy removes it.
            mHandler.removeCallbacks(runnable);
            runnable = new Runnable() {
                @Override
                public void run() {
                    circularSeekBar.setMax((int) currentSongLength / 1000);
                    song_progress_bar.setMax((int) (currentSongLength / 1000));
                    // Integer division drops the partial second, so 61999 ms and 61000 ms both
                    // show as 61.
                    final int currentPos = mediaPlayer.getCurrentPosition() / 1000;
                    circularSeekBar.setProgress(currentPos);
                    // Animates from the bar's current value to the new second instead of jumping;
                    // the 1000 ms duration matches the repost delay, so each glide ends about when
                    // the next tick starts.
                    ObjectAnimator animation = ObjectAnimator.ofInt(song_progress_bar, "progress", currentPos);
                    animation.setDuration(1000);
                    animation.setInterpolator(decelerateInterpolator);
                    animation.start();
                    // The timer gets the raw millisecond position, and Utility.convertDuration
                    // turns it into display text.
                    durationTimer.setText(Utility.convertDuration(mediaPlayer.getCurrentPosition()));
                    // Reposting from inside run is what keeps the loop alive; only removeCallbacks
                    // on this same runnable stops it.
                    mHandler.postDelayed(this, 1000);
                    handlerIsRunning = true;
                }
            };
        }
        if (activity != null && isAdded()) {
            // Runs the first tick at once on the UI thread instead of waiting one second for the
            // first repost.
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context type leaves activity null, and most handlers below then do nothing.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.now_playing_screen_3, container, false);

        // Safe to build here because onAttach, which sets activity, always runs before
        // onCreateView.
        storageUtil = new StorageUtil(activity);
        playQueueImage = view.findViewById(R.id.playQueue);
        // Controls that only belong to the full-screen player start hidden, fully transparent and
        // unclickable; onPanelSlideUp reveals them and makes them clickable only when the panel is
        // fully open.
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
        // INVISIBLE keeps the layout space for the label, unlike the GONE used for the arrow and
        // the top icons.
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0f);
        backgroundImage = view.findViewById(R.id.background_image);
        shuffleSong = view.findViewById(R.id.shuffleSong);
        repeatSong = view.findViewById(R.id.repeatSong);
        nextSong = view.findViewById(R.id.nextImage);
        previousImage = view.findViewById(R.id.previousImage);
        durationTimer = view.findViewById(R.id.durationTimer);
        circularSeekBar = view.findViewById(R.id.circularSeekBar);
        // Stays disabled until the first progress change, which the ticker's setProgress triggers,
        // so the user cannot seek before any position is known.
        circularSeekBar.setEnabled(false);

        fullSongName = view.findViewById(R.id.fullSongName);
        // A TextView must be selected for a marquee ellipsize, if the layout sets one, to scroll
        // long titles.
        fullSongName.setSelected(true);
        fullArtistName = view.findViewById(R.id.fullArtistName);
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);

        playSlideImage = view.findViewById(R.id.songButton);
        PlayPauseImage = view.findViewById(R.id.playpauseImage);
        // Draws the floating button above siblings that overlap it in the same parent.
        PlayPauseImage.bringToFront();
        SongNameSlide = view.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = view.findViewById(R.id.ArtistNameSlide);
        collapsed_slide_image = view.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = view.findViewById(R.id.song_progress_bar);
        songBufferProgress = view.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = view.findViewById(R.id.songBufferProgressBig);

        //shuffle repeat logic
        if (storageUtil.getShuffleStatus()) {
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        }
        if (storageUtil.getRepeatStatus()) {
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        }

        decelerateInterpolator = new DecelerateInterpolator();

        //slide panel button
        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity baseActivity = (BaseActivity) activity;
                if (baseActivity != null) {
                    if (!isServiceRunning(MediaPlayerService.class)) {
                        // The enabled flag, set through setPlaySlideImagefalse and
                        // setPlaySlideImagetrue, gates the action separately from the clickable
                        // flag that this handler turns off.
                        if (playSlideImage.isEnabled()) {
                            // The stored index must lie inside the stored list, or get throws
                            // before playback starts.
                            baseActivity.playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(),
                                    storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                            playSlideImage.setClickable(false);
                        }
                    } else {
                        if (playSlideImage.isEnabled()) {
                            Intent intent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            playSlideImage.setClickable(false);
                        }
                    }
                }
            }
        });

        //play button
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity baseActivity = (BaseActivity) activity;
                if (baseActivity != null && isAdded()) {
                    if (!isServiceRunning(MediaPlayerService.class)) {
                        if (PlayPauseImage.isEnabled()) {
                            baseActivity.playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(),
                                    storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                            PlayPauseImage.setClickable(false);
                        }
                    } else {
                        if (PlayPauseImage.isEnabled()) {
                            Intent intent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            PlayPauseImage.setClickable(false);
                        }
                    }
                }
            }
        });

        //next
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextSongIntent = new Intent("com.pelnotra.musicana.ACTION_PLAY_NEXT");
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(nextSongIntent);
                }
            }
        });

        //previous
        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent previousIntent = new Intent("com.pelnotra.musicana.ACTION_PLAY_PREVIOUS");
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(previousIntent);
                }
            }
        });

        //shuffle
        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleStatusColor();
            }
        });

        //repeat
        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatStatusColor();
            }
        });

        //down arrow
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    Intent downArrowIntent = new Intent("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(downArrowIntent);
                }
            }
        });

        //play queue items
        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, QueuePlaylist.class);
                startActivity(intent);
                if (activity != null) {
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        // Each menu item is matched by comparing its title with a string resource, so the menu
        // titles and these strings must stay equal or the item does nothing; each branch reads the
        // current song as the stored list at the stored index.
        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu popup = new PopupMenu(activity, overflow_menu);
                popup.getMenuInflater().inflate(R.menu.overflow_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getTitle().equals(getString(R.string.lyrics))) {
                            Intent intent = new Intent(activity, SongLyricsActivity.class);
                            Bundle bundle = new Bundle();
                            BaseActivity baseActivity = (BaseActivity) activity;
                            if (baseActivity != null) {
                                // The current song goes to the lyrics screen as a Serializable
                                // inside a bundle stored under the SongDetails extra.
                                bundle.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                intent.putExtra("SongDetails", bundle);
                                baseActivity.startActivity(intent);
                            }

                        } else if (menuItem.getTitle().equals(getString(R.string.share))) {
                            if (activity != null && isAdded()) {
                                Uri fileUri = Uri.parse("");
                                //check for online songs
                                try {
                                    // Data starting with http marks an online stream, which cannot
                                    // be shared; local files are shared through a content URI
                                    // instead of their file path.
                                    if (!storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData().startsWith("http")) {
                                        File file = new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData());
                                        if (activity != null) {
                                            // The authority string must match the FileProvider
                                            // declared in the manifest, otherwise getUriForFile
                                            // throws and the share does not happen.
                                            fileUri = FileProvider.getUriForFile(activity,
                                                    "com.pelnotra.musicana.provider",
                                                    file);
                                        }
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                        shareIntent.setDataAndType(fileUri, "audio/*");
                                        // Lets the receiving app read the content URI without
                                        // holding storage permission itself.
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if (activity != null) {
                                            activity.startActivity(Intent.createChooser(shareIntent, "Share audio File"));
                                        }
                                    } else {
                                        Toast.makeText(activity, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {

                                }

                            }
                        } else if (menuItem.getTitle().equals(getString(R.string.Equalizer_heading))) {
                            // Choice 1 opens the in-app equalizer; any other value opens the
                            // system audio effect panel if some app handles that intent, otherwise
                            // a toast says there is none.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                startActivity(new Intent(activity, MusicanaEqualizer.class));
                            } else {
                                Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                if (activity != null && effects.resolveActivity(activity.getPackageManager()) != null) {
                                    startActivityForResult(effects, 12345);
                                } else {
                                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (menuItem.getTitle().equals(getString(R.string.add_to_playlist))) {
                            // Local and online songs go to different playlist paths: local ones
                            // through addToPlaylistForNPS with the playlist from
                            // getPlaylistForNPS, online ones through addToPlaylistForOnlineNPS
                            // together with storageUtil.
                            SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                            if (!songInfoModel.getData().startsWith("http")) {
                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                ArrayList<SongInfoModel> songInfoModels = new ArrayList<>();
                                songInfoModels.add(songInfoModel);
                                songMenuOptions.addToPlaylistForNPS(songInfoModels, songMenuOptions.getPlaylistForNPS(), true);
                            } else {
                                ArrayList<SongInfoModel> songInfoModels = new ArrayList<>();
                                songInfoModels.add(songInfoModel);
                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                songMenuOptions.addToPlaylistForOnlineNPS(songInfoModels, storageUtil);
                            }
                        } else if (menuItem.getTitle().equals(getString(R.string.go_to_artist))) {
                            // The artist is first looked up by name among the host's artists; a
                            // match opens ArtistSong with its stored details, and no match falls
                            // back to NewSongsAll built from the song's own artist fields.
                            String artistname = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName();
                            ArtistsModel artistsModel = null;
                            BaseActivity baseActivity = (BaseActivity) activity;
                            if (baseActivity != null) {
                                artistsModel = baseActivity.getArtistDetails(artistname);
                            }
                            //open normally
                            if (artistsModel != null) {
                                Intent intent = new Intent(activity, ArtistSong.class);
                                intent.putExtra("artist_id", artistsModel.getArtistID());
                                intent.putExtra("artist_name", artistsModel.getArtistsName());
                                intent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                intent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                                startActivity(intent);
                            }
                            //open online
                            else {
                                SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                Intent intent = new Intent(activity, NewSongsAll.class);
                                intent.putExtra("ArtistsID", songInfoModel.getArtistID());
                                intent.putExtra("ArtistsName", songInfoModel.getArtistName());
                                // The artwork link is formed by putting the song's artist ID
                                // between a fixed prefix and a .jpg suffix.
                                intent.putExtra("ArtistsArt", "https://y.gtimg.cn/music/photo_new/T001R500x500M000" + songInfoModel.getArtistID() + ".jpg");
                                startActivity(intent);
                            }
                        } else if (menuItem.getTitle().equals(getString(R.string.go_to_album))) {
                            String album_name = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbum();
                            BaseActivity baseActivity = (BaseActivity) activity;
                            if (baseActivity != null) {
                                try {
                                    // An IllegalArgumentException here shows a no-album toast,
                                    // while a null result quietly does nothing.
                                    AlbumsModel albumsModel = baseActivity.getAlbumDetails(album_name);
                                    if (albumsModel != null) {
                                        Intent intent = new Intent(activity, AlbumsSong.class);
                                        intent.putExtra("album_id", albumsModel.getAlbumId());
                                        intent.putExtra("total_songs", albumsModel.getTotalSongs());
                                        intent.putExtra("artist_name", albumsModel.getArtistname());
                                        intent.putExtra("album_name", albumsModel.getAlbumName());
                                        intent.putExtra("album_art", albumsModel.getAlbumArt());
                                        startActivity(intent);
                                    }
                                } catch (IllegalArgumentException ex) {
                                    Toast.makeText(activity, getString(R.string.No_album_to_go_to), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // Every item, matched or not, is reported as handled, so the click is
                        // never passed on.
                        return true;
                    }
                });
                popup.show();
            }
        });

        //thumb seekbar
        circularSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Whatever causes the first change, including the ticker, enables the bar, which
                // turns on user seeking from then on.
                circularSeekBar.setEnabled(true);
                if (fromUser) {
                    int progressSeekBar = circularSeekBar.getProgress();
                    Intent seekbarProgress = new Intent("com.pelnotra.musicana.ACTION_PLAY_SEEKBAR");
                    seekbarProgress.putExtra("Progress", progressSeekBar);
                    if (activity != null) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(seekbarProgress);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting ticker so it no longer touches this fragment's views after
        // destruction.
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Here slideOffset is how far the panel has slid, from 0 when collapsed to 1 when expanded.
     * Collapsed-bar views fade to 1 - slideOffset and full-screen views fade to slideOffset. At
     * slideOffset = 0.25 the mini player shows at 0.75 and the full controls at 0.25.
     */
    public void onPanelSlideUp(float slideOffset) {
        // Called on every slide step from outside code, so it does nothing until the fragment is
        // attached and its views exist.
        if (isAdded() && activity != null) {
            this.SongNameSlide.setAlpha(1f - slideOffset);
            this.ArtistNameSlide.setAlpha(1f - slideOffset);
            this.playSlideImage.setAlpha(1f - slideOffset);
            this.collapsed_slide_image.setAlpha(1f - slideOffset);
            this.song_progress_bar.setAlpha(1f - slideOffset);
            this.songBufferProgress.setAlpha(1f - slideOffset);

            // Full-screen views are made VISIBLE on any slide call, even at offset 0, and from
            // then on only their alpha hides them.
            this.fullSongName.setVisibility(View.VISIBLE);
            this.fullSongName.setAlpha(slideOffset);
            this.fullArtistName.setVisibility(View.VISIBLE);
            this.fullArtistName.setAlpha(slideOffset);
            this.nowPlaying.setVisibility(View.VISIBLE);
            this.nowPlaying.setAlpha(slideOffset);
            this.downArrow.setVisibility(View.VISIBLE);
            this.downArrow.setAlpha(slideOffset);
            this.overflow_menu.setVisibility(View.VISIBLE);
            this.overflow_menu.setAlpha(slideOffset);
            this.overflow_menu.setVisibility(View.VISIBLE);
            this.overflow_menu.setAlpha(slideOffset);
            this.playQueueImage.setVisibility(View.VISIBLE);
            this.playQueueImage.setAlpha(slideOffset);
            // Only an exact 1f makes the menu and queue icons clickable, so at 0.99 taps on the
            // nearly opaque icons are still ignored.
            if (slideOffset == 1f) {
                this.overflow_menu.setClickable(true);
                this.playQueueImage.setClickable(true);
            } else {
                this.overflow_menu.setClickable(false);
                this.playQueueImage.setClickable(false);
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads the stored queue and index, shows that song, and when the service is running
        // syncs the icons with its playing state, starting the ticker if it plays. Any exception,
        // such as an index outside the list, ends the refresh without changing anything more.
        super.onResume();
        try {
            // With no saved queue there is nothing to show, so the views keep their current
            // content.
            if (storageUtil.loadAudio() != null) {
                int index = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();
                songInfoModel = songInfoModelArrayList.get(index);
                setsongText(songInfoModel);
                if (isServiceRunning(MediaPlayerService.class)) {
                    // The service's static instance is read only after isServiceRunning has found
                    // the service.
                    if (!MediaPlayerService.serviceInstance.isPlaying()) {
                        if (isAdded() && activity != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_play_arrow));
                        }
                    } else {
                        // Only start the ticker if none is running. Each call replaces the
                        // self-repeating runnable held in the field, which onDestroy removes.
                        if (!handlerIsRunning) {
                            startProgressLoop(MediaPlayerService.serviceInstance.mediaPlayer);
                        }
                        if (activity != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_pause));
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Flips the stored repeat flag and updates the toast and tint to match; nothing is broadcast,
     * so any other code reads the new value from storage.
     */
    public void repeatStatusColor() {
        if (storageUtil.getRepeatStatus()) {
            Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(false);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        } else {
            Toast.makeText(activity, "Repeat on", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(true);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Sets the enabled flag that the mini-bar click handler checks; while false, taps on that
     * button do nothing.
     */
    public void setPlaySlideImagefalse() {
        if (isAdded() && activity != null) {
            playSlideImage.setEnabled(false);
        }
    }

    /**
     * Sets the flag back so taps on the mini-bar button reach its click handler again.
     */
    public void setPlaySlideImagetrue() {
        if (isAdded() && activity != null) {
            playSlideImage.setEnabled(true);
        }
    }

    /**
     * Stores shuffle off and dims the icon with no toast and no broadcast, unlike
     * shuffleStatusColor.
     */
    public void setShuffleOff() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Stores shuffle on and whitens the icon with no toast, no broadcast, and no change to repeat.
     */
    public void setShuffleOn() {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Requests the album artwork as a Bitmap with submit, which has no view target, so all view
     * work happens in the listener. On failure both images get the placeholder and the controls go
     * white; on success the bitmap fills the round thumbnail, is loaded again into the background,
     * and a Palette swatch sets the tint. Both paths set the same text.
     */
    public void setsongText(final SongInfoModel songInfo) {
        if (activity != null && isAdded()) {
            Glide.with(activity)
                    .asBitmap()
                    .load(songInfo.getAlbumIDArtwork())
                    .transition(BitmapTransitionOptions.withCrossFade(1000))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (isAdded() && activity != null) {
                                Glide.with(activity)
                                        .load(R.drawable.placeholder)
                                        .into(new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                backgroundImage.setImageDrawable(resource);
                                                collapsed_slide_image.setImageDrawable(resource);
                                            }
                                        });
                                PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                circularSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                circularSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            }
                            SongNameSlide.setText(songInfo.getSongName());
                            ArtistNameSlide.setText(songInfo.getArtistName());
                            fullSongName.setText(songInfo.getSongName());
                            // Online songs get an empty artist line in the full player, while the
                            // mini bar still shows the artist name.
                            if (!songInfo.getData().startsWith("http")) {
                                fullArtistName.setText(songInfo.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }
                            // Returning false lets Glide go on and pass the result to the future
                            // created by submit.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            collapsed_slide_image.setImageBitmap(resource);
                            // The decoded bitmap is loaded a second time so the background gets
                            // its own 500 ms cross-fade, separate from the thumbnail.
                            Glide.with(activity)
                                    .load(resource)
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(backgroundImage);
                            Palette.from(resource)
                                    .generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(@NonNull Palette palette) {
                                            Palette.Swatch vibrant = palette.getVibrantSwatch();
                                            // With no vibrant swatch in the artwork the controls
                                            // fall back to white, the same as when loading fails.
                                            if (vibrant == null) {
                                                PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                                circularSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                                circularSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                            } else {
                                                PlayPauseImage.setColorFilter(vibrant.getRgb(), PorterDuff.Mode.MULTIPLY);
                                                circularSeekBar.getProgressDrawable().setColorFilter(vibrant.getRgb(), PorterDuff.Mode.MULTIPLY);
                                                circularSeekBar.getThumb().setColorFilter(vibrant.getRgb(), PorterDuff.Mode.SRC_ATOP);
                                            }
                                        }
                                    });
                            SongNameSlide.setText(songInfo.getSongName());
                            ArtistNameSlide.setText(songInfo.getArtistName());
                            fullSongName.setText(songInfo.getSongName());
                            if (!songInfo.getData().startsWith("http")) {
                                fullArtistName.setText(songInfo.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }
                            return false;
                        }
                    })
                    .submit();
        }
    }

    //Toasts and shared prefs for shuffle
    public void shuffleStatusColor() {
        if (storageUtil.getShuffleStatus()) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            Intent intent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SHUFFLE_ALL");
            intent.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            storageUtil.setRepeatStatus(false);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            Intent intent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SHUFFLE_ALL");
            intent.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
}
