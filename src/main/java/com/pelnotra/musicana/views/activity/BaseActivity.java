/*
 * Hosts the now-playing panel for the app's screens. A sliding-up panel holds one of four
 * now-playing fragments, and the screen index stored through StorageUtil decides which one.
 * playAudio stores the queue and index, then either binds and starts MediaPlayerService or, if it
 * is already bound, sends a local play broadcast. playbackReceiver passes playback events back to
 * the fragment in the container, and each such call first checks the fragment's type against the
 * stored index, skipping it on a mismatch. onCreate must run init before anything that touches
 * storageUtil or the panel, and the receiver is live only between onResume and onPause.
 */
package com.pelnotra.musicana.views.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.AlbumsModel;
import com.pelnotra.musicana.models.ArtistsModel;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.presenters.ScreenChangeInterface;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.MediaPlayerService;
import com.pelnotra.musicana.views.fragments.NowPlayingScreen2;
import com.pelnotra.musicana.views.fragments.NowPlayingScreen3;
import com.pelnotra.musicana.views.fragments.NowPlayingScreen4;
import com.pelnotra.musicana.views.fragments.SlidingUpPanelFragment;
import com.sa90.materialarcmenu.ArcMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Abstract, so only subclasses are created. It serves ScreenChangeInterface through
 * updateNowPlayingScreen and the panel's slide listener through onPanelSlide and
 * onPanelStateChanged.
 */
public abstract class BaseActivity extends AppCompatActivity implements ScreenChangeInterface, SlidingUpPanelLayout.PanelSlideListener {


    /**
     * Holds the most recently created instance, assigned in onCreate; nothing in this class clears
     * it.
     */
    public static BaseActivity baseActivity;
    /**
     * Used two ways: as the action of the intent that starts the service, and as a local broadcast
     * when the service is already bound.
     */
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.pelnotra.musicana.PlayNewAudio";

    /**
     * Source of the selected screen index, slide status, full-screen flag and the stored play
     * queue with its index; created in init, so it is null before onCreate reaches that call.
     */
    private StorageUtil storageUtil;
    public FrameLayout nowPlayingScreensContainer;
    public SlidingUpPanelLayout slidingUpPanelLayout;
    public ViewPager slidingUpViewpager;
    /**
     * Scratch reference that is looked up from the fragment manager again before every use, so it
     * never carries state between calls.
     */
    private Fragment nowPlayingScreenFragment;
    /**
     * Screen index as of onCreate or the last onResume refresh; onResume compares it with the
     * stored index to decide whether the fragment must be swapped.
     */
    private int shownScreen;


    /**
     * Set only by serviceConnection once binding completes.
     */
    public MediaPlayerService player;
    /**
     * Chooses between binding and broadcasting in playAudio; it turns true in onServiceConnected
     * and false in onServiceDisconnected.
     */
    public boolean serviceBound = false;


    private SharedPreferences pref;
    private static final String TAG = "BaseActivity";

    /**
     * Must run after setContentView, because findViewById needs the inflated layout; registering
     * this activity as slide listener here is what makes the onPanelSlide and onPanelStateChanged
     * callbacks arrive.
     */
    private void init() {
        nowPlayingScreensContainer = findViewById(R.id.nowPlayingScreensContainer);
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        slidingUpPanelLayout.addPanelSlideListener(this);
        storageUtil = new StorageUtil(getApplicationContext());

        pref = getSharedPreferences("BaseActivity", Context.MODE_PRIVATE);

    }

    /**
     * Registers for five actions on the LocalBroadcastManager, so only broadcasts sent inside this
     * app process arrive. It is called from every onResume and paired with the unregister in
     * onPause, which keeps the registration to one at a time.
     */
    private void registerSelectScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.Handler");
        intentFilter.addAction("com.pelnotra.musicana.Played");
        intentFilter.addAction("com.pelnotra.musicana.Paused");
        intentFilter.addAction("com.pelnotra.musicana.SONG_DEPENDENCIES");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(playbackReceiver, intentFilter);

    }

    /**
     * Maps the stored index to a fresh fragment. Any value outside 0 to 3 falls back to the same
     * fragment as 0; for example, a stored 7 shows SlidingUpPanelFragment.
     */
    private void setNowPlayingScreen() {
        switch (storageUtil.getSelectScreen()) {
            case 0:
                addCurrentNowPlayingScreen(SlidingUpPanelFragment.newInstance());
                break;
            case 1:
                addCurrentNowPlayingScreen(NowPlayingScreen2.newInstance());
                break;
            case 2:
                addCurrentNowPlayingScreen(NowPlayingScreen3.newInstance());
                break;
            case 3:
                addCurrentNowPlayingScreen(NowPlayingScreen4.newInstance());
                break;
            default:
                addCurrentNowPlayingScreen(SlidingUpPanelFragment.newInstance());
                break;
        }
    }

    /**
     * replace drops whatever fragment occupies the container. commitAllowingStateLoss avoids the
     * exception a plain commit throws after state is saved, and the commit runs asynchronously, so
     * a findFragmentById right after this call can still return the old fragment.
     */
    public void addCurrentNowPlayingScreen(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.nowPlayingScreensContainer, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing when the list is empty or songDetails is null. Otherwise it first puts the
     * matching screen into its loading state and sets shuffle, then hands the queue to the
     * service. A stored index outside 0 to 3 skips the screen update, but playback still goes
     * ahead.
     */
    public void playAudio(int audioIndex, ArrayList<SongInfoModel> arrayList, SongInfoModel songDetails, boolean shuffleOff) {

        if (!arrayList.isEmpty() && songDetails != null) {
            switch (storageUtil.getSelectScreen()) {
                case 0:
                    selectedNowPlayingScreen0(songDetails);
                    // The shuffle flag maps to setShuffleOff() when true and to setShuffleOn() when
                    // false; the same mapping is used for all four screens.
                    setShuffleStatus0(shuffleOff);
                    break;
                case 1:
                    selectedNowPlayingScreen2(songDetails);
                    setShuffleStatus1(shuffleOff);
                    break;
                case 2:
                    selectedNowPlayingScreen3(songDetails);
                    setShuffleStatus2(shuffleOff);
                    break;
                case 3:
                    selectedNowPlayingScreen4(songDetails);
                    setShuffleStatus3(shuffleOff);
                    break;

            }
            // In both branches the queue and index are stored before the intent or broadcast goes
            // out. Between bindService and onServiceConnected serviceBound is still false, so a
            // second call in that window takes this branch again.
            if (!serviceBound) {
                storageUtil.storeAudio(arrayList);
                storageUtil.storeAudioIndex(audioIndex);
                // Raises the play count on the passed object itself, once per call, in either
                // branch.
                songDetails.setCount(songDetails.getCount() + 1);

                Intent playerIntent = new Intent(this, MediaPlayerService.class);
                playerIntent.setAction(Broadcast_PLAY_NEW_AUDIO);
                // BIND_AUTO_CREATE creates the service if needed, and the following startService
                // keeps it running as a started service even after this activity unbinds.
                bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                startService(playerIntent);
            } else {
                storageUtil.storeAudioIndex(audioIndex);
                storageUtil.storeAudio(arrayList);
                songDetails.setCount(songDetails.getCount() + 1);
                // The broadcast carries no extras; the new queue and index reach the listener only
                // through what was just stored.
                Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

            }
        }
    }


    private void setShuffleStatus0(boolean shuffleOff) {
        // Acts only when the container holds a SlidingUpPanelFragment; any other fragment type
        // makes this a no-op.
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);

        if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
            if (shuffleOff) {
                ((SlidingUpPanelFragment) nowPlayingScreenFragment).setShuffleOff();

            } else {
                ((SlidingUpPanelFragment) nowPlayingScreenFragment).setShuffleOn();
            }
        }

    }

    private void setShuffleStatus1(boolean shuffleOff) {
        // Same pattern as setShuffleStatus0, but only for a NowPlayingScreen2 in the container.
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);

        if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
            if (shuffleOff) {
                ((NowPlayingScreen2) nowPlayingScreenFragment).setShuffleOff();
            } else {
                ((NowPlayingScreen2) nowPlayingScreenFragment).setShuffleOn();
            }
        }

    }

    private void setShuffleStatus2(boolean shuffleOff) {
        // Same pattern, only for a NowPlayingScreen3 in the container.
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);

        if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
            if (shuffleOff) {
                ((NowPlayingScreen3) nowPlayingScreenFragment).setShuffleOff();
            } else {
                ((NowPlayingScreen3) nowPlayingScreenFragment).setShuffleOn();
            }
        }

    }

    private void setShuffleStatus3(boolean shuffleOff) {
        // Same pattern, only for a NowPlayingScreen4 in the container.
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);

        if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
            if (shuffleOff) {
                ((NowPlayingScreen4) nowPlayingScreenFragment).setShuffleOff();
            } else {
                ((NowPlayingScreen4) nowPlayingScreenFragment).setShuffleOn();
            }
        }

    }


    /**
     * Actions are tested with separate ifs rather than else-if, but an intent has one action, so
     * at most one branch runs. The UI branches pick the fragment type from the stored index and
     * also check instanceof, so a fragment left over from an earlier screen choice is skipped.
     */
    BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action are ignored.
            if (intent.getAction() != null) {
                // Starts the fragment's progress loop on the service's media player; skipped while
                // the static serviceInstance is null, for example before the service has been
                // created.
                if (intent.getAction().equals("com.pelnotra.musicana.Handler")) {
                    nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);

                    switch (storageUtil.getSelectScreen()) {
                        case 0:
                            if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
                                if (MediaPlayerService.serviceInstance != null) {
                                    ((SlidingUpPanelFragment) nowPlayingScreenFragment).startProgressLoop(MediaPlayerService.serviceInstance.mediaPlayer);
                                }
                            }
                            break;
                        case 1:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
                                if (MediaPlayerService.serviceInstance != null) {
                                    ((NowPlayingScreen2) nowPlayingScreenFragment).startProgressLoop(MediaPlayerService.serviceInstance.mediaPlayer);
                                }
                            }
                            break;
                        case 2:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
                                if (MediaPlayerService.serviceInstance != null) {
                                    ((NowPlayingScreen3) nowPlayingScreenFragment).startProgressLoop(MediaPlayerService.serviceInstance.mediaPlayer);
                                }
                            }
                            break;
                        case 3:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
                                if (MediaPlayerService.serviceInstance != null) {
                                    ((NowPlayingScreen4) nowPlayingScreenFragment).startProgressLoop(MediaPlayerService.serviceInstance.mediaPlayer);
                                }
                            }
                            break;


                    }
                }
                // Played maps to ButtonPause and Paused to ButtonPlay, the reverse pairing; keep
                // it when editing either branch.
                if (intent.getAction().equals("com.pelnotra.musicana.Played")) {
                    nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);
                    switch (storageUtil.getSelectScreen()) {
                        case 0:
                            if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
                                ((SlidingUpPanelFragment) nowPlayingScreenFragment).ButtonPause();
                            }
                            break;
                        case 1:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
                                ((NowPlayingScreen2) nowPlayingScreenFragment).ButtonPause();
                            }
                            break;
                        case 2:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
                                ((NowPlayingScreen3) nowPlayingScreenFragment).ButtonPause();
                            }
                            break;
                        case 3:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
                                ((NowPlayingScreen4) nowPlayingScreenFragment).ButtonPause();
                            }
                            break;

                    }


                }
                if (intent.getAction().equals("com.pelnotra.musicana.Paused")) {
                    nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);

                    switch (storageUtil.getSelectScreen()) {
                        case 0:
                            if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
                                ((SlidingUpPanelFragment) nowPlayingScreenFragment).ButtonPlay();
                            }
                            break;
                        case 1:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
                                ((NowPlayingScreen2) nowPlayingScreenFragment).ButtonPlay();
                            }
                            break;
                        case 2:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
                                ((NowPlayingScreen3) nowPlayingScreenFragment).ButtonPlay();
                            }
                            break;
                        case 3:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
                                ((NowPlayingScreen4) nowPlayingScreenFragment).ButtonPlay();
                            }
                            break;

                    }
                }

                // Senders must put a Bundle under "SongDetails" holding a serializable
                // SongInfoModel under "SongInfoModelObj". Unlike playAudio, this branch only shows
                // the loading state and song text; it neither changes shuffle nor starts playback.
                if (intent.getAction().equals("com.pelnotra.musicana.SONG_DEPENDENCIES")) {
                    Bundle bundle = intent.getBundleExtra("SongDetails");

                    SongInfoModel songDetails = (SongInfoModel) bundle.getSerializable("SongInfoModelObj");

                    switch (storageUtil.getSelectScreen()) {
                        case 0:
                            selectedNowPlayingScreen0(songDetails);
                            break;
                        case 1:
                            selectedNowPlayingScreen2(songDetails);
                            break;
                        case 2:
                            selectedNowPlayingScreen3(songDetails);
                            break;
                        case 3:
                            selectedNowPlayingScreen4(songDetails);
                            break;

                    }


                }

                if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_UP")) {
                    // Collapses the panel whatever its state, including the hidden state onCreate
                    // may set.
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                }

            }

        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: Crashlytics is set up first, setContentView must precede init's view
        // lookups, and init must precede setNowPlayingScreen, which reads storageUtil.
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.base_activity);
        baseActivity = this;
        init();
        setNowPlayingScreen();
        // Recorded after the fragment is added, so the first onResume finds no change and does not
        // replace the fragment just created.
        shownScreen = storageUtil.getSelectScreen();
        // A true slide status starts the panel hidden; false starts it collapsed.
        if (storageUtil.getSlideStatus()) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

    }


    public void selectedNowPlayingScreen0(SongInfoModel songDetails) {
        // Puts the screen into a loading state: both play controls stop taking clicks and both
        // buffer indicators show before the song text is set. It does nothing unless the container
        // holds a SlidingUpPanelFragment.
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);
        if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
            ((SlidingUpPanelFragment) nowPlayingScreenFragment).playSlideImage.setClickable(false);
            ((SlidingUpPanelFragment) nowPlayingScreenFragment).PlayPauseImage.setClickable(false);
            ((SlidingUpPanelFragment) nowPlayingScreenFragment).songBufferProgress.setVisibility(View.VISIBLE);
            ((SlidingUpPanelFragment) nowPlayingScreenFragment).songBufferProgressBig.setVisibility(View.VISIBLE);
            ((SlidingUpPanelFragment) nowPlayingScreenFragment).setsongText(songDetails);
        }

    }

    public void selectedNowPlayingScreen2(SongInfoModel songDetails) {
        // Same loading state as selectedNowPlayingScreen0, applied only to a NowPlayingScreen2.
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);
        if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
            ((NowPlayingScreen2) nowPlayingScreenFragment).playSlideImage.setClickable(false);
            ((NowPlayingScreen2) nowPlayingScreenFragment).PlayPauseImage.setClickable(false);
            ((NowPlayingScreen2) nowPlayingScreenFragment).songBufferProgress.setVisibility(View.VISIBLE);
            ((NowPlayingScreen2) nowPlayingScreenFragment).songBufferProgressBig.setVisibility(View.VISIBLE);
            ((NowPlayingScreen2) nowPlayingScreenFragment).setsongText(songDetails);
        }
    }

    public void selectedNowPlayingScreen3(SongInfoModel songDetails) {
        // Same loading state, applied only to a NowPlayingScreen3.
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);
        if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
            ((NowPlayingScreen3) nowPlayingScreenFragment).playSlideImage.setClickable(false);
            ((NowPlayingScreen3) nowPlayingScreenFragment).PlayPauseImage.setClickable(false);
            ((NowPlayingScreen3) nowPlayingScreenFragment).songBufferProgress.setVisibility(View.VISIBLE);
            ((NowPlayingScreen3) nowPlayingScreenFragment).songBufferProgressBig.setVisibility(View.VISIBLE);
            ((NowPlayingScreen3) nowPlayingScreenFragment).setsongText(songDetails);
        }
    }

    public void selectedNowPlayingScreen4(SongInfoModel songDetails) {
        // Same loading state, applied only to a NowPlayingScreen4.
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);
        if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
            ((NowPlayingScreen4) nowPlayingScreenFragment).playSlideImage.setClickable(false);
            ((NowPlayingScreen4) nowPlayingScreenFragment).PlayPauseImage.setClickable(false);
            ((NowPlayingScreen4) nowPlayingScreenFragment).songBufferProgress.setVisibility(View.VISIBLE);
            ((NowPlayingScreen4) nowPlayingScreenFragment).songBufferProgressBig.setVisibility(View.VISIBLE);
            ((NowPlayingScreen4) nowPlayingScreenFragment).setsongText(songDetails);
        }
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Passes the slide offset to the fragment matching the stored index. The index is one
        // value, so at most one of the four conditions holds.
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);
        if (storageUtil.getSelectScreen() == 0 && nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
            ((SlidingUpPanelFragment) nowPlayingScreenFragment).onPanelSlideUp(slideOffset);
        }
        if (storageUtil.getSelectScreen() == 1 && nowPlayingScreenFragment instanceof NowPlayingScreen2) {
            ((NowPlayingScreen2) nowPlayingScreenFragment).onPanelSlideUp(slideOffset);
        }
        if (storageUtil.getSelectScreen() == 2 && nowPlayingScreenFragment instanceof NowPlayingScreen3) {
            ((NowPlayingScreen3) nowPlayingScreenFragment).onPanelSlideUp(slideOffset);
        }
        if (storageUtil.getSelectScreen() == 3 && nowPlayingScreenFragment instanceof NowPlayingScreen4) {
            ((NowPlayingScreen4) nowPlayingScreenFragment).onPanelSlideUp(slideOffset);
        }

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);

        // Only EXPANDED and COLLAPSED are handled; the other panel states, such as HIDDEN or
        // DRAGGING, leave the fragments untouched.
        if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            if (storageUtil.getSelectScreen() == 0 && nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
                ((SlidingUpPanelFragment) nowPlayingScreenFragment).setPlaySlideImagefalse();
            }
            if (storageUtil.getSelectScreen() == 1 && nowPlayingScreenFragment instanceof NowPlayingScreen2) {
                ((NowPlayingScreen2) nowPlayingScreenFragment).setPlaySlideImagefalse();
            }
            if (storageUtil.getSelectScreen() == 2 && nowPlayingScreenFragment instanceof NowPlayingScreen3) {
                ((NowPlayingScreen3) nowPlayingScreenFragment).setPlaySlideImagefalse();
            }
            if (storageUtil.getSelectScreen() == 3 && nowPlayingScreenFragment instanceof NowPlayingScreen4) {
                ((NowPlayingScreen4) nowPlayingScreenFragment).setPlaySlideImagefalse();
                // For screen 3 only, the fragment's backgroundImage becomes the panel's drag view
                // on expand; collapsing does not reset it here.
                slidingUpPanelLayout.setDragView(((NowPlayingScreen4) nowPlayingScreenFragment).backgroundImage);
            }


        } else if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            if (storageUtil.getSelectScreen() == 0 && nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
                ((SlidingUpPanelFragment) nowPlayingScreenFragment).setPlaySlideImagetrue();
            }
            if (storageUtil.getSelectScreen() == 1 && nowPlayingScreenFragment instanceof NowPlayingScreen2) {
                ((NowPlayingScreen2) nowPlayingScreenFragment).setPlaySlideImagetrue();
            }
            if (storageUtil.getSelectScreen() == 2 && nowPlayingScreenFragment instanceof NowPlayingScreen3) {
                ((NowPlayingScreen3) nowPlayingScreenFragment).setPlaySlideImagetrue();
            }
            if (storageUtil.getSelectScreen() == 3 && nowPlayingScreenFragment instanceof NowPlayingScreen4) {
                ((NowPlayingScreen4) nowPlayingScreenFragment).setPlaySlideImagetrue();
            }


        }
    }


    @Override
    protected void onResume() {
        super.onResume();


        // Registering here and unregistering in onPause means broadcasts sent while the activity
        // is paused are not delivered to the fragments.
        registerSelectScreenReceiver();
        // A screen picked in SelectNowPlayingScreens while this activity was behind it.
        if (shownScreen != storageUtil.getSelectScreen()) {
            shownScreen = storageUtil.getSelectScreen();
            // Swaps in a new fragment for the newly stored index; an index outside 0 to 3 still
            // updates shownScreen but leaves the old fragment in place.
            updateNowPlayingScreen(shownScreen);
        }
        // Full-screen mode first clears FLAG_LAYOUT_NO_LIMITS and then sets FLAG_FULLSCREEN.
        // Otherwise full screen is cleared, and on API 21 and later the status bar is painted
        // black, since setStatusBarColor exists only from Lollipop.
        if (storageUtil.getFullScreenCheck()) {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(playbackReceiver);

    }

    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed; only otherwise does the default back handling run.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Targets the track at the stored index of the stored queue. Any read failure leaves
     * audioFile null, so nothing is written, and only a FieldDataInvalidException or
     * CannotWriteException is caught closer in.
     */
    public void changeAlbumArt(Uri selectedImage) {

        // Puts jaudiotagger into its Android mode before any file is read.
        TagOptionSingleton.getInstance().setAndroid(true);
        try {

            AudioFile audioFile = null;

            try {
                // The path comes from the stored queue at the stored index, so it always targets
                // the current track rather than one passed in.
                audioFile = AudioFileIO.read(new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData()));
            } catch (CannotReadException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TagException e) {
                e.printStackTrace();
            } catch (ReadOnlyFileException e) {
                e.printStackTrace();
            } catch (InvalidAudioFrameException e) {
                e.printStackTrace();
            }

            Tag tag = null;
            if (audioFile != null) {
                tag = audioFile.getTag();
            }
            if (tag != null) {

                Artwork artwork;
                try {
                    // Existing artwork fields are deleted before the new one is set, so the tag
                    // ends up holding only the chosen image.
                    artwork = ArtworkFactory.createArtworkFromFile(new File(selectedImage.getPath()));
                    tag.deleteArtworkField();
                    tag.setField(artwork);
                } catch (FieldDataInvalidException e) {
                    e.printStackTrace();
                }

            }
            // The commit runs whenever the file was read, even if the tag was null and nothing
            // changed.
            if (audioFile != null) {
                try {
                    audioFile.commit();
                } catch (CannotWriteException e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            // Takes any other exception, such as an IOException from createArtworkFromFile, so the
            // method still goes on to the scan request below.
            e.printStackTrace();
        }
        // Requests a media scan of the same file through a system-wide broadcast, so MediaStore
        // can pick up the new tags. It is sent even when reading or writing failed.
        Uri newUri = Uri.fromFile(new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData()));
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                newUri));
    }

    // Binding this Client to the AudioPlayer Service
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            // player and serviceBound are set only here; playAudio switches to the broadcast
            // branch from now on.
            player = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The platform calls this only when the service connection is lost unexpectedly, not
            // on a normal unbind.
            serviceBound = false;
        }
    };

    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true when the active network is Wi-Fi or mobile data, so a phone on cellular
        // only also yields true. It returns false when there is no ConnectivityManager or no
        // active network.
        return cm != null && cm.getActiveNetworkInfo() != null && (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI || cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The app's ContextWrapper, given the value getLang reads from the base context, wraps
        // newBase first, and the Calligraphy wrapper goes outermost.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(com.pelnotra.musicana.ContextWrapper.wrap(newBase, com.pelnotra.musicana.ContextWrapper.getLang(newBase))));
    }


    @Override
    public void updateNowPlayingScreen(int screen) {

        // Unlike setNowPlayingScreen, this uses constructors and has no fallback: an index such as
        // 5 adds nothing and keeps the current fragment.
        if (screen == 0) {
            addCurrentNowPlayingScreen(new SlidingUpPanelFragment());
        } else if (screen == 1) {
            addCurrentNowPlayingScreen(new NowPlayingScreen2());
        } else if (screen == 2) {
            addCurrentNowPlayingScreen(new NowPlayingScreen3());
        } else if (screen == 3) {
            addCurrentNowPlayingScreen(new NowPlayingScreen4());
        }

    }

    /**
     * Returns the first album whose name equals albumName, or null when nothing matches.
     * Matching is exact, through a bound "=?" argument.
     */
    public AlbumsModel getAlbumDetails(String albumName) {
        AlbumsModel thisAlbum = null;
        Uri albumsUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] PROJECTION_ALBUM = new String[]{
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                MediaStore.Audio.Albums.ALBUM};


        String SELECTION_ALBUM = MediaStore.Audio.Albums.ALBUM + "=?";
        String[] SELECTIONARG_ALBUM = {albumName};
        Cursor cursorAlbum = getContentResolver().query(albumsUri, PROJECTION_ALBUM, SELECTION_ALBUM, SELECTIONARG_ALBUM, null);
        // A null cursor is treated the same as zero rows, so the method returns null.
        int totalCount = cursorAlbum != null ? cursorAlbum.getCount() : 0;
        if (totalCount > 0) {
            cursorAlbum.moveToFirst();
            // Only the first row is read when several albums share the name.
            long album_id = cursorAlbum.getLong(cursorAlbum.getColumnIndex(MediaStore.Audio.Media._ID));
            String album_name = cursorAlbum.getString(cursorAlbum.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, album_id);
            String album_art = albumArtUri.toString();
            // The track count is kept as a string, as AlbumsModel takes it.
            String totalTrack = cursorAlbum.getString(cursorAlbum.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
            String album_author = cursorAlbum.getString(cursorAlbum.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            thisAlbum = new AlbumsModel(album_id, album_name, album_art, totalTrack, album_author);
            cursorAlbum.close();
        }
        return thisAlbum;
    }

    /**
     * Returns the first artist whose name equals artistName exactly, or null when nothing
     * matches. All columns, including _ID, are read as strings.
     */
    public ArtistsModel getArtistDetails(String artistName) {
        ArtistsModel thisArtist = null;
        Uri artistsUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] PROJECTION_ARTIST = new String[]{
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS

        };


        String SELECTION_ARTIST = MediaStore.Audio.Artists.ARTIST + "=?";
        String[] SELECTIONARG_artist = {artistName};
        Cursor cursorArtist = getContentResolver().query(artistsUri, PROJECTION_ARTIST, SELECTION_ARTIST, SELECTIONARG_artist, null);

        // A null cursor counts as zero rows, giving a null result.
        int totalCount = cursorArtist != null ? cursorArtist.getCount() : 0;
        if (totalCount > 0) {
            cursorArtist.moveToFirst();
            String artist_name = cursorArtist.getString(cursorArtist.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
            String artist_id = cursorArtist.getString(cursorArtist.getColumnIndex(MediaStore.Audio.Artists._ID));
            String artist_totalAlbum = cursorArtist.getString(cursorArtist.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
            String artist_totalTracks = cursorArtist.getString(cursorArtist.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

            // The constructor takes name, id, album count and track count, in that order.
            thisArtist = new ArtistsModel(artist_name, artist_id, artist_totalAlbum, artist_totalTracks);
            cursorArtist.close();
        }
        return thisArtist;
    }

    /**
     * Clears the selection for each layout and the song at the same index, so songInfoModels must
     * be at least as long as layouts. Afterwards the caller's layouts list is emptied, and the arc
     * menu is closed if open and then hidden. Handler() binds to the calling thread's Looper, so
     * this must run on a thread that has one, such as the UI thread.
     */
    public void deSelectLayouts(ArrayList<LinearLayout> layouts, ArrayList<SongInfoModel> songInfoModels, final ArcMenu arcMenu) {

        for (int i = 0; i < layouts.size(); i++) {
            layouts.get(i).setBackgroundColor(getResources().getColor(R.color.transparent));
            songInfoModels.get(i).setSelected(false);

        }
        // Empties the caller's own list, so later reads of it see no selection.
        layouts.clear();

        // The menu is toggled only when open; toggling a closed menu would open it.
        if (arcMenu.isMenuOpened())
            arcMenu.toggleMenu();

        // Hiding is delayed by half a second after the toggle starts closing the menu; the arcMenu
        // reference is held until then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                arcMenu.setVisibility(View.GONE);
            }
        }, 500);


    }


}
