package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.view.KeyEvent;

import com.pelnotra.bassbooster.activities.EQActivity;
import com.pelnotra.bassbooster.boot.BoostVolumeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import podmusic.player.equalizer.bassbooster.R;

/** J19 the equalizer screen from the drawer, J20 volume keys and the boost overlay. */
public class EqualizerScreenTest extends ScreenTestBase {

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
        boolean before = MusicService.instance.eq_isSoundEffect();
        eq.findViewById(R.id.eq_off_on_btn).performClick();
        idle();
        assertEquals(!before, MusicService.instance.eq_isSoundEffect());
        assertEquals(!before, MusicPlayerApp.getInstance().eqEnabled);
        eq.findViewById(R.id.eq_off_on_btn).performClick();
        idle();
        assertEquals(before, MusicService.instance.eq_isSoundEffect());
    }

    @Test
    public void volumeKeyShowsTheOverlayWhoseBoostSwitchDrivesTheService() {
        EQActivity eq = openEq();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(eq.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        BoostVolumeView overlay = null;
        for (android.view.View v : ((ShadowWindowManagerImpl) Shadow.extract(eq.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof BoostVolumeView) overlay = (BoostVolumeView) v;
        }
        assertNotNull(overlay);
        LoudnessEnhancer boost = ReflectionHelpers.getField(MusicService.instance, "loudness");
        boolean before = boost.getEnabled();
        overlay.findViewById(R.id.iv_boost_btn).performClick();
        assertEquals(!before, boost.getEnabled());
        overlay.findViewById(R.id.iv_boost_btn).performClick();
        assertEquals(before, boost.getEnabled());
    }
}
