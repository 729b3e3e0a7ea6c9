/*
 * Opens EQActivity from the drawer with "Low Tide" playing and checks it against the service and
 * the effect objects. The tests cover the on/off switch, saving and reapplying a preset after a
 * band is moved, a room choice reaching a PresetReverb on the player, and a volume key showing the
 * boost overlay whose switch and level drive the service's LoudnessEnhancer. The popups are driven
 * through popupRow, and private fields are read by reflection.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.view.KeyEvent;

import com.pelnotra.bassbooster.activities.EQActivity;
import com.pelnotra.bassbooster.boot.BoostVolumeView;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import app.equalizer.EffectEqualizer;
import app.equalizer.EqualizerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import podmusic.player.equalizer.bassbooster.R;

/** The equalizer screen from the drawer, volume keys and the boost overlay. */
public class EqualizerScreenTest extends ScreenTestBase {

    /**
     * Starts the full app, plays "Low Tide", follows the drawer's equalizer item and builds the
     * screen from the recorded intent.
     */
    private EQActivity openEq() {
        SettingsTest.startFull(this);
        tap("Low Tide");
        Intent next = SettingsTest.drawer(this, R.id.nav_eq);
        assertEquals(EQActivity.class.getName(), next.getComponent().getClassName());
        EQActivity eq = Robolectric.buildActivity(EQActivity.class, next).setup().get();
        idle();
        return eq;
    }

    @Test
    public void drawerOpensTheEqualizerWhoseSwitchTurnsTheEffectsOnAndOff() {
        EQActivity eq = openEq();
        // The on/off switch is checked against both the service flag and the app's stored flag.
        // Two presses must return both to their starting value.
        boolean before = MusicService.instance.eq_isSoundEffect();
        // The stored "on" survives the start.
        assertTrue(before && MusicPlayerApp.getInstance().eqEnabled);
        eq.findViewById(R.id.eq_off_on_btn).performClick();
        idle();
        assertEquals(!before, MusicService.instance.eq_isSoundEffect());
        assertEquals(!before, MusicPlayerApp.getInstance().eqEnabled);
        eq.findViewById(R.id.eq_off_on_btn).performClick();
        idle();
        assertEquals(before, MusicService.instance.eq_isSoundEffect());
    }

    /** Taps the row of the popup shown last that reads this text, scrolling to the end if needed. */
    private void popupRow(String text) {
        // Only the popup shown last is searched. If the row is not laid out yet, the list scrolls
        // to its last item and idles so the row can be found.
        View root = shadowOf(app).getLatestPopupWindow().getContentView();
        if (find(root, text) == null) {
            RecyclerView rows = root.findViewById(R.id.recyclerView);
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            idle();
        }
        tap(find(root, text));
    }

    @Test
    public void aMovedBandOffersSaveAndASavedPresetAppliesItsLevels() {
        EQActivity eq = openEq();
        TextView label = eq.findViewById(R.id.preset_tv);
        RecyclerView bands = eq.findViewById(R.id.recyclerview_eq_for_all);
        // A press on band 1's seekbar changes one level, so the preset label is expected to show
        // "Custom".
        bands.getChildAt(1).findViewById(R.id.eq_item_seekbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        idle();
        assertEquals("Custom", label.getText().toString());
        // Cloned so that the later comparisons use the levels of this moment, even if the returned
        // array is reused.
        int[] mine = EqualizerManager.getInstance().getEqualizer().getBandLevels().clone();
        label.performClick();
        idle();
        popupRow(app.getString(R.string.eq_save));
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.rename_etv)).setText("Mine");
        save.findViewById(R.id.save).performClick();
        idle();
        assertEquals("Mine", label.getText().toString());
        label.performClick();
        idle();
        // Applying "Normal" must change the levels. Otherwise the final check could pass without
        // "Mine" doing anything.
        popupRow("Normal");
        assertFalse(Arrays.equals(mine, EqualizerManager.getInstance().getEqualizer().getBandLevels()));
        label.performClick();
        idle();
        popupRow("Mine");
        assertArrayEquals(mine, EqualizerManager.getInstance().getEqualizer().getBandLevels());
    }

    @Test
    public void aRoomReachesAPresetReverbOnThePlayer() {
        EQActivity eq = openEq();
        eq.findViewById(R.id.room_tv).performClick();
        idle();
        popupRow("Large hall");
        PresetReverb reverb = ReflectionHelpers.getField(EffectEqualizer.instance(), "presetReverb");
        // 5 is PresetReverb's large hall preset. The effect must also be enabled and attached to
        // the player as its aux effect.
        assertEquals(5, reverb.getPreset());
        assertTrue(reverb.getEnabled());
        MediaPlayer player = MusicService.instance.eq_getCurrentMediaPlayer();
        assertEquals(reverb.getId(), ((ShadowMediaPlayer) Shadow.extract(player)).getAuxEffect());
    }

    @Test
    public void volumeKeyShowsTheOverlayWhoseBoostSwitchDrivesTheService() {
        EQActivity eq = openEq();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so one key press is expected to give 6 and to show the overlay.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(eq.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        BoostVolumeView overlay = null;
        for (android.view.View v : ((ShadowWindowManagerImpl) Shadow.extract(eq.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof BoostVolumeView) overlay = (BoostVolumeView) v;
        }
        assertNotNull(overlay);
        // The service's private LoudnessEnhancer, read by reflection. Two presses of the switch
        // must toggle it and then restore it.
        LoudnessEnhancer boost = ReflectionHelpers.getField(MusicService.instance, "loudness");
        boolean before = boost.getEnabled();
        overlay.findViewById(R.id.iv_boost_btn).performClick();
        assertEquals(!before, boost.getEnabled());
        overlay.findViewById(R.id.iv_boost_btn).performClick();
        assertEquals(before, boost.getEnabled());
        SeekBar level = overlay.findViewById(R.id.boost_seek_bar);
        // The target gain is expected to be the seek bar's progress times 10.
        assertEquals(level.getProgress() * 10, (int) boost.getTargetGain());
    }
}
