/*
 * Drives the now-playing panel: a collapsed mini-player row and an expanded full player, which
 * onPanelSlideUp cross-fades using the panel's slide offset. The buttons do not control a player
 * directly. When MediaPlayerService is not running, they ask the host BaseActivity to play the
 * queue entry saved in StorageUtil. Otherwise they send local broadcasts (play/pause, next,
 * previous, seek, shuffle, slide down) for receivers elsewhere to act on. Outside code pushes
 * state back through ButtonPlay/ButtonPause, setPlaySlideImage*, setsongText and
 * startProgressLoop, and these need onCreateView to have run first, because view fields are only
 * assigned there. Shuffle and repeat flags persist in StorageUtil and show as a white (on) or dim
 * (off) tint.
 */
package com.pelnotra.musicana.views.fragments;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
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

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * The host is kept from onAttach only when it is an AppCompatActivity; menu and play handlers
 * further cast it to BaseActivity, so a host of another AppCompatActivity type would fail those
 * casts.
 */
public class SlidingUpPanelFragment extends Fragment {

    private static final String TAG = "SlidingUpPanelFragment";
    /**
     * These views are public so code outside the fragment can reach them; they stay null until
     * onCreateView runs.
     */
    public FloatingActionButton PlayPauseImage;
    /**
     * Both spinners are hidden by ButtonPlay and ButtonPause; nothing in this class makes them
     * visible.
     */
    public ProgressBar songBufferProgress, songBufferProgressBig;
    public ImageView playSlideImage;
    private CircularSeekBar circularSeekBar;
    private ProgressBar song_progress_bar;
    private TextView SongNameSlide;
    private TextView ArtistNameSlide;
    private CircleImageView collapsed_slide_image;
    private CircleImageView circleImage;
    private ImageView backgroundImage,
            previousImage;
    private TextView durationTimer;
    private ImageView nextSong;
    private AppCompatActivity activity;
    private StorageUtil storageUtil;
    private TextView fullSongName;
    private TextView fullArtistName;
    private RequestOptions requestOptions;
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private Boolean isPlaying = false;
    private ImageView repeatSong, shuffleSong, downArrow;
    /**
     * Track length in milliseconds from MediaPlayer.getDuration; the ticker divides it by 1000 to
     * get seconds.
     */
    private long currentSongLength;
    /**
     * Replaced in onResume with the queue loaded from StorageUtil, so its initial empty list only
     * lasts until then.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    private SongInfoModel songInfoModel;
    private DecelerateInterpolator decelerateInterpolator;
    /**
     * Set true by the ticker on its first run; onResume starts a ticker only while this is false,
     * to avoid stacking a second ticker on the first.
     */
    private boolean handlerIsRunning = false;
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, and the ticker
     * reposts itself onto that looper.
     */
    private Handler mHandler = new Handler();
    /**
     * The ticker currently posted, if any; startProgressLoop and onDestroy remove it by this
     * reference, so it must always point at the latest one.
     */
    private Runnable runnable;
    private TextView nowPlaying;
    private ImageView playQueueImage;
    private ImageView overflow_menu;

    /**
     * Scans the system's running-service list (Integer.MAX_VALUE means no cap on entries) and
     * matches on the fully qualified class name. Returns false when no ActivityManager is
     * available. It dereferences activity, so callers must check that activity is non-null first.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static SlidingUpPanelFragment newInstance() {
        return new SlidingUpPanelFragment();
    }

    /**
     * Shows the pause icons, the state used while a song is playing. It hides both buffering
     * spinners and makes both play buttons clickable again, undoing the setClickable(false) the
     * click handlers apply after a tap.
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
     * Mirror of ButtonPause for the paused state: play icons are shown, the spinners are hidden
     * and clicks are re-enabled.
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
     * Starts a once-a-second UI ticker for the given player; progress values are whole seconds,
     * e.g. a 215,000 ms track gives a max of 215, and a position of 61,500 ms shows as 61. Each
     * call first removes the ticker of the call before, so one ticker runs and onDestroy removes it.
     */
    public void startProgressLoop(MediaPlayer mp) {
        // Read once per call; the runnable below also captures mp itself and polls it on every
        // tick.
        currentSongLength = mp.getDuration();
        // Removing the old ticker before replacing the reference is what stops it; if the
        // reference were overwritten first, the old one would keep reposting forever.
        mHandler.removeCallbacks(runnable);
        runnable = new Runnable() {
            public void run() {
                circularSeekBar.setMax(currentSongLength / 1000);
                // Integer division truncates, so 61,999 ms still reads as 61 seconds.
                int mCurrentPosition = mp.getCurrentPosition() / 1000;
                song_progress_bar.setMax((int) (currentSongLength / 1000));
                circularSeekBar.setProgress(mCurrentPosition);
                // Animating from the current value to the new one over 1000 ms, the same as the
                // tick interval, makes the mini bar glide instead of jumping once a second.
                ObjectAnimator animation = ObjectAnimator.ofInt(song_progress_bar, "progress", mCurrentPosition);
                animation.setDuration(1000);
                animation.setInterpolator(decelerateInterpolator);
                animation.start();
                // The timer text is formatted from the full millisecond position, not from the
                // truncated seconds.
                durationTimer.setText(Utility.convertDuration(mp.getCurrentPosition()));
                mHandler.postDelayed(this, 1000);
                handlerIsRunning = true;
            }
        };
        // If the fragment is not attached, the new ticker is stored but never posted, and the
        // previous one has already been removed, so no ticker runs until a later call.
        if (activity != null && isAdded()) {
            // runOnUiThread runs the first tick at once when already on the UI thread; otherwise
            // it posts it.
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A host that is not an AppCompatActivity leaves activity null, so every method guarded by an
     * activity check then does nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.now_playing, container, false);
        // Lets vector drawables be inflated from resources through the compat library on older
        // platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Needs activity from onAttach, which always runs before onCreateView.
        storageUtil = new StorageUtil(activity);

        // The queue, overflow and down-arrow controls belong to the expanded view only. They start
        // hidden, transparent and unclickable, and onPanelSlideUp reveals them.
        playQueueImage = rootView.findViewById(R.id.playQueue);
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0f);
        playQueueImage.setClickable(false);

        overflow_menu = rootView.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0f);
        overflow_menu.setClickable(false);

        nowPlaying = rootView.findViewById(R.id.nowPlaying);

        downArrow = rootView.findViewById(R.id.downArrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0f);

        // INVISIBLE rather than GONE, so the label keeps its place in the layout while hidden.
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0f);

        backgroundImage = rootView.findViewById(R.id.background_image);
        shuffleSong = rootView.findViewById(R.id.shuffleSong);
        repeatSong = rootView.findViewById(R.id.repeatSong);
        nextSong = rootView.findViewById(R.id.nextImage);
        previousImage = rootView.findViewById(R.id.previousImage);
        durationTimer = rootView.findViewById(R.id.durationTimer);
        circleImage = rootView.findViewById(R.id.circularImage);
        circularSeekBar = rootView.findViewById(R.id.circularSeekBar);
        // Stays disabled until the seek listener receives its first progress report, which enables
        // it.
        circularSeekBar.setEnabled(false);
        fullSongName = rootView.findViewById(R.id.fullSongName);
        // Selecting the TextView is what lets a marquee-ellipsized title scroll.
        fullSongName.setSelected(true);
        fullArtistName = rootView.findViewById(R.id.fullArtistName);

        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);
        playSlideImage = rootView.findViewById(R.id.songButton);
        PlayPauseImage = rootView.findViewById(R.id.playpauseImage);
        // Draws the floating button above any sibling views that overlap it.
        PlayPauseImage.bringToFront();

        SongNameSlide = rootView.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = rootView.findViewById(R.id.ArtistNameSlide);

        collapsed_slide_image = rootView.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = rootView.findViewById(R.id.song_progress_bar);
        songBufferProgress = rootView.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = rootView.findViewById(R.id.songBufferProgressBig);

        // Restores persisted toggles as tints: MULTIPLY with white keeps the icon as drawn (on),
        // while dimWhite darkens it (off).
        if (storageUtil.getShuffleStatus())
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        else
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);

        if (storageUtil.getRepeatStatus()) {
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);

        // Blur used only for the full-screen background artwork in setsongText.
        requestOptions = new RequestOptions().transform(new BlurTransformation(70));
        decelerateInterpolator = new DecelerateInterpolator();

        // Returning true consumes the long press, so it triggers no further long-click handling.
        circleImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Mini-row play button. Both play handlers follow the same pattern: start playback if no
        // service runs, otherwise toggle through a broadcast.
        playSlideImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity != null) {
                    // With no service running, playback restarts from the saved queue and index.
                    // This expects loadAudio to return a list and loadAudioIndex to be in range;
                    // otherwise get throws.
                    if (!isServiceRunning(MediaPlayerService.class)) {
                        // isEnabled is the gate toggled by setPlaySlideImagefalse/true, and it is
                        // separate from clickability, which is set right below.
                        if (playSlideImage.isEnabled()) {
                            ((BaseActivity) activity).playAudio(storageUtil.loadAudioIndex(),
                                    storageUtil.loadAudio(),
                                    storageUtil.loadAudio().get(storageUtil.loadAudioIndex()),
                                    false);
                            // Blocks repeat taps until ButtonPlay or ButtonPause makes the button
                            // clickable again.
                            playSlideImage.setClickable(false);
                        }
                    } else {
                        if (playSlideImage.isEnabled()) {
                            // The service side is expected to receive this broadcast and toggle
                            // play/pause; LocalBroadcastManager delivers it only to receivers
                            // registered in this app process.
                            Intent playSlidePlayPause = new Intent("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(playSlidePlayPause);
                            playSlideImage.setClickable(false);
                        }
                    }
                }
            }
        });

        // Full-player play button, with the same logic as the mini-row one but gated on its own
        // enabled and clickable state.
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity != null) {
                    if (!isServiceRunning(MediaPlayerService.class)) {
                        if (PlayPauseImage.isEnabled()) {
                            ((BaseActivity) activity).playAudio(storageUtil.loadAudioIndex(),
                                    storageUtil.loadAudio(),
                                    storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                            PlayPauseImage.setClickable(false);
                        }
                    } else {
                        if (PlayPauseImage.isEnabled()) {
                            Intent playslidePlayPause = new Intent("com.pelnotra.musicana.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(playslidePlayPause);
                            PlayPauseImage.setClickable(false);
                        }
                    }
                }
            }
        });

        // Next and previous only broadcast, with no check that the service runs; with no
        // registered receiver, nothing happens.
        nextSong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentPlayNext = new Intent("com.pelnotra.musicana.ACTION_PLAY_NEXT");
                if (activity != null)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intentPlayNext);
            }
        });

        previousImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentPlayPrevious = new Intent("com.pelnotra.musicana.ACTION_PLAY_PREVIOUS");
                if (activity != null)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intentPlayPrevious);
            }
        });

        // Shuffle also broadcasts its new state, while repeat below only changes StorageUtil and
        // the tint.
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

        // overridePendingTransition must follow startActivity directly for the slide animation to
        // apply to that launch.
        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, QueuePlaylist.class));
                if (activity != null)
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is anchored to the overflow icon, so it opens beside it.
                PopupMenu popup = new PopupMenu(activity, overflow_menu);
                popup.getMenuInflater().inflate(R.menu.overflow_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Items are matched by comparing their title with localized string
                        // resources, not by item id, so menu titles must equal these strings
                        // exactly.
                        if (item.getTitle().equals(getString(R.string.lyrics))) {
                            Intent intent = new Intent(activity, SongLyricsActivity.class);
                            Bundle bundle = new Bundle();
                            if (activity != null) {
                                // The current song goes to the lyrics screen as a Serializable
                                // inside a bundle stored under the extra "SongDetails".
                                bundle.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                intent.putExtra("SongDetails", bundle);
                                activity.startActivity(intent);
                            }
                        }
                        else if (item.getTitle().equals(getString(R.string.share))) {
                            if (activity != null && isAdded()) {
                                try {
                                    // A data path starting with "http" marks a streamed song, and
                                    // a path beginning with https matches too; only local files
                                    // can be shared.
                                    boolean onlineSong = storageUtil.loadAudio()
                                            .get(storageUtil.loadAudioIndex())
                                            .getData().startsWith("http");
                                    if (!onlineSong) {
                                        Uri uri = Uri.parse("");
                                        File file = new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData());
                                        if (activity != null)
                                            uri = FileProvider.getUriForFile(
                                                    activity, "com.pelnotra.musicana.provider", file);

                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);

                                        intent.setDataAndType(uri, "audio/*");
                                        // Grants the receiving app read access to the content URI;
                                        // without it, the target could not open the file.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if (activity != null) {
                                            activity.startActivity(Intent.createChooser(intent, "Share audio File"));
                                        }
                                    } else {
                                        Toast.makeText(activity, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        } else if (item.getTitle().equals(getString(R.string.Equalizer_heading))) {
                            // An equalizer choice of 1 opens the in-app equalizer; any other value
                            // uses the system audio-effect panel.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                startActivity(new Intent(activity, MusicanaEqualizer.class));
                            } else {
                                int EQ_REQUEST = 12345;
                                Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                // resolveActivity checks that some app handles the panel intent
                                // before starting it; with no handler, a toast is shown instead.
                                if (activity != null && effects.resolveActivity(activity.getPackageManager()) != null) {
                                    startActivityForResult(effects, EQ_REQUEST);
                                } else {
                                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else if (item.getTitle().equals(getString(R.string.add_to_playlist))) {
                            // Local songs go through the regular playlist picker. Streamed songs
                            // take a separate path that also receives storageUtil.
                            SongInfoModel songInfo = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                            boolean onlineSongs = songInfo.getData().startsWith("http");
                            if (!onlineSongs) {
                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                ArrayList<SongInfoModel> selectedTrack = new ArrayList<>();
                                selectedTrack.add(songInfo);
                                songMenuOptions.addToPlaylistForNPS(selectedTrack, songMenuOptions.getPlaylistForNPS(), true);
                            } else {
                                ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
                                songInfoModelArrayList.add(songInfo);
                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                songMenuOptions.addToPlaylistForOnlineNPS(songInfoModelArrayList, storageUtil);
                            }
                        } else if (item.getTitle().equals(getString(R.string.go_to_artist))) {
                            // The artist is looked up by name through the host. A match opens the
                            // artist's song list; no match falls back to NewSongsAll, using the
                            // song's own artist ID and name, plus an artwork address built by
                            // appending that ID to a fixed prefix and ".jpg".
                            String selectedArtist = storageUtil.loadAudio()
                                    .get(storageUtil.loadAudioIndex()).getArtistName();
                            ArtistsModel artistsModel;
                            artistsModel = activity != null ? ((BaseActivity) activity).getArtistDetails(selectedArtist) : null;
                            if (artistsModel != null) {
                                Intent intent = new Intent(activity, ArtistSong.class);
                                intent.putExtra("artist_id", artistsModel.getArtistID());
                                intent.putExtra("artist_name", artistsModel.getArtistsName());
                                intent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                intent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                                startActivity(intent);
                            } else {
                                SongInfoModel songInfo = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                Intent intent = new Intent(activity, NewSongsAll.class);
                                intent.putExtra("ArtistsID", songInfo.getArtistID());
                                intent.putExtra("ArtistsName", songInfo.getArtistName());
                                intent.putExtra("ArtistsArt", "https://y.gtimg.cn/music/photo_new/T001R500x500M000" + songInfo.getArtistID() + ".jpg");
                                startActivity(intent);
                            }
                        } else if (item.getTitle().equals(getString(R.string.go_to_album))) {
                            String selectedAlbum = storageUtil.loadAudio()
                                    .get(storageUtil.loadAudioIndex()).getAlbum();
                            AlbumsModel albumsModel;
                            try {
                                // getAlbumDetails may throw IllegalArgumentException, which
                                // becomes a toast; a null result simply opens nothing.
                                albumsModel = activity != null ? ((BaseActivity) activity).getAlbumDetails(selectedAlbum) : null;
                                if (albumsModel != null) {
                                    Intent intent = new Intent(activity, AlbumsSong.class);
                                    intent.putExtra("album_id", albumsModel.getAlbumId());
                                    intent.putExtra("total_songs", albumsModel.getTotalSongs());
                                    intent.putExtra("artist_name", albumsModel.getArtistname());
                                    intent.putExtra("album_name", albumsModel.getAlbumName());
                                    intent.putExtra("album_art", albumsModel.getAlbumArt());
                                    startActivity(intent);
                                }
                            }catch (IllegalArgumentException e) {
                                Toast.makeText(activity, R.string.No_album_to_go_to, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Every click is reported as handled, including titles that match no
                        // branch.
                        return true;
                    }
                });
                popup.show();
            }
        });

        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_SLIDE_DOWN"));
            }
        });

        // User drags are turned into seek broadcasts. Values are whole seconds because
        // startProgressLoop sets the maximum in seconds.
        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                // Any reported change enables the bar, user-driven or not, so it stays disabled
                // only until the first report.
                circularSeekBar.setEnabled(true);
                if (fromUser) {
                    // Truncates the float progress, so dragging to 90.7 sends 90 under the extra
                    // "Progress".
                    int seekProgress = (int) circularSeekBar.getProgress();
                    Intent intentPlaySeekBar = new Intent("com.pelnotra.musicana.ACTION_PLAY_SEEKBAR");
                    intentPlaySeekBar.putExtra("Progress", seekProgress);
                    if (activity != null)
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intentPlaySeekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting ticker so it no longer runs after the fragment is destroyed.
        mHandler.removeCallbacks(runnable);
    }

    /**
     * slideOffset runs from 0 (collapsed) to 1 (expanded). The mini-row views get 1 - offset and
     * the expanded views get offset, so at 0.25 the mini row is at 0.75 alpha and the full view at
     * 0.25. Expanded controls are made VISIBLE on every call and are never set back to GONE here.
     */
    public void onPanelSlideUp(float slideOffset) {

        if (isAdded() && activity != null) {
            this.SongNameSlide.setAlpha(1 - slideOffset);
            this.ArtistNameSlide.setAlpha(1 - slideOffset);
            this.playSlideImage.setAlpha(1 - slideOffset);
            this.collapsed_slide_image.setAlpha(1 - slideOffset);
            this.song_progress_bar.setAlpha(1 - slideOffset);
            this.songBufferProgress.setAlpha(1 - slideOffset);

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

            this.playQueueImage.setVisibility(View.VISIBLE);
            this.playQueueImage.setAlpha(slideOffset);

            // Overflow and queue respond only at exactly 1.0, so a half-open panel cannot trigger
            // them through their transparent icons.
            if (slideOffset == 1.0f) {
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
        super.onResume();
        try {
            // An index of -1 means no saved position. An index beyond the list throws, and the
            // empty catch below swallows it, as it does any other failure in this refresh.
            if (storageUtil.loadAudio() != null && storageUtil.loadAudioIndex() != -1) {
                int audioIndex = storageUtil.loadAudioIndex();
                this.songInfoModelArrayList = storageUtil.loadAudio();
                this.songInfoModel = songInfoModelArrayList.get(audioIndex);
                // Artwork and titles are refreshed every time the fragment resumes, not only when
                // the song changes.
                setsongText(this.songInfoModel);
                if (isServiceRunning(MediaPlayerService.class)) {
                    // isPlaying false means paused, so the play icon is shown and no ticker is
                    // started.
                    if (!MediaPlayerService.serviceInstance.isPlaying()) {
                        if (activity != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_play_arrow));
                        }
                    } else {
                        if (activity != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_pause));
                            // Skips restarting when a ticker has already run, since
                            // handlerIsRunning stays true after its first tick.
                            if (!handlerIsRunning)
                                startProgressLoop(MediaPlayerService.serviceInstance.mediaPlayer);
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Toggles the persisted repeat flag, shows a toast and retints the icon; unlike shuffle, it
     * sends no broadcast.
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
     * Disabling the button makes both play handlers skip it, because they check isEnabled before
     * acting.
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
     * Sets shuffle without a toast or broadcast, for callers that only need storage and tint to
     * match.
     */
    public void setShuffleOff() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
    }

    public void setShuffleOn() {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * The artwork load goes through submit() with a listener, and both callbacks return true, so
     * the listener alone applies images and text. Titles therefore update only once the load
     * succeeds or fails. For streamed songs, the expanded artist line is cleared.
     */
    public void setsongText(final SongInfoModel songInfo) {
        if (activity != null && isAdded()) {
            Glide.with(activity)
                    .load(songInfo.getAlbumIDArtwork())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure, the placeholder fills all three image views unblurred,
                            // including the background.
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
                            else
                                fullArtistName.setText("");

                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            circleImage.setImageDrawable(resource);
                            collapsed_slide_image.setImageDrawable(resource);
                            // Reloads the already-decoded drawable through Glide only to apply the
                            // 70-radius blur and a 500 ms cross-fade onto the background.
                            Glide.with(activity).load(resource)
                                    .apply(requestOptions)
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(backgroundImage);
                            SongNameSlide.setText(songInfo.getSongName());
                            ArtistNameSlide.setText(songInfo.getArtistName());
                            fullSongName.setText(songInfo.getSongName());
                            if (!songInfo.getData().startsWith("http"))
                                fullArtistName.setText(songInfo.getArtistName());
                            else
                                fullArtistName.setText("");

                            return true;
                        }
                    }).submit();
        }
    }

    /**
     * Turning shuffle on also turns repeat off, persisting and retinting both. For example, with
     * repeat on and shuffle off, one tap leaves shuffle on and repeat off and broadcasts "on"
     * under the extra "ShuffleStatus". Turning shuffle off leaves repeat untouched.
     */
    public void shuffleStatusColor() {
        if (storageUtil.getShuffleStatus()) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            Intent intentPlayShuffle = new Intent("com.pelnotra.musicana.ACTION_PLAY_SHUFFLE_ALL");
            intentPlayShuffle.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intentPlayShuffle);
        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            storageUtil.setRepeatStatus(false);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            Intent intentPlayShuffle = new Intent("com.pelnotra.musicana.ACTION_PLAY_SHUFFLE_ALL");
            intentPlayShuffle.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intentPlayShuffle);
        }
    }
}
