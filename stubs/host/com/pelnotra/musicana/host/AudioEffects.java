/*
 * Stand-in for the device's audio effect engines, for tests under Robolectric. Robolectric's own
 * shadow keeps every parameter written to an effect and reads it back, but on this SDK it does not
 * note the audio session an effect is made on, its equalizer has no band level range, centre
 * frequencies or presets, and reading a parameter never written fails. These shadows add what a
 * device's engines report: the effects on each session, 0 for a parameter never written, and a
 * five band equalizer from -15 dB to +15 dB with the usual device presets (choosing one sets its
 * band levels). Apply with @Config(shadows = {AudioEffects.DeviceEffect.class,
 * AudioEffects.DeviceEqualizer.class}).
 */
package com.pelnotra.musicana.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class AudioEffects {

    /** Band centres in milliHertz. */
    public static final int[] CENTRES = {60000, 230000, 910000, 3600000, 14000000};
    public static final short LOWEST = -1500, HIGHEST = 1500;
    public static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    /** Band levels in millibels of each preset. */
    public static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    private static final List<DeviceEffect> EFFECTS = new ArrayList<>();

    /** The effect of this type made last on the audio session, or null. */
    public static <T extends AudioEffect> T on(int session, Class<T> type) {
        T found = null;
        for (DeviceEffect effect : EFFECTS) {
            if (effect.session == session && type.isInstance(effect.real)) {
                found = type.cast(effect.real);
            }
        }
        return found;
    }

    private static int arg(ByteBuffer param, int index) {
        return param.duplicate().order(ByteOrder.nativeOrder()).getInt(index * 4);
    }

    private static Optional<ByteBuffer> value(byte[] bytes) {
        return Optional.of(ByteBuffer.wrap(bytes));
    }

    @Implements(AudioEffect.class)
    public static class DeviceEffect extends ShadowAudioEffect {
        @RealObject
        AudioEffect real;
        int session;
        private final Set<ByteBuffer> written = new HashSet<>();

        @Implementation
        protected int native_setup(Object self, String type, String uuid, int priority, int audioSession, int deviceType,
                                   String deviceAddress, int[] id, Object[] desc, Parcel attributionSource, boolean probe) {
            session = audioSession;
            EFFECTS.add(this);
            return AudioEffect.SUCCESS;
        }

        @Override
        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            written.add(ByteBuffer.wrap(Arrays.copyOf(param, psize)));
            return super.native_setParameter(psize, param, vsize, value);
        }

        /** A parameter never written, and not one the engine reports itself, reads as 0. */
        @Override
        @Implementation
        protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
            ByteBuffer key = ByteBuffer.wrap(Arrays.copyOf(param, psize));
            if (written.contains(key) || getDefaultParameter(key).isPresent()) {
                return super.native_getParameter(psize, param, vsize, value);
            }
            Arrays.fill(value, 0, vsize, (byte) 0);
            return vsize;
        }
    }

    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends DeviceEffect {

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            switch (arg(param, 0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    return value(AudioEffect.shortToByteArray((short) CENTRES.length));
                case Equalizer.PARAM_LEVEL_RANGE:
                    return value(AudioEffect.concatArrays(AudioEffect.shortToByteArray(LOWEST), AudioEffect.shortToByteArray(HIGHEST)));
                case Equalizer.PARAM_CENTER_FREQ:
                    return value(AudioEffect.intToByteArray(CENTRES[arg(param, 1)]));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return value(AudioEffect.shortToByteArray((short) PRESETS.length));
                case Equalizer.PARAM_GET_PRESET_NAME:
                    return value((PRESETS[arg(param, 1)] + "\0").getBytes());
                default:
                    return Optional.empty();
            }
        }

        /** Choosing a preset sets the band levels to the preset's. */
        @Override
        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            if (arg(ByteBuffer.wrap(param), 0) == Equalizer.PARAM_CURRENT_PRESET) {
                short[] levels = LEVELS[AudioEffect.byteArrayToShort(value)];
                for (int band = 0; band < levels.length; band++) {
                    byte[] bandParam = AudioEffect.concatArrays(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL), AudioEffect.intToByteArray(band));
                    super.native_setParameter(8, bandParam, 2, AudioEffect.shortToByteArray(levels[band]));
                }
            }
            return super.native_setParameter(psize, param, vsize, value);
        }
    }
}
