/*
 * Shows the now-playing panel that a sliding panel opens and closes. The collapsed strip has the
 * title, artist, small art, a thin progress bar and a play button. The expanded view has blurred
 * background art, circular art, a circular seek bar, transport controls and an overflow menu. The
 * current queue and index come from StorageUtil. The player is driven mostly by local broadcasts
 * (play/pause, next, previous, seek, shuffle, slide down), while onResume reads
 * MediaPlayerService.serviceInstance directly. The host pushes state in through the public
 * methods, and a Handler runnable polls the MediaPlayer once a second to move both progress bars.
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.AlbumsModel;
import com.pelnotra.musicana.models.ArtistsModel;
import com.pelnotra.musicana.models.PlaylistsModel;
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
 * Many public entry points check activity != null and isAdded(), so a call that arrives while the
 * fragment is detached does nothing instead of touching views that are not there.
 */
public class NowPlayingScreen2 extends Fragment {
    private ImageView shuffleSong, repeatSong, nextSong, previousImage, backgroundImage, playQueueImage, overflow_menu, downArrow;
    private ImageView circleImage;
    private TextView SongNameSlide, ArtistNameSlide, fullSongName, fullArtistName, durationTimer, maxDuration, nowPlaying;
    /**
     * Builds a folder path named Musicana under the external storage root at construction time.
     */
    private String musicanaRoot = Environment.getExternalStorageDirectory()
            + File.separator + "Musicana";
    private SeekBar circularSeekBar;
    private ProgressBar song_progress_bar;
    public FloatingActionButton PlayPauseImage;
    public ImageView playSlideImage;
    public ProgressBar songBufferProgress, songBufferProgressBig;
    private Boolean isPlaying = false;
    private SongInfoModel songInfoModel;
    /**
     * Holds the saved queue, reloaded from StorageUtil on each onResume; songInfoModel is the
     * entry at the saved index.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    /**
     * Set in onAttach only when the host is an AppCompatActivity, and stays null otherwise, which
     * is why click handlers and setters guard on it.
     */
    private AppCompatActivity activity;
    /**
     * Becomes true on the first tick of the progress loop; onResume reads it so that it does not
     * start a second loop when one has already run.
     */
    private boolean handlerIsRunning = false;
    private StorageUtil storageUtil;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment, and the progress runnable is posted there.
     */
    private Handler mHandler = new Handler();
    private CircleImageView collapsed_slide_image;
    private TimeInterpolator decelerateInterpolator;
    private ObjectAnimator animation;
    /**
     * Kept in a field so that startProgressLoop and onDestroy can cancel the pending tick with
     * removeCallbacks.
     */
    private Runnable runnable;
    /**
     * Song duration in milliseconds as returned by MediaPlayer.getDuration, read once per
     * startProgressLoop call.
     */
    private long currentSongLength;
    /**
     * Blur transformation with a radius argument of 70, built once in onCreateView and applied
     * only to the background image in setsongText.
     */
    private RequestOptions requestOptions;

    public NowPlayingScreen2() {
        //Required empty constructor
    }

    /**
     * Answers by scanning ActivityManager.getRunningServices for an entry whose class name equals
     * the given class. It returns false when the fragment is detached or the manager is null, and
     * the click handlers then fall back to starting playback themselves.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        if (activity != null && isAdded()) {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)
                        ) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Factory that takes no arguments, so no bundle is attached.
     */
    public static NowPlayingScreen2 newInstance() {
        return new NowPlayingScreen2();
    }

    /**
     * Shows the pause icons, meaning playback is running. It also hides both buffering spinners
     * and makes both play buttons clickable again, undoing the setClickable(false) that the click
     * handlers apply while waiting for the service.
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
     * Counterpart of ButtonPause that shows the play icons, with the same spinner hiding and the
     * same restored clickability.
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
     * Seconds are the unit on both bars. For example, a duration of 215000 ms gives a max of 215,
     * and a position of 90500 ms gives progress 90. The one-second animation length matches the
     * tick period, so the thin bar glides from one second to the next instead of jumping.
     */
    public void startProgressLoop(final MediaPlayer mediaPlayer) {
        if (activity != null && isAdded()) {
            currentSongLength = mediaPlayer.getDuration();
            maxDuration.setText(Utility.convertDuration(currentSongLength));
            // The loop of an earlier call stops, so one loop runs and onDestroy removes it.
            mHandler.removeCallbacks(runnable);
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Setting progress here fires onProgressChanged with fromUser false, which is
                    // what first enables the seek bar that onCreateView disabled.
                    circularSeekBar.setMax((int) currentSongLength / 1000);
                    int mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000;
                    circularSeekBar.setProgress(mCurrentPosition);

                    song_progress_bar.setMax((int) (currentSongLength / 1000));

                    // With a single value, ofInt animates from the bar's current progress to
                    // mCurrentPosition, and the animator is replaced on every tick.
                    animation = ObjectAnimator.ofInt(song_progress_bar, "progress", mCurrentPosition);
                    animation.setDuration(1000);
                    animation.setInterpolator(decelerateInterpolator);
                    animation.start();
                    durationTimer.setText(Utility.convertDuration(mediaPlayer.getCurrentPosition()));
                    // Reposting itself keeps the loop alive until removeCallbacks is called with
                    // this runnable.
                    mHandler.postDelayed(this, 1000);//Looping the thread after 1 second
                    handlerIsRunning = true;
                }
            };
        }

        // runOnUiThread runs the first tick at once when called on the UI thread and posts it
        // otherwise, and later ticks come from mHandler.
        if (activity != null && isAdded()) {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Other Context types leave activity null, and the fragment then skips most work.
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.now_playing_screen_2, container, false);

        //Defining storageUtils
        storageUtil = new StorageUtil(activity);

        // Controls that belong only to the expanded view start hidden and fully transparent, and
        // onPanelSlideUp fades them in as the panel opens.
        playQueueImage = view.findViewById(R.id.playQueue);
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0);
        playQueueImage.setClickable(false);

        overflow_menu = view.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0);

        nowPlaying = view.findViewById(R.id.nowPlaying);
        downArrow = view.findViewById(R.id.downArrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0);

        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0);

        backgroundImage = view.findViewById(R.id.background_image);
        shuffleSong = view.findViewById(R.id.shuffleSong);
        repeatSong = view.findViewById(R.id.repeatSong);
        nextSong = view.findViewById(R.id.nextImage);
        previousImage = view.findViewById(R.id.previousImage);
        durationTimer = view.findViewById(R.id.durationTimer);
        maxDuration = view.findViewById(R.id.maxDuration);
        circleImage = view.findViewById(R.id.circularImage);
        circularSeekBar = view.findViewById(R.id.circularSeekBar);
        // It stays disabled until the first programmatic progress change, since onProgressChanged
        // enables it.
        circularSeekBar.setEnabled(false);

        //Marquee effect
        fullSongName = view.findViewById(R.id.fullSongName);
        // A TextView scrolls its marquee only while selected, so this is needed for long titles to
        // move.
        fullSongName.setSelected(true);

        fullArtistName = view.findViewById(R.id.fullArtistName);

        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);

        playSlideImage = view.findViewById(R.id.songButton);
        PlayPauseImage = view.findViewById(R.id.playpauseImage);
        PlayPauseImage.bringToFront();
        SongNameSlide = view.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = view.findViewById(R.id.ArtistNameSlide);
        collapsed_slide_image = view.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = view.findViewById(R.id.song_progress_bar);
        songBufferProgress = view.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = view.findViewById(R.id.songBufferProgressBig);

        // White marks a mode as on and dimWhite as off. The same convention holds in every toggle
        // method below.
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

        requestOptions = new RequestOptions()
                .transform(new BlurTransformation(70));


        decelerateInterpolator = new DecelerateInterpolator();
        // Clicks are dropped while the button is disabled through setPlaySlideImagefalse.
        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click takes one of two paths.
                // If the service is running it only sends a toggle broadcast. Otherwise it starts
                // playback from the saved queue and index through BaseActivity.playAudio.
                if (NowPlayingScreen2.this.activity != null) {
                    if (isServiceRunning(MediaPlayerService.class)) {
                        if (playSlideImage.isEnabled()) {
                            Intent i = new Intent("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                            // Clickability is turned off to absorb repeat taps until ButtonPlay or
                            // ButtonPause turns it back on.
                            playSlideImage.setClickable(false);
                        }

                    } else {
                        if (playSlideImage.isEnabled()) {
                            ((BaseActivity) NowPlayingScreen2.this.activity).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                            playSlideImage.setClickable(false);
                        }
                    }
                }
            }
        });

        // Does the same as the collapsed play button, for the floating button in the expanded
        // view, and disables clicks on itself while waiting.
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NowPlayingScreen2.this.activity != null) {
                    if (isServiceRunning(MediaPlayerService.class)) {
                        if (PlayPauseImage.isEnabled()) {
                            Intent i = new Intent("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                            PlayPauseImage.setClickable(false);
                        }

                    } else {
                        if (PlayPauseImage.isEnabled()) {
                            ((BaseActivity) NowPlayingScreen2.this.activity).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                            PlayPauseImage.setClickable(false);
                        }
                    }
                }
            }
        });

        // Only broadcasts, and the receiver decides which song comes next.
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent("com.pelnotra.musicana.ACTION_PLAY_NEXT");
                if (NowPlayingScreen2.this.activity != null)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
            }
        });

        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent("com.pelnotra.musicana.ACTION_PLAY_PREVIOUS");
                if (NowPlayingScreen2.this.activity != null)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
            }
        });

        // Toggles shuffle through shuffleStatusColor, which also persists the state and notifies
        // by broadcast.
        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleStatusColor();
            }
        });

        // Toggles repeat through repeatStatusColor, which persists the state but sends no
        // broadcast.
        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatStatusColor();
            }
        });

        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the queue screen, then sets a slide-in transition for it.
                startActivity(new Intent(activity, QueuePlaylist.class));
                if (NowPlayingScreen2.this.activity != null)
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the overflow icon and built fresh on every click.
                PopupMenu popup = new PopupMenu(activity, overflow_menu);
                popup.getMenuInflater().inflate(R.menu.overflow_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Items are routed by comparing their titles with string resources, so a
                        // title string that matches none of them falls through to return true and
                        // does nothing.
                        if (item.getTitle().equals(getString(R.string.lyrics))) {
                            Intent intent = new Intent(activity, SongLyricsActivity.class);
                            Bundle extras = new Bundle();
                            if (NowPlayingScreen2.this.activity != null) {
                                // The current song goes under "SongInfoModelObj" inside a bundle
                                // that is put under "SongDetails".
                                extras.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                intent.putExtra("SongDetails", extras);

                                activity.startActivity(intent);
                            }

                        } else if (item.getTitle().equals(getString(R.string.share))) {
                            if (activity != null && isAdded())
                                try {
                                    // Only local files are shared. Data starting with "http" marks
                                    // a streamed song. Any exception, such as FileProvider
                                    // rejecting a path outside its configured roots, is dropped
                                    // without a message.
                                    if (!storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData().startsWith("http")) {
                                        Uri uri = Uri.parse("");
                                        File file = new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData());

                                        // The authority string must match a FileProvider declared
                                        // for the app, or getUriForFile throws and the catch below
                                        // drops the share.
                                        if (activity != null)
                                            uri = FileProvider.getUriForFile(
                                                    activity,
                                                    "com.pelnotra.musicana.provider",
                                                    file);
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        intent.setDataAndType(uri, "audio/*");
                                        // Grants the chosen receiving app read access to the
                                        // content URI for this share.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if (activity != null)
                                            activity.startActivity(Intent.createChooser(intent, "Share audio File"));
                                    } else {
                                        Toast.makeText(activity, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception ignored) {

                                }

                        } else if (item.getTitle().equals(getString(R.string.Equalizer_heading))) {
                            // A stored choice of 1 opens the in-app equalizer. Any other value
                            // asks the system for an audio effect panel, and resolveActivity
                            // guards against there being none so that a toast shows instead of a
                            // crash.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                startActivity(new Intent(activity, MusicanaEqualizer.class));
                            } else {
                                Intent eqIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                if (activity != null && eqIntent.resolveActivity(activity.getPackageManager()) != null) {
                                    startActivityForResult(eqIntent, 12345);
                                } else {
                                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else if (item.getTitle().equals(getString(R.string.add_to_playlist))) {
                            // Reads the current song from the saved queue and index, and the
                            // branch below depends on whether its data is a URL.
                            SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());

                            // Local songs go through the NPS playlist picker. Streamed songs are
                            // added through the online path.
                            if (!songInfoModel.getData().startsWith("http")) {
                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                ArrayList<SongInfoModel> songList = new ArrayList<>();
                                ArrayList<PlaylistsModel> playlists = songMenuOptions.getPlaylistForNPS();
                                songList.add(songInfoModel);

                                // Passes a one-song list together with the playlists that
                                // getPlaylistForNPS returns.
                                songMenuOptions.addToPlaylistForNPS(songList, playlists, true);
                            } else {
                                ArrayList<SongInfoModel> songList = new ArrayList<>();
                                songList.add(songInfoModel);
                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                songMenuOptions.addToPlaylistForOnlineNPS(songList, storageUtil);

                            }

                        } else if (item.getTitle().equals(getString(R.string.go_to_artist))) {
                            // Looks up the local artist by name through the host BaseActivity;
                            // when that lookup gives null, an artist screen is opened from the
                            // song's own artist ID instead.
                            String artistName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName();
                            ArtistsModel artistsModel = null;


                            if (NowPlayingScreen2.this.activity != null) {
                                artistsModel = ((BaseActivity) activity).getArtistDetails(artistName);
                            }

                            if (artistsModel != null) {
                                Intent intent = new Intent(activity, ArtistSong.class);
                                intent.putExtra("artist_id", artistsModel.getArtistID());
                                intent.putExtra("artist_name", artistsModel.getArtistsName());
                                intent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                intent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                                startActivity(intent);

                            } else {
                                SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());

                                // Builds an image address from the song's artist ID for the
                                // fallback artist screen.
                                String uri = "https://y.gtimg.cn/music/photo_new/T001R500x500M000" + songInfoModel.getArtistID() + ".jpg";

                                Intent intent = new Intent(activity, NewSongsAll.class);
                                intent.putExtra("ArtistsID", songInfoModel.getArtistID());
                                intent.putExtra("ArtistsName", songInfoModel.getArtistName());
                                intent.putExtra("ArtistsArt", uri);
                                startActivity(intent);
                            }

                        } else if (item.getTitle().equals(getString(R.string.go_to_album))) {
                            // Looks up the album by name. A null result opens nothing, while an
                            // IllegalArgumentException from the lookup shows a toast.
                            String albumName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbum();
                            AlbumsModel albumsModel = null;

                            if (NowPlayingScreen2.this.activity != null)
                                try {
                                    albumsModel = ((BaseActivity) activity).getAlbumDetails(albumName);
                                    if (albumsModel != null) {
                                        Intent intent = new Intent(activity, AlbumsSong.class);
                                        intent.putExtra("album_id", albumsModel.getAlbumId());
                                        intent.putExtra("total_songs", albumsModel.getTotalSongs());
                                        intent.putExtra("artist_name", albumsModel.getArtistname());
                                        intent.putExtra("album_name", albumsModel.getAlbumName());
                                        intent.putExtra("album_art", albumsModel.getAlbumArt());
                                        startActivity(intent);
                                    }
                                } catch (IllegalArgumentException e) {
                                    Toast.makeText(activity, getString(R.string.No_album_to_go_to), Toast.LENGTH_SHORT).show();
                                }
                        }

                        // Returns true for every item, so each click counts as handled.
                        return true;
                    }
                });

                popup.show();
            }
        });

        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NowPlayingScreen2.this.activity != null) {
                    // Asks, by local broadcast, for the panel to slide down; the fragment itself
                    // does not move the panel.
                    Intent i = new Intent("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                }
            }
        });

        circularSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circularSeekBar.setEnabled(true);
                // Only user drags send a seek. The value sent is in seconds, matching the max set
                // in startProgressLoop, so dragging to 90 sends Progress=90.
                if (fromUser && NowPlayingScreen2.this.activity != null && isAdded()) {
                    int seekBarProgress = circularSeekBar.getProgress();
                    Intent broadcastIntent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SEEKBAR");
                    broadcastIntent.putExtra("Progress", seekBarProgress);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the pending tick so that the loop no longer touches views or the MediaPlayer after
        // the fragment is destroyed.
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
    }

    //adjusting the visibility of views with the sliding panel
    public void onPanelSlideUp(float slideOffset) {
        if (isAdded() && activity != null) {
            SongNameSlide.setAlpha(1 - slideOffset);
            ArtistNameSlide.setAlpha(1 - slideOffset);
            playSlideImage.setAlpha(1 - slideOffset);
            collapsed_slide_image.setAlpha(1 - slideOffset);
            song_progress_bar.setAlpha(1 - slideOffset);
            songBufferProgress.setAlpha(1 - slideOffset);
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
            playQueueImage.setVisibility(View.VISIBLE);
            playQueueImage.setAlpha(slideOffset);

            // The exact comparison with 1 means that any partial slide leaves the overflow menu
            // and queue button unclickable, even though they are drawn.
            if (slideOffset == 1) {
                overflow_menu.setClickable(true);
                playQueueImage.setClickable(true);
            } else {
                overflow_menu.setClickable(false);
                playQueueImage.setClickable(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (storageUtil.loadAudio() != null) {
                int audioIndex = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();
                songInfoModel = songInfoModelArrayList.get(audioIndex);

                setsongText(songInfoModel);

                if (isServiceRunning(MediaPlayerService.class)) {
                    // When isPlaying() is false, only the play icons are set and no progress loop is
                    // started.
                    if (!MediaPlayerService.serviceInstance.isPlaying()) {
                        if (activity != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_play_arrow));
                        }
                    } else {
                        if (!handlerIsRunning) {
                            // Restarts polling only if no loop has ticked yet, because
                            // handlerIsRunning is never set back to false in this class.
                            startProgressLoop(MediaPlayerService.serviceInstance.mediaPlayer);
                        }

                        if (activity != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_pause));
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Flips the stored repeat flag, shows a toast naming the new state and updates the tint.
     * Unlike shuffle, no broadcast is sent, so the service must read the flag from storage.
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
     * Disables the collapsed play button, so its click listener is not called until
     * setPlaySlideImagetrue.
     */
    public void setPlaySlideImagefalse() {
        if (isAdded() && activity != null)
            playSlideImage.setEnabled(false);
    }

    public void setPlaySlideImagetrue() {
        if (isAdded() && activity != null)
            playSlideImage.setEnabled(true);
    }

    /**
     * Sets shuffle state without a toast or broadcast, so the host can sync the icon with a change
     * made elsewhere.
     */
    public void setShuffleOff() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
    }

    public void setShuffleOn() {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }


    //Loading the data for the NowPlaying Fragment
    public void setsongText(final SongInfoModel songInfo) {
        if (songInfo != null && activity != null) {
            Glide.with((Activity) activity).asBitmap()
                    .load(songInfo.getAlbumIDArtwork())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // On failure the placeholder drawable fills all three image views, and
                            // the background is left unblurred.
                            Glide.with(activity)
                                    .load(R.drawable.placeholder)
                                    .into(new SimpleTarget<Drawable>() {

                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            circleImage.setImageDrawable(resource);
                                            collapsed_slide_image.setImageDrawable(resource);
                                            backgroundImage.setImageDrawable(resource);
                                        }
                                    });

                            SongNameSlide.setText(songInfo.getSongName());
                            ArtistNameSlide.setText(songInfo.getArtistName());

                            fullSongName.setText(songInfo.getSongName());
                            if (!songInfo.getData().startsWith("http"))
                                fullArtistName.setText(songInfo.getArtistName());
                            else fullArtistName.setText("");


                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            circleImage.setImageBitmap(resource);
                            collapsed_slide_image.setImageBitmap(resource);
                            // The same bitmap is loaded again with the blur options and a 500 ms
                            // cross-fade for the background.
                            Glide.with(activity).load(resource)
                                    .apply(requestOptions)
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(backgroundImage);

                            SongNameSlide.setText(songInfo.getSongName());
                            ArtistNameSlide.setText(songInfo.getArtistName());

                            fullSongName.setText(songInfo.getSongName());
                            if (!songInfo.getData().startsWith("http"))
                                fullArtistName.setText(songInfo.getArtistName());
                            else fullArtistName.setText("");

                            // Palette runs off the main thread. The vibrant swatch colour tints
                            // the play button and seek bar, with white used when the art has no
                            // vibrant swatch. SRC_ATOP gives the thumb a solid colour, while
                            // MULTIPLY blends with the progress drawable.
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(@NonNull Palette palette) {
                                    Palette.Swatch swatch = palette.getVibrantSwatch();
                                    if (swatch == null) {
                                        PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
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
                    })
                    .submit();
        }
    }

    /**
     * Turning shuffle on also turns repeat off, both in storage and in the tint, so this toggle
     * never leaves both on. Either way, a broadcast carries the string "on" or "off" under
     * ShuffleStatus.
     */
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
