/*
 * Process-wide registry linking the effect engine, playback bridge, UI bridge and slider panel.
 * The two setters choose the DynamicsProcessing-based engine and ten-band panel, or the older
 * pair, based on EqualizerUtils.useDynamicsProcessing(). The getters only log when their field is
 * unset and return null, so EffectEqualizer throws on first use until setPlaybackBridge has run.
 */
package app.equalizer;

import app.contract.AudioEffectEngine;
import app.contract.EqPanelContract;
import app.contract.EqualizerUiBridge;
import app.contract.PlaybackServiceBridge;
import app.util.EqLogger;
import app.util.EqualizerUtils;

public class EqualizerManager {
    private AudioEffectEngine equalizer;
    private EqualizerUiBridge uiBridge;
    private PlaybackServiceBridge playbackBridge;
    private static volatile EqualizerManager instance;
    private EqPanelContract equalizerProxy;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly
     * constructed manager.
     */
    public static EqualizerManager getInstance() {
        if (instance == null) {
            synchronized (EqualizerManager.class) {
                if (instance == null) {
                    instance = new EqualizerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the manager only. The next getInstance() has all fields null until both setters run
     * again, while the EffectEqualizer singleton survives.
     */
    public static void reset() {
        // Drops the manager only. The next getInstance() has all fields null until both setters
        // run again, while the EffectEqualizer singleton survives.
        instance = null;
    }

    /**
     * The null check only logs; callers still receive null and must cope with it.
     */
    public  AudioEffectEngine getEqualizer() {
        if(equalizer == null) {
            EqLogger.d("EQCompatManager", "糟了...代理类-Service-为空了！！！");
        }

        return equalizer;
    }
    public  PlaybackServiceBridge getPlaybackBridge() {
        if(playbackBridge == null) {
            EqLogger.d("EQCompatManager", "糟了...代理类-Service-中的LessPie为空了！！！");
        }

        return playbackBridge;
    }

    public EqPanelContract getEqualizerProxy() {
        if(equalizerProxy == null) {
            EqLogger.d("EQCompatManager", "糟了...代理类-Activity-为空了！！！");
        }
        return equalizerProxy;
    }

    public  EqualizerUiBridge getUiBridge() {
        if(uiBridge == null) {
            EqLogger.d("EQCompatManager", "糟了...代理类-Activity-中的LessPie为空了！！！");
        }

        return uiBridge;
    }

    /**
     * The panel choice follows the same flag used for the engine in setPlaybackBridge, and the
     * given UI bridge is stored in either case.
     */
    public void setUiBridge(EqualizerUiBridge equalizerViewProxy) {
        if(EqualizerUtils.useDynamicsProcessing()) {
            this.equalizerProxy = TenBandSliderPanel.getInstance();
            this.uiBridge = equalizerViewProxy;
        } else {
            this.equalizerProxy = BandSliderPanel.getInstance();
            this.uiBridge = equalizerViewProxy;
        }
    }

    /**
     * The engine is fixed at this call, so a later change in useDynamicsProcessing() takes effect
     * only when this runs again.
     */
    public void setPlaybackBridge(PlaybackServiceBridge playbackBridge) {
        if(EqualizerUtils.useDynamicsProcessing()) {
            this.equalizer = EffectEqualizer.instance();
            this.playbackBridge = playbackBridge;
        } else {
            this.equalizer = AudioEffectController.getInstance();
            this.playbackBridge = playbackBridge;
        }

    }
}
