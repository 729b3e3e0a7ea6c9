/*
 * Runs the audio effects for one playback session: a DynamicsProcessing pre-EQ (API 28 and up),
 * plus BassBoost, Virtualizer and an auxiliary PresetReverb. The last values applied are kept in
 * fields so that saveSettings can write them to PrefsStore and firstInitialize can read them back.
 * Session id, Context, volume and the current MediaPlayer all come from the playback bridge held
 * by EqualizerManager, so that bridge must be set before any effect is built.
 * setSoundEffectEnabled(true) rebuilds the EQ through initEqualizer and then reapplies the stored
 * bass, virtualizer and reverb values; false releases the effects instead.
 */
package app.equalizer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;

import java.util.Arrays;

import app.contract.AudioEffectEngine;
import app.util.DefaultPresetValues;
import app.util.EqLogger;
import app.util.EqualizerUtils;
import app.util.PrefsStore;

public class EffectEqualizer implements AudioEffectEngine {
    private DynamicsProcessing dynamicsProcessing;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    /**
     * Gain per band, in the units handed to EqBand.setGain. It comes from the parsed preference
     * string (ten entries by default), or is a zeroed ten-slot array when setBandLevel runs first.
     */
    private int[] bandLevels;
    private static AudioManager audioManager;
    /**
     * These three hold the last value passed in or loaded by firstInitialize, not a value read
     * back from the effect. bassLevel and virtualizerLevel change only when their effect exists
     * and supports strength.
     */
    private int bassLevel;
    private short reverbPreset;
    private int virtualizerLevel;
    /**
     * Template Eq whose bands get cutoffs and gains. Whole copies of it are pushed to every
     * channel during init, and single bands are pushed by setBandLevel.
     */
    private DynamicsProcessing.Eq equalizer;


    /**
     * Holder idiom: INSTANCE is built on the first call to instance(), and the JVM's
     * class-initialisation locking makes that happen exactly once.
     */
    private static class InstanceHolder {
        private static final EffectEqualizer INSTANCE = new EffectEqualizer();
    }

    public static EffectEqualizer instance() {
        return EffectEqualizer.InstanceHolder.INSTANCE;
    }

    /**
     * Returns the music stream volume as a fraction of its maximum; for example, 6 of 15 gives
     * 0.4. It uses the given manager, or looks one up from the bridge's Context when null. Any
     * exception, including a missing bridge, yields 0.3.
     */
    private float getVoiceLevel(AudioManager audioManager) {
        float result = 0.3F;
        try {
            AudioManager mAudioManager = null;
            if (audioManager == null) {
                mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            } else {
                mAudioManager = audioManager;
            }
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The cast must come before the division, because int division would give 0 for every
            // volume below the maximum.
            return (float) currentVolume / maxVolume;
        } catch (Exception exception) {
            EqLogger.d("测试", "异常##" + EffectEqualizer.class.getSimpleName() + "#getVoiceLevel#" + exception.getMessage());
        }
        return result;
    }

    /**
     * Both this and getContext go straight through the manager's playback bridge, so they throw
     * NullPointerException until setPlaybackBridge has run.
     */
    public int getSessionId() {
        return EqualizerManager.getInstance().getPlaybackBridge().eq_getSessionID();
    }

    public Context getContext() {
        return EqualizerManager.getInstance().getPlaybackBridge().eq_getContext();
    }

    /**
     * Creates the BassBoost once, with priority 1000, and only for a non-zero session. With
     * session 0 or no strength support it returns true without storing the level. The short cast
     * truncates, so 40000 becomes -25536.
     */
    @Override
    public boolean setBassBoostLevel(int level) {
        try {
            if (bassBoost == null && !(getSessionId() == 0)) {
                bassBoost = new BassBoost(1000, getSessionId());
                bassBoost.setEnabled(true);
            }
            if (bassBoost == null || !bassBoost.getStrengthSupported()) {
                return true;
            }
            // Stored before setStrength, so saveSettings persists the value even when setStrength
            // then throws and false is returned.
            this.bassLevel = level; // 用于持久化保存使用
            bassBoost.setStrength((short) level);
        } catch (Throwable e) {
            EqLogger.d("EQCompatForTenInService","异常#eq_setBassBoostValue#" + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public int getBassLevel() {
        return bassLevel;
    }

    /**
     * The range reported to callers is fixed at -15 to 15; setBandLevel itself does not clamp to
     * it.
     */
    @Override
    public int getMinBandLevel() {
        return -15;
    }

    @Override
    public int getMaxBandLevel() {
        return 15;
    }

    /**
     * Builds a fresh DynamicsProcessing and loads reverb, bass, virtualizer and band levels from
     * PrefsStore, but applies only the band gains. Bass, virtualizer and reverb wait for
     * setSoundEffectEnabled. Unlike initEqualizer, it never calls setEnabled on the processing
     * object.
     */
    @Override
    public void firstInitialize() {
        try {
            EqLogger.d("EQCompatForTenInService","eq_firstInitEqualizer1##");
            synchronized (this) {
                int sdkInversion = Build.VERSION.SDK_INT;
                // DynamicsProcessing exists only from API 28, so on older devices this method does
                // nothing.
                if (sdkInversion >= 28) {
                    // Arguments are: variant, one channel, pre-EQ on with BAND_COUNT bands,
                    // multiband compressor on with BAND_COUNT bands, post-EQ on with BAND_COUNT
                    // bands, and limiter on. Only the pre-EQ is configured afterwards.
                    DynamicsProcessing.Config.Builder builder = new DynamicsProcessing.Config.Builder(
                            DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION,
                            1,
                            true,
                            DefaultPresetValues.BAND_COUNT,
                            true,
                            DefaultPresetValues.BAND_COUNT,
                            true,
                            DefaultPresetValues.BAND_COUNT,
                            true
                    );
                    // Frees the previous instance first, so repeated initialisation doesn't leave
                    // an older native effect on the session.
                    release();
                    dynamicsProcessing = new DynamicsProcessing(DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, getSessionId(), builder.build());
                    equalizer = new DynamicsProcessing.Eq(
                            true,
                            true,
                            DefaultPresetValues.BAND_COUNT
                    );

                    // PrefsStore.get returns Object, and these casts assume the stored types match
                    // the defaults. A mismatch throws ClassCastException into the catch and stops
                    // initialisation midway. The defaults are reverb 0 (off), bass 500 and
                    // virtualizer 500.
                    this.reverbPreset = (short) ((Integer) PrefsStore.get(getContext(), "reverb", 0)).intValue();
                    this.bassLevel = (Integer) PrefsStore.get(getContext(), "bass_level", 500);
                    this.virtualizerLevel = (Integer) PrefsStore.get(getContext(), "virtualizer_level", 500);
                    bandLevels = EqualizerUtils.parseIntArray((String) PrefsStore.get(getContext(), "eq_values", "[4, 2, 2, 0, -1, 3, 4, 1, 1, 3 ]"));
                    // A null parse result falls back to the same ten default gains. A stored array
                    // shorter than BAND_COUNT throws in the loop below.
                    if (bandLevels == null) {
                        bandLevels = EqualizerUtils.parseIntArray("[4, 2, 2, 0, -1, 3, 4, 1, 1, 3 ]");
                    }
                    // Each pass sets one band's cutoff, lets setBandLevel store and push its gain,
                    // then pushes the whole template. Because the template is re-pushed every
                    // pass, the last pass carries all bands.
                    for (int index = 0; index < DefaultPresetValues.BAND_COUNT; index++) {
                        equalizer.getBand(index).setCutoffFrequency(DefaultPresetValues.CUTOFF_FREQUENCIES[index]);
                        this.setBandLevel(index, bandLevels[index]);
                        dynamicsProcessing.setPreEqAllChannelsTo(equalizer);
                    }
                }
            }
        } catch (Throwable e) {
            EqLogger.d("EQCompatForTenInService","异常eq_firstInitEqualizer##" + e.getMessage());
        }
    }

    /**
     * Accepts every preset number. An invalid one fails later inside PresetReverb.setPreset, which
     * setReverbPreset reports as false.
     */
    @Override
    public boolean isPresetSupported(int reverbPreset) {
        return true;
    }

    @Override
    public void saveSettings() {
        try {
            // Arrays.toString yields the "[a, b, ...]" form that parseIntArray reads back in
            // firstInitialize.
            String bassboosstemp = Arrays.toString(bandLevels);
            EqLogger.d("EQCompatForFiveInService", "Effect values Commit" + bassboosstemp);

            if (bassboosstemp != null) {
                PrefsStore.put(getContext(), "eq_values", bassboosstemp);
            }

            PrefsStore.put(getContext(), "reverb", this.reverbPreset);
            PrefsStore.put(getContext(), "virtualizer_level", this.virtualizerLevel);
            PrefsStore.put(getContext(), "bass_level", this.bassLevel);
        } catch (Exception e) {
            EqLogger.d("EQCompatForTenInService","存储保存的EQ值失败！");
        }
    }

    @Override
    public void setSoundEffectEnabled(boolean enabled) {
        if (enabled) {
            try {
                // 开启均衡
                EqualizerManager.getInstance().getPlaybackBridge().eq_setIsSoundEffect(enabled);

                EqLogger.d("测试--", "#MusicSerivce#setSoundEffectEnabled#EQ...1");
                // Rebuilds the processing object in the enabled state. On failure the method
                // switches to the disable branch, which releases the effects and still pushes the
                // volume.
                boolean isAvailable_equalizer = EqualizerManager.getInstance().getEqualizer().initEqualizer(true);

                if(!isAvailable_equalizer) {
                    EqLogger.d(getClass().getSimpleName(), "#eq_setSoundEffectEnabled#发送异常，直接返回~");
                    setSoundEffectEnabled(false);
                    return;
                }

                EqLogger.d("测试--", "#MusicSerivce#setSoundEffectEnabled#EQ...2");

                // Goes through whichever engine the manager holds. Bass and virtualizer are
                // recreated if releaseAll nulled them, while the reverb object survives releaseAll
                // and is re-enabled.
                EqualizerManager.getInstance().getEqualizer().setBassBoostLevel(bassLevel);
                EqualizerManager.getInstance().getEqualizer().setVirtualizerLevel(virtualizerLevel);
                if (isAvailable_equalizer) {
                    EqualizerManager.getInstance().getEqualizer().setReverbPreset(reverbPreset);
                }

                float volumeLevel = getVoiceLevel(audioManager);
                // The bridge takes volume as a percentage, so 0.4 becomes 40 and the 0.3 fallback
                // becomes 30.
                EqualizerManager.getInstance().getPlaybackBridge().eq_setVolume((int) (volumeLevel * 100));
                EqLogger.d("测试--", getClass().getSimpleName() + "#setSoundEffectEnabled#均衡设置成功...");
            } catch (Exception exception) {
                EqLogger.d("测试", "异常#有均衡时#" + EffectEqualizer.class.getSimpleName() + "#setSoundEffectEnabled#" + exception.getMessage());
            }
        } else {
            EqLogger.d("测试--",EffectEqualizer.class.getSimpleName() + "#setSoundEffectEnabled#设置无均衡..");
            EqualizerManager.getInstance().getPlaybackBridge().eq_setIsSoundEffect(enabled);
            // Releases everything except the reverb, which releaseAll only disables.
            EqualizerManager.getInstance().getEqualizer().releaseAll();
            try {
                float volumeLevel = getVoiceLevel(audioManager);
                EqualizerManager.getInstance().getPlaybackBridge().eq_setVolume((int) (volumeLevel * 100));

            } catch (Exception exception) {
                EqLogger.d("测试", "异常#无均衡时#" + EffectEqualizer.class.getSimpleName() + "#setSoundEffectEnabled#" + exception.getMessage());
            }
        }
    }

    /**
     * Stores the gain and, if the processing object exists, writes it into the template band and
     * pushes only that band to all channels. Below API 28 nothing is stored, yet true is returned.
     * A band outside the array or the Eq throws, which is caught and returns false.
     */
    @Override
    public boolean setBandLevel(int band, int level) {
        try {
            if (bandLevels == null) {
                bandLevels = new int[10];
            }
            
            int sdkInversion = Build.VERSION.SDK_INT;
            if (sdkInversion >= 28) {
                bandLevels[band] = level;
                if (dynamicsProcessing != null && equalizer != null) {
                    equalizer.getBand(band).setGain(bandLevels[band]);
                    dynamicsProcessing.setPreEqBandAllChannelsTo(band, equalizer.getBand(band));
                }
            }
            return true;
        } catch (Throwable e) {
            EqLogger.d("EQCompatForTenInService","异常##" + e.getMessage());
            return false;
        }
    }

    /**
     * Frees only the DynamicsProcessing; bass, virtualizer and reverb keep running. Both init
     * methods call it before building a new one.
     */
    @Override
    public void release() {
        if (dynamicsProcessing != null) {
            dynamicsProcessing.setEnabled(false);
            dynamicsProcessing.release();
            dynamicsProcessing = null;
        }
    }

    /**
     * Switches each existing effect off without releasing or nulling it. The setters only create
     * effects when the field is null, so nothing here is re-enabled by them except the reverb.
     */
    @Override
    public void disable() {
        if (dynamicsProcessing != null) {
            dynamicsProcessing.setEnabled(false);
        }

        if (bassBoost != null) {
            bassBoost.setEnabled(false);
        }

        if (virtualizer != null) {
            virtualizer.setEnabled(false);
        }

        if (presetReverb != null) {
            presetReverb.setEnabled(false);
        }
    }

    /**
     * Releases and nulls the processing, bass and virtualizer effects, so their setters rebuild
     * them on the next call. The reverb is only disabled and kept for setReverbPreset to reuse.
     */
    @Override
    public void releaseAll() {
        if (dynamicsProcessing != null) {
            dynamicsProcessing.setEnabled(false);
            dynamicsProcessing.release();
            dynamicsProcessing = null;
        }

        if (bassBoost != null) {
            bassBoost.setEnabled(false);
            bassBoost.release();
            bassBoost = null;
        }

        if (virtualizer != null) {
            virtualizer.setEnabled(false);
            virtualizer.release();
            virtualizer = null;
        }

        if (presetReverb != null) {
            presetReverb.setEnabled(false);
        }
    }

    /*
     * 其它特效
     */
    @Override
    public boolean setVirtualizerLevel(int level) {
        try {
            // Same pattern as setBassBoostLevel: built once, priority 1000, non-zero session only,
            // and a silent true when unsupported.
            if (virtualizer == null && !(getSessionId() == 0)) {
                virtualizer = new Virtualizer(1000, getSessionId());
                virtualizer.setEnabled(true);
            }
            if (virtualizer == null || !virtualizer.getStrengthSupported()) {
                return true;
            }

            this.virtualizerLevel = level; // 用于持久化保存使用
            virtualizer.setStrength((short) level);
        } catch (Throwable e) {
            EqLogger.d("","异常##" + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public int getVirtualizerLevel() {
        return virtualizerLevel;
    }

    /**
     * Preset 0 only disables an existing reverb. Others create it once on session 0 as an
     * auxiliary effect, set and enable it, and attach it to the current player with a send level
     * of the music volume fraction times 4, capped at 1.
     */
    @Override
    public boolean setReverbPreset(int preset) {
        synchronized (this) {
            // Stored before any check, so choosing 0 (off) is also what saveSettings persists.
            this.reverbPreset = (short) preset; // 用于持久化保存使用
            try {
                if (reverbPreset == 0) {
                    if (presetReverb != null) {
                        presetReverb.setEnabled(false);
                    }
                    return true;
                }
                if (presetReverb == null) {
                    // Session 0 is the output mix; an auxiliary effect there only receives audio
                    // from players that attach to it.
                    presetReverb = new PresetReverb(0, 0);
                }
                presetReverb.setPreset(reverbPreset);
                presetReverb.setEnabled(true);
                // A null player throws on attachAuxEffect. That is caught and returns false, but
                // the reverb has already been enabled.
                MediaPlayer player = EqualizerManager.getInstance().getPlaybackBridge().eq_getCurrentMediaPlayer();
                player.attachAuxEffect(presetReverb.getId());
                // For example, a volume fraction of 0.2 gives a send level of 0.8, and any
                // fraction of 0.25 or more is capped at 1.
                player.setAuxEffectSendLevel(Math.min(1F, getVoiceLevel(audioManager) * 4F));
                return true;
            } catch (Throwable e) {
                EqLogger.d("EQCompatForTenInService", "异常#setReverbPreset#" + e.getMessage());
                return false;
            }
        }
    }

    @Override
    public int getReverbPreset() {
        return reverbPreset;
    }

    /**
     * Rebuilds the processing object with its enabled state taken from the argument. It reuses
     * in-memory band levels, or the defaults, instead of reading preferences. It also returns true
     * below API 28, where nothing is built; only a thrown error gives false.
     */
    @Override
    public boolean initEqualizer(boolean enabled) {
        try {
            EqLogger.d("EQCompatForTenInService","eq_initYourEqualizer1##");
            synchronized (this) {
                int sdkInversion = Build.VERSION.SDK_INT;
                if (sdkInversion >= 28) {
                    DynamicsProcessing.Config.Builder builder = new DynamicsProcessing.Config.Builder(
                            DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION,
                            1,
                            true,
                            DefaultPresetValues.BAND_COUNT,
                            true,
                            DefaultPresetValues.BAND_COUNT,
                            true,
                            DefaultPresetValues.BAND_COUNT,
                            true
                    );
                    release();
                    dynamicsProcessing = new DynamicsProcessing(DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, getSessionId(), builder.build());
                    dynamicsProcessing.setEnabled(enabled);
                    // The first flag marks the stage in use, the second enables it, and both
                    // follow the argument.
                    equalizer = new DynamicsProcessing.Eq(
                            enabled,
                            enabled,
                            DefaultPresetValues.BAND_COUNT
                    );
                    equalizer.setEnabled(enabled);
                    if (bandLevels == null) {
                        bandLevels = EqualizerUtils.parseIntArray("[4, 2, 2, 0, -1, 3, 4, 1, 1, 3 ]");
                    }
                    for (int index = 0; index < DefaultPresetValues.BAND_COUNT; index++) {
                        equalizer.getBand(index).setCutoffFrequency(DefaultPresetValues.CUTOFF_FREQUENCIES[index]);
                        this.setBandLevel(index, bandLevels[index]);
                        dynamicsProcessing.setPreEqAllChannelsTo(equalizer);
                    }
                }

                return true;
            }
        } catch (Throwable e) {
            EqLogger.d("EQCompatForTenInService","异常eq_initYourEqualizer##" + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the live array, not a copy, so callers that write into it change what setBandLevel
     * pushes and what saveSettings persists.
     */
    @Override
    public int[] getBandLevels() {
        if (bandLevels == null) {
            bandLevels = EqualizerUtils.parseIntArray("[4, 2, 2, 0, -1, 3, 4, 1, 1, 3 ]");
        }
        return bandLevels;
    }

}
