package app.contract;

import android.content.Context;
import android.view.View;

import app.equalizer.model.EqPreset;

/**
 * The band slider panel (BandSliderPanel or TenBandSliderPanel) as the equalizer screen and the
 * band list see it.
 */
public interface EqPanelContract {
    void bind(Context context, View view, int itemWidth);

    EqPreset buildPreset();

    void applyBandValues(int[] values, boolean enabled);

    void setBandValues(int[] values, boolean enabled);

    void setEnabledState(boolean enabled);

    void onBandChanged(int index, float position);
}
