/*
 * Drives the equalizer singletons (EqualizerManager, its proxy, TenBandSliderPanel and
 * EffectEqualizer) under Robolectric and checks the results on the audio effect objects
 * themselves, read from EffectEqualizer's private fields by reflection. One test stores, renames
 * and deletes a preset through PresetDatabaseManager. Another switches the effects on, pushes
 * band, bass and virtualizer levels, and checks that switching off releases the effects. A third
 * drags a band slider in a laid-out list. The singletons outlive each test, so every test installs
 * its own bridges first, and the effects test puts the reverb preset back to 0 at its end.
 */
package app.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.contract.EqualizerUiBridge;
import app.contract.PlaybackServiceBridge;
import app.equalizer.db.PresetDatabaseManager;
import app.equalizer.model.EqPreset;
import app.util.PresetNameChecker;
import podmusic.player.equalizer.bassbooster.R;

/** Presets, band levels, bass, virtualizer and on/off through the equalizer classes. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads a private field of EffectEqualizer.instance() by name, with the type taken from the
     * assignment. It yields null once the effects have been released.
     */
    private static <T> T effect(String field) {
        return ReflectionHelpers.getField(EffectEqualizer.instance(), field);
    }

    /** The host's effects report no strength support until told, as a device supporting it would. */
    private static void supportStrength(Object effect) {
        // Must run before setBassBoostLevel and setVirtualizerLevel, else the strengths asserted
        // afterwards would not be the ones that were set.
        ReflectionHelpers.setField(effect, "mStrengthSupported", true);
    }

    /**
     * Names of every preset stored right now. Used to show that the rename replaced the old name
     * rather than adding a second row.
     */
    private List<String> names(PresetDatabaseManager dao) {
        List<String> names = new ArrayList<>();
        for (EqPreset preset : dao.getPresets(context)) names.add(preset.getName());
        return names;
    }

    @Test
    public void presetIsSavedRenamedAndDeleted() {
        PresetDatabaseManager dao = new PresetDatabaseManager(context);
        List<EqPreset> presets = dao.getPresets(context);
        // A freshly opened database already holds presets before any save. The first one's name
        // counts as taken and "Mine" does not.
        assertTrue(PresetNameChecker.isNameTaken(presets.get(0).getName(), presets));
        assertFalse(PresetNameChecker.isNameTaken("Mine", presets));

        // buildPreset takes the panel's current ten values, so the saved preset must carry exactly
        // 1..10.
        TenBandSliderPanel.getInstance().setBandValues(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, true);
        EqPreset mine = TenBandSliderPanel.getInstance().buildPreset();
        mine.setName("Mine");
        dao.savePreset(mine);
        List<EqPreset> stored = dao.getPresets(context);
        // The new preset is expected last in getPresets, after the presets that were already
        // there.
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, stored.get(stored.size() - 1).getValues());

        dao.updatePreset(mine, "Renamed");
        assertTrue(names(dao).contains("Renamed"));
        assertFalse(names(dao).contains("Mine"));
        // The object still carries "Mine" after updatePreset, so it is renamed here before it is
        // deleted.
        mine.setName("Renamed");
        dao.deletePreset(mine);
        // The count being back to its starting value shows that delete removed exactly the one row
        // that was added.
        assertEquals(presets.size(), dao.getPresets(context).size());
    }

    @Test
    public void levelsReachTheEffectsAndOffReleasesThem() {
        // Bridge records the sound-effect flag that the equalizer pushes. With a null UI bridge,
        // the level path has to work without any UI.
        Bridge bridge = new Bridge();
        EqualizerManager manager = EqualizerManager.getInstance();
        manager.setPlaybackBridge(bridge);
        manager.setUiBridge(null);

        manager.getEqualizer().setSoundEffectEnabled(true);
        assertTrue(bridge.soundEffect);
        int[] rock = {5, 4, 3, 1, -1, -1, 1, 3, 4, 5};
        // Each rock value must arrive unchanged as the pre-EQ gain of band i on channel 0,
        // compared with zero tolerance. For example, band 4 must read -1.
        manager.getEqualizerProxy().applyBandValues(rock, true);
        DynamicsProcessing dp = effect("dynamicsProcessing");
        assertTrue(dp.getEnabled());
        for (int i = 0; i < rock.length; i++) {
            assertEquals(rock[i], dp.getPreEqBandByChannelIndex(0, i).getGain(), 0f);
        }
        supportStrength(effect("bassBoost"));
        supportStrength(effect("virtualizer"));
        manager.getEqualizer().setBassBoostLevel(800);
        manager.getEqualizer().setVirtualizerLevel(600);
        assertEquals(800, ((BassBoost) effect("bassBoost")).getRoundedStrength());
        assertEquals(600, ((Virtualizer) effect("virtualizer")).getRoundedStrength());
        // The reverb preset is set while the effects are on, so the re-enable below can show that
        // it comes back.
        manager.getEqualizer().setReverbPreset(2);

        manager.getEqualizer().setSoundEffectEnabled(false);
        assertFalse(bridge.soundEffect);
        // Off releases the effects, so their fields become null rather than merely disabled, and
        // the playback bridge sees false.
        assertEquals(null, effect("dynamicsProcessing"));
        assertEquals(null, effect("bassBoost"));
        // Turned on again, the reverb comes back with the other effects.
        manager.getEqualizer().setSoundEffectEnabled(true);
        assertTrue(((PresetReverb) effect("presetReverb")).getEnabled());
        // EffectEqualizer is one shared instance, so the reverb is reset to 0 for the tests that
        // follow.
        manager.getEqualizer().setReverbPreset(0);
    }

    @Test
    public void draggingABandSliderSetsThatBandsLevel() {
        EqualizerManager manager = EqualizerManager.getInstance();
        manager.setPlaybackBridge(new Bridge());
        // Holds the band and the value from the last eq_setVibration call.
        int[] vibration = new int[2];
        manager.setUiBridge(new EqualizerUiBridge() {
            public void eq_changePresetName() { }
            public void eq_setVibration(int band, int value) { vibration[0] = band; vibration[1] = value; }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        // The list carries the id that the proxy's screen uses, and it is placed in root before
        // bind receives root.
        list.setId(R.id.recyclerview_eq_for_all);
        root.addView(list, new FrameLayout.LayoutParams(600, 400));
        activity.setContentView(root);
        manager.getEqualizerProxy().bind(activity, root, 60);
        // All bands start at 0, so any level found afterwards comes from the touch alone.
        manager.getEqualizerProxy().setBandValues(new int[10], true);
        // An explicit measure and layout at 600x400 make the RecyclerView create its rows. Without
        // them getChildAt(1) would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 400);

        View slider = list.getChildAt(1).findViewById(R.id.eq_item_seekbar);
        // A press at x=10 on band 1's seekbar is expected to give a level of 15 and a vibration of
        // {1, 10}.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        assertEquals(15, manager.getEqualizer().getBandLevels()[1]);
        assertArrayEquals(new int[]{1, 10}, vibration);
    }

    /**
     * Reports session id 7, no MediaPlayer and always playing, and only records the sound-effect
     * flag.
     */
    static class Bridge implements PlaybackServiceBridge {
        boolean soundEffect;

        public Context eq_getContext() { return RuntimeEnvironment.getApplication(); }
        public int eq_getSessionID() { return 7; }
        public MediaPlayer eq_getCurrentMediaPlayer() { return null; }
        public boolean eq_isPlaying() { return true; }
        public void eq_setIsSoundEffect(boolean on) { soundEffect = on; }
        public void eq_setVolume(int volume) { }
    }
}
