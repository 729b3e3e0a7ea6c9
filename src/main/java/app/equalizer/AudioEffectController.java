/*
 * Keeps one shared set of Android audio effects (equalizer, bass boost, virtualizer and preset
 * reverb) for the playback session and player reached through EqualizerManager's playback bridge.
 * The user's levels are cached in fields so they outlive the effect objects. initEqualizer loads
 * those levels from PrefsStore, and saveSettings writes them back. initEqualizer should run before
 * any band is set, because it fills minLevel and maxLevel. While both are 0, setBandLevel clamps
 * every band to 0. setSoundEffectEnabled(true) enables the equalizer and then applies bass,
 * virtualizer and reverb in that order, while setSoundEffectEnabled(false) tears everything down
 * through releaseAll.
 */
package app.equalizer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import app.contract.AudioEffectEngine;
import app.util.EqLogger;
import app.util.EqualizerUtils;
import app.util.PrefsStore;

import java.util.Arrays;

public class AudioEffectController implements AudioEffectEngine {
    /**
     * Volatile so that the double-checked read in getInstance sees a fully built object.
     */
    private static volatile AudioEffectController instance;
    private Equalizer equalizer;
    private int[] bandLevels;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb reverb;
    private short reverbPreset;
    private int bassLevel;
    private int virtualizerLevel;
    private short minLevel, maxLevel;
    private AudioManager audioManager;

    /**
     * Lazily creates the single controller. The second null check inside the lock ensures that
     * threads racing on the first call still build only one instance.
     */
    public static AudioEffectController getInstance() {
        if (instance == null) {
            synchronized (AudioEffectController.class) {
                if (instance == null) {
                    instance = new AudioEffectController();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the music stream volume as a fraction of its maximum, for example 5 of 15 gives
     * about 0.33. If anything throws, such as a missing context, it falls back to 0.3. When passed
     * null, it looks up the AudioManager and caches it in the field so later calls skip the
     * lookup.
     */
    private float getVoiceLevel(AudioManager audioManager) {
        float value = 0.3f;
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                this.audioManager = audioManager;
            }
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            value = (float) cur / max;
        } catch (Exception e) {
            EqLogger.log("测试", "异常##" + AudioEffectController.class.getSimpleName() + "#getVoiceLevel#" + e.getMessage());
        }
        return value;
    }

    /**
     * 低音增强
     *
     * @param bassProgress 更新进度
     */
    @Override
    public boolean setBassBoost(int bassProgress) {
        try {
            // The level is stored before any effect work, so saveSettings and
            // setSoundEffectEnabled keep the user's value even when no BassBoost can be created
            // yet.
            bassLevel = bassProgress;
            // The effect is created with priority 1000 only once a nonzero session id exists. With
            // id 0, the method still returns true without applying anything.
            if (bassBoost == null && getSessionId() != 0) {
                bassBoost = new BassBoost(1000, getSessionId());
                if (!bassBoost.getEnabled()) bassBoost.setEnabled(true);
            }
            if (bassBoost != null && !bassBoost.getEnabled()) bassBoost.setEnabled(true);
            // The strength is applied only where the device reports support. The int is cast to
            // short, so values outside the short range wrap.
            if (bassBoost != null && bassBoost.getStrengthSupported()) {
                bassBoost.setStrength((short) bassProgress);
            }
            return true;
        } catch (Throwable e) {
            EqLogger.log("EQCompatForFiveInService", "异常#eq_setBassBoostValue#" + e.getMessage());
            return false;
        }
    }

    /**
     * Equalizer最小值
     */
    @Override
    public int getMinBandLevel() {
        return minLevel;
    }


    /**
     * 更新环绕轨迹
     *
     * @param reverbIndex reverb所包含轨迹索引
     */
    @Override
    public boolean setReverbPreset(int reverbIndex) {
        synchronized (this) {
            // The preset is recorded before the effect is touched, so a failure below still leaves
            // it saved. Preset 0 means reverb off: the existing effect is disabled but kept for
            // reuse.
            reverbPreset = (short) reverbIndex;
            if (reverbPreset == 0) {
                if (reverb != null) {
                    try {
                        if (reverb.getEnabled()) {
                            reverb.setEnabled(false);
                        }
                    } catch (Throwable e) {
                        EqLogger.log("EQCompatForTenInService", "setRerverbValue#异常1##" + e.getMessage());
                        return false;
                    }
                }
                return true;
            }
            try {
                if (reverb == null) {
                    // This reverb is created on session 0, the output mix, as an auxiliary effect.
                    // It therefore only reaches the track after it is attached to the current
                    // MediaPlayer and given a send level.
                    reverb = new PresetReverb(0, 0);
                }
                if (reverb != null) {
                    reverb.setPreset((short) reverbPreset);
                    if (!reverb.getEnabled()) {
                        reverb.setEnabled(true);
                    }
                    getMediaPlayer().attachAuxEffect(reverb.getId());
                    // The send level scales with playback volume and is capped at 1. For example,
                    // volume 3 of 15 gives 0.2 × 4 = 0.8, and 5 of 15 gives 1.33, which is capped
                    // to 1.
                    float value = getVoiceLevel(audioManager) * 4F;
                    if (value > 1F) {
                        value = 1F;
                    }
                    EqLogger.log("", "#均衡比率为：#" + value);
                    getMediaPlayer().setAuxEffectSendLevel(value);
                }
                return true;
            } catch (Exception e) {
                EqLogger.log("测试", "异常##" + getClass().getSimpleName() + "#setReverb#手机可能不支持#" + e.getMessage());
                return false;
            }
        }
    }

    /**
     * 初始化Equalizer
     */
    @Override
    public void initEqualizer() {
        try {
            EqLogger.log("EQCompatForFiveInService", "eq_firstInitEqualizer1##");
            // A temporary equalizer on session 0 is used only to read the device's band level
            // range. It is released and cleared below, so enableEqualizer later builds the real
            // one on the playback session.
            equalizer = new Equalizer(0, 0);
            minLevel = equalizer.getBandLevelRange()[0];
            maxLevel = equalizer.getBandLevelRange()[1];
            // Band levels are persisted as text under "eq_values". If parsing yields null, the
            // five-value default is used instead. Bass and virtualizer default to 500, and reverb
            // defaults to 0, which means off.
            String effectVluesStr = (String) PrefsStore.get(getContext(), "eq_values",
                    "[300,0,0,0,300]");
            bandLevels = EqualizerUtils.parseIntArray(effectVluesStr);
            if (bandLevels == null) {
                bandLevels = EqualizerUtils.parseIntArray("[300,0,0,0,300]");
            }
            reverbPreset = (short) ((int) PrefsStore.get(getContext(), "reverb", 0));
            bassLevel = (int) PrefsStore.get(getContext(), "bass_level", 500);
            virtualizerLevel = (int) PrefsStore.get(getContext(), "virtualizer_level", 500);
            equalizer.release();
            equalizer = null;
        } catch (Throwable e) {
            EqLogger.log("EQCompatForFiveInService", "异常eq_firstInitEqualizer##" + e.getMessage());
        }
    }

    /**
     * 保存各个调试参数
     */
    @Override
    public void saveSettings() {
        try {
            // The band levels are written as Arrays.toString text under the same "eq_values" key
            // that initEqualizer reads back.
            String value = Arrays.toString(bandLevels);
            EqLogger.log("EQCompatForFiveInService", "Effect values Commit" + value);
            if (value != null) {
                PrefsStore.put(getContext(), "eq_values", value);
            }
            PrefsStore.put(getContext(), "reverb", reverbPreset);
            PrefsStore.put(getContext(), "virtualizer_level", virtualizerLevel);
            PrefsStore.put(getContext(), "bass_level", bassLevel);
        } catch (Exception e) {
            EqLogger.log("EQCompatForFiveInService", "存储保存的EQ值失败！");
        }
    }

    @Override
    public void setSoundEffectEnabled(boolean state) {
        if (state) {
            try {
                // The sound-effect flag is set on the bridge before the playing check. When
                // nothing is playing, the flag stays on but no effects are applied here.
                EqualizerManager.getInstance().getPlaybackBridge().eq_setIsSoundEffect(state);
                if (!EqualizerManager.getInstance().getPlaybackBridge().eq_isPlaying()) {
                    EqLogger.log("", "##there is no music playing and return");
                    return;
                }
                // The effects are driven through EqualizerManager's engine, not directly through
                // this object, using this object's cached levels.
                boolean result = EqualizerManager.getInstance().getEqualizer().enableEqualizer(true);
                if (!result) {
                    // If the equalizer cannot be enabled, a recursive call with false clears the
                    // flag and releases every effect.
                    setSoundEffectEnabled(false);
                    return;
                }
                // 低音增强
                EqualizerManager.getInstance().getEqualizer().setBassBoost(bassLevel);
                // 3D环绕
                EqualizerManager.getInstance().getEqualizer().setVirtualizerStrength(virtualizerLevel);
                // reverb
                EqualizerManager.getInstance().getEqualizer().setReverbPreset(reverbPreset);
            } catch (Exception e) {
                EqLogger.log("测试", "异常#有均衡时#" + AudioEffectController.class.getSimpleName() + "#setSoundEffectEnabled#" + e.getMessage());
            }
        } else {
            try {
                EqualizerManager.getInstance().getPlaybackBridge().eq_setIsSoundEffect(state);
                EqualizerManager.getInstance().getEqualizer().releaseAll();
            } catch (Throwable e) {
                EqLogger.log("", "Error##" + e.getMessage());
            }
        }
    }

    /**
     * 均衡更新
     *
     * @param index     均衡所包含索引
     * @param cutoffMax 更新后的value
     */
    @Override
    public boolean setBandLevel(int index, int cutoffMax) {
        try {
            // The level is clamped to the device range. For example, with a range of -1500..1500,
            // a request of 2000 stores 1500. It is stored even when no equalizer exists yet, so
            // enableEqualizer can apply it later. A bad index throws, is caught, and returns
            // false.
            synchronized (this) {
                if (minLevel > cutoffMax) {
                    bandLevels[index] = minLevel;
                } else if (maxLevel < cutoffMax) {
                    bandLevels[index] = maxLevel;
                } else {
                    bandLevels[index] = cutoffMax;
                }
                if (equalizer != null) {
                    equalizer.setBandLevel((short) index, (short) bandLevels[index]);
                }
            }
            return true;
        } catch (Throwable e) {
            EqLogger.log("EQCompatForFiveInService", "异常#eq_setEqulizerBandLevel#" + e.getMessage());
            return false;
        }
    }

    /**
     * 释放Equalizer
     */
    @Override
    public void releaseEqualizer() {
        if (equalizer != null) {
            if (equalizer.getEnabled()) equalizer.setEnabled(false);
            // Releasing frees the native effect, and nulling the field makes enableEqualizer
            // create a fresh one.
            equalizer.release();
            equalizer = null;
        }
    }

    /**
     * 3D环绕更新
     *
     * @param virtualizerProgress 3D环绕值
     */
    @Override
    public boolean setVirtualizerStrength(int virtualizerProgress) {
        // The value is cast to short before being stored, so the cached level is the wrapped
        // value. For example, 70000 becomes 4464.
        short instanceVirtualizerProgress = (short) virtualizerProgress;
        try {
            virtualizerLevel = instanceVirtualizerProgress;
            // As with bass boost, the effect is created only for a nonzero session id at priority
            // 1000, and the strength is set only if supported.
            if (virtualizer == null && getSessionId() != 0) {
                virtualizer = new Virtualizer(1000, getSessionId());
                if (!virtualizer.getEnabled()) virtualizer.setEnabled(true);
            }
            if (virtualizer != null && !virtualizer.getEnabled()) virtualizer.setEnabled(true);
            if (virtualizer != null && virtualizer.getStrengthSupported()) {
                virtualizer.setStrength((short) virtualizerLevel);
            }
            return true;
        } catch (Throwable e) {
            EqLogger.log("", "异常##" + e.getMessage());
            return false;
        }
    }

    /**
     * @return 低音增强当前值
     */
    @Override
    public int getBassLevel() {
        return bassLevel;
    }

    /**
     * 均衡启用
     */
    @Override
    public boolean enableEqualizer(boolean needVirtualVol) {
        try {
            EqLogger.log("EQCompatForFiveInService", "eq_initYourEqualizer1##");
            if (equalizer == null) {
                // Unlike the bass and virtualizer paths, the equalizer is created here without
                // checking for a nonzero session id.
                equalizer = new Equalizer(1000, getSessionId());
                EqLogger.log("", "##EQ:重新创建了");
                if (!equalizer.getEnabled()) {
                    equalizer.setEnabled(true);
                }
            }
            if (equalizer != null && !equalizer.getEnabled()) {
                equalizer.setEnabled(true);
            }
            // Exactly five bands are re-applied through setBandLevel, so each passes the range
            // clamp. A cached array shorter than five throws, which makes the method return false.
            for (int i = 0; i < 5; i++) {
                if (bandLevels == null) {
                    bandLevels = EqualizerUtils.parseIntArray("[300,0,0,0,300]");
                }
                setBandLevel(i, bandLevels[i]);
            }
            EqLogger.log("", "##EQ:" + Arrays.toString(bandLevels));
            return true;
        } catch (Throwable e) {
            EqLogger.log("EQCompatForFiveInService", "异常eq_initYourEqualizer##" + e.getMessage());
            return false;
        }
    }

    /**
     * @return band数组
     */
    @Override
    public int[] getBandLevels() {
        // Returns the live cached array, not a copy, so callers that modify it change the
        // controller's state.
        if (bandLevels == null)
            bandLevels = EqualizerUtils.parseIntArray("[300,0,0,0,300]");
        return bandLevels;
    }

    /**
     * Equalizer最大值
     */
    @Override
    public int getMaxBandLevel() {
        return maxLevel;
    }


    /**
     * 失能Equalizer
     */
    @Override
    public void disableEqualizer() {
        // Only disables the effect and keeps the instance, unlike releaseEqualizer, which also
        // frees it.
        if (equalizer == null) {
            return;
        }
        if (equalizer.getEnabled()) {
            EqLogger.log("", "##mEqaulizer setEnable false");
            equalizer.setEnabled(false);
        }
    }

    /**
     * 释放Equalizer、BassBoost、Virtualizer，停用PresetReverb
     */
    @Override
    public void releaseAll() {
        // Cached levels are left untouched, so re-enabling restores them. The reverb is only
        // disabled, not released or nulled, so setReverbPreset reuses the same instance.
        if (equalizer != null) {
            if (equalizer.getEnabled()) {
                equalizer.setEnabled(false);
            }
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            if (bassBoost.getEnabled()) {
                bassBoost.setEnabled(false);
            }
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            if (virtualizer.getEnabled()) {
                virtualizer.setEnabled(false);
            }
            virtualizer.release();
            virtualizer = null;
        }
        if (reverb != null) {
            if (reverb.getEnabled()) {
                reverb.setEnabled(false);
            }
        }
    }

    /**
     * @return 当前轨迹索引
     */
    @Override
    public int getReverbPreset() {
        return reverbPreset;
    }

    /**
     * @return 当前3D环绕值
     */
    @Override
    public int getVirtualizerLevel() {
        return virtualizerLevel;
    }

    /**
     * Resolved through the bridge on every call, so it always reflects the bridge's current
     * context.
     */
    public Context getContext() {
        return EqualizerManager.getInstance().getPlaybackBridge().eq_getContext();
    }

    /**
     * The player returned here is the one that setReverbPreset attaches the auxiliary reverb to.
     */
    public MediaPlayer getMediaPlayer() {
        return EqualizerManager.getInstance().getPlaybackBridge().eq_getCurrentMediaPlayer();
    }

    /**
     * Session id 0 stops bass boost and virtualizer creation, so both wait until playback provides
     * a real session.
     */
    public int getSessionId() {
        return EqualizerManager.getInstance().getPlaybackBridge().eq_getSessionID();
    }
}
