/*
 * Robolectric tests of the equalizer screen against a freshly created MediaPlayerService whose
 * audio effects run on the shadow classes from AudioEffects. Each test calls open() and then acts
 * on the screen's views by clicks or synthetic touches. It checks both the player's effects and
 * what the views show. Calling open() a second time builds a new service and a new screen over the
 * same stored settings, so those checks prove the settings kept through StorageUtil are read back.
 * The @Before method stores choice 1 with the switch on, and some tests overwrite that before
 * opening.
 */
package com.pelnotra.musicana.views.activity;

import android.app.Application;
import android.content.ComponentName;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.host.AudioEffects;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.MediaPlayerService;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen at 411 by 891 dp so every view is laid out with a real size, which
 * touch() needs to turn fractions into pixel positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = {AudioEffects.DeviceEffect.class, AudioEffects.DeviceEqualizer.class})
public class MusicanaEqualizerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Built over the same application as every service and screen in the test, so values the
    // screen saves here are what the next open() reads.
    private final StorageUtil storage = new StorageUtil(app);
    // Reassigned on each open(); effect() and levels() always read the most recent player.
    private MediaPlayerService player;
    private MusicanaEqualizer screen;
    // Kept so a test can drive the screen through pause, stop and destroy itself.
    private ActivityController<MusicanaEqualizer> opening;

    @Before
    public void chooseOwnEqualizerSwitchedOn() {
        storage.setEqualizerChoice(1);
        storage.setEqualizerStatus(true);
    }

    /** A new player service (as after a restart), then the screen, which binds to it and starts it. */
    private void open() {
        // Only created here; the start command is delivered further down, after the screen has
        // asked for it.
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class).create();
        player = controller.get();
        // Makes the screen's bindService call connect to this player's binder rather than to any
        // other instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), player.onBind(null));
        opening = Robolectric.buildActivity(MusicanaEqualizer.class).create();
        // As on a device, the screen's start command reaches the service before the binding does.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        screen = opening.start().resume().visible().get();
        // Runs the main-thread tasks queued during start-up, such as delivering the binding,
        // before the test reads any view or effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The effect of that type on the player's audio session. */
    private <T extends AudioEffect> T effect(Class<T> type) {
        // Looked up by session id, so after a second open() this returns the new player's effect,
        // not the old one's.
        return AudioEffects.on(player.mediaPlayer.getAudioSessionId(), type);
    }

    /** A finger put down and lifted at a fraction of the view's width and height. */
    private View touch(int id, float x, float y) {
        View view = screen.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the view, since the events go straight to it: x = 0.75 on a
        // 400 px wide bar gives 300 px. The up event follows 100 ms later at the same point,
        // making it a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * view.getWidth(), y * view.getHeight(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x * view.getWidth(), y * view.getHeight(), 0));
        return view;
    }

    private int[] bars() {
        // Bars are read in band order, seekBar1 being band 0.
        int[] ids = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5};
        int[] progress = new int[5];
        for (int i = 0; i < 5; i++) {
            progress[i] = ((SeekBar) screen.findViewById(ids[i])).getProgress();
        }
        return progress;
    }

    /** The band levels of the player's equalizer, as bar positions. */
    private int[] levels() {
        int[] levels = new int[5];
        for (short band = 0; band < 5; band++) {
            // Subtracting LOWEST turns a level into a bar position, so a band at LOWEST reads as 0
            // and the result can be compared directly with bars().
            levels[band] = player.getEqualizerInstance().getBandLevel(band) - AudioEffects.LOWEST;
        }
        return levels;
    }

    /** A device preset's band levels, as bar positions. */
    private static int[] preset(int index) {
        int[] bars = new int[5];
        for (int band = 0; band < 5; band++) {
            // Row index of LEVELS is the preset number; the tests pair tab position p with
            // preset(p - 1) because tab 0 is Current.
            bars[band] = AudioEffects.LEVELS[index][band] - AudioEffects.LOWEST;
        }
        return bars;
    }

    private TabLayout tabs() {
        return screen.findViewById(R.id.preset_type_tablayout);
    }

    // The tab strip's first child holds one view per tab, and clicking that view selects the tab
    // as a user's tap would.
    private void clickTab(int position) {
        ((ViewGroup) tabs().getChildAt(0)).getChildAt(position).performClick();
    }

    @Test
    public void switchTurnsTheEffectsOffAndOn() {
        open();
        CompoundButton onOff = screen.findViewById(R.id.equalizerSwitch);
        // Both are on because @Before stored the switch as on.
        assertTrue(onOff.isChecked() && player.getEqualizerInstance().getEnabled());
        onOff.performClick();
        // Turning off must disable the virtualizer and the reverb as well as the equalizer.
        assertFalse(player.getEqualizerInstance().getEnabled() || effect(Virtualizer.class).getEnabled() || effect(PresetReverb.class).getEnabled());
        assertFalse(storage.getEqualizerStatus());
        onOff.performClick();
        assertTrue(player.getEqualizerInstance().getEnabled() && effect(Virtualizer.class).getEnabled() && storage.getEqualizerStatus());
    }

    @Test
    public void bandSliderSetsItsBandKeptAsCurrentAfterARestart() {
        open();
        assertEquals("60Hz 230Hz 910Hz 3600Hz 14KHz", text(R.id.textView1) + " " + text(R.id.textView2) + " "
                + text(R.id.textView3) + " " + text(R.id.textView4) + " " + text(R.id.textView5));
        // Tab 2 applies preset 1; moving band 3 then leaves band 0 at preset 1's value and moves
        // the selection to Current at tab 0.
        clickTab(2);
        touch(R.id.seekBar3, 0.75f, 0.5f);
        int[] set = bars();
        assertEquals(preset(1)[0], set[0]);
        assertEquals(0, tabs().getSelectedTabPosition());
        assertArrayEquals(set, levels());
        // Second open acts as a restart: the player's levels and the bars must both match what was
        // set before it.
        open();
        assertArrayEquals(set, levels());
        assertArrayEquals(set, bars());
    }

    @Test
    public void presetTabAppliesItsLevelsAgainAfterARestart() {
        open();
        // Eleven tabs: Current followed by ten device presets, the last of them Rock.
        assertEquals(11, tabs().getTabCount());
        assertEquals("Current", tabs().getTabAt(0).getText());
        assertEquals("Rock", tabs().getTabAt(10).getText());
        clickTab(10);
        assertArrayEquals(preset(9), levels());
        assertArrayEquals(preset(9), bars());
        open();
        assertArrayEquals(preset(9), levels());
        assertEquals(10, tabs().getSelectedTabPosition());
    }

    @Test
    public void savedPresetNeedsANameAndIsListedAndApplied() {
        open();
        clickTab(8);
        touch(R.id.seekBar1, 0.2f, 0.5f);
        int[] mine = bars();
        Screen.tap(screen, R.string.equalizer_save);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Pressed with the name still empty, it only shows a toast and adds no tab.
        dialog.findViewById(R.id.okImageButton).performClick();
        assertEquals("Cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(11, tabs().getTabCount());
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText("Mine");
        dialog.findViewById(R.id.okImageButton).performClick();
        assertEquals(12, tabs().getTabCount());
        assertEquals("Mine", tabs().getTabAt(11).getText());
        // Switching to another preset before going back to Mine makes the check below prove that
        // Mine's saved levels are applied, not leftovers of the touch.
        clickTab(3);
        clickTab(11);
        assertArrayEquals(mine, levels());
        open();
        // After the restart the selected tab is Mine, so a user-saved preset stays selected too.
        assertEquals("Mine", tabs().getTabAt(tabs().getSelectedTabPosition()).getText());
        assertArrayEquals(mine, levels());
    }

    @Test
    public void reverbChoiceIsAppliedAndKept() {
        open();
        screen.findViewById(R.id.rb_medium_center_hall).performClick();
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, effect(PresetReverb.class).getPreset());
        open();
        assertTrue(((CompoundButton) screen.findViewById(R.id.rb_medium_center_hall)).isChecked());
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, effect(PresetReverb.class).getPreset());

        // closed, the screen lets go of the service and of its reverb and virtualizer
        PresetReverb reverb = effect(PresetReverb.class);
        // Both effects are held before the screen is destroyed, because afterwards only these
        // instances show whether they were released.
        Virtualizer virtualizer = effect(Virtualizer.class);
        opening.pause().stop().destroy();
        // Exactly one connection is unbound: the screen's binding to the player.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // A released AudioEffect throws IllegalStateException when used, so both calls prove
        // release.
        assertThrows(IllegalStateException.class, reverb::getEnabled);
        assertThrows(IllegalStateException.class, virtualizer::getEnabled);
    }

    @Test
    public void dialsAndLoudnessAreAppliedAndKept() {
        // switched on while a song plays
        storage.setEqualizerStatus(false);
        open();
        screen.findViewById(R.id.equalizerSwitch).performClick();
        // The touches land near the right edge of the bass dial and the bottom of the width dial;
        // the assertion below only requires each to give positive progress.
        float bass = ((CircularSeekBar) touch(R.id.bass_bar, 0.95f, 0.5f)).getProgress();
        float width = ((CircularSeekBar) touch(R.id.virtualization_bar, 0.5f, 0.95f)).getProgress();
        int loud = ((SeekBar) touch(R.id.amp_seekbar, 0.3f, 0.5f)).getProgress();
        assertTrue(bass > 0 && width > 0 && loud > 0);
        // The dial's float progress is truncated to int before comparing with the effect's rounded
        // strength.
        assertEquals((int) bass, effect(BassBoost.class).getRoundedStrength());
        assertEquals((int) width, effect(Virtualizer.class).getRoundedStrength());
        assertEquals(loud, (int) effect(LoudnessEnhancer.class).getTargetGain());
        open();
        assertEquals((int) bass, effect(BassBoost.class).getRoundedStrength());
        assertEquals((int) width, effect(Virtualizer.class).getRoundedStrength());
        assertEquals(loud, (int) effect(LoudnessEnhancer.class).getTargetGain());
        // The loudness bar itself is also restored after the restart, not just the effect's gain.
        assertEquals(loud, ((SeekBar) screen.findViewById(R.id.amp_seekbar)).getProgress());
    }

    @Test
    public void screenBuildsTheEqualizerOfAPlayerStartedForTheSystemOne() {
        // With choice 0 the screen still builds its own eleven tabs, and clicking Rock still sets
        // the player's bands.
        storage.setEqualizerChoice(0);
        open();
        assertEquals(11, tabs().getTabCount());
        clickTab(10);
        assertArrayEquals(preset(9), levels());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
