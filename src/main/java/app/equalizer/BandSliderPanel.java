/*
 * Backs a five-band equalizer slider panel as a singleton. It holds a list of EqBand models that
 * the RecyclerView adapter built in bind displays directly. Band levels in -1500..1500 are
 * converted to and from a 0–100 progress value. setBandValues only refreshes the UI, while
 * applyBandValues also pushes each level to the engine. A slider move goes through onBandChanged
 * to the engine's setBandLevel, then a vibration update and a preset-name change on the UI bridge,
 * and finally updates the band model.
 */
package app.equalizer;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.eqcompatlib.view.SmoothScrollLayoutManager;

import app.EqResources;
import app.equalizer.ui.BandAdapter;
import app.contract.EqPanelContract;
import app.equalizer.model.EqBand;
import app.equalizer.model.EqPreset;
import app.util.DefaultPresetValues;
import app.util.EqLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BandSliderPanel implements EqPanelContract {
    private static BandSliderPanel instance;
    private List<EqBand> bands = new ArrayList<>();
    private RecyclerView bandList;
    private BandAdapter adapter;


    /**
     * Creates the panel lazily on first use and returns the same instance afterwards.
     */
    public static BandSliderPanel getInstance() {
        if (instance == null) {
            synchronized (BandSliderPanel.class) {
                instance = new BandSliderPanel();
            }
        }
        return instance;
    }

    @Override
    public EqPreset buildPreset() {
        EqPreset preset = new EqPreset();
        if (bands.size() > 0) {
            int[] yourEQEffects = new int[bands.size()];
            for (int i = 0; i < bands.size(); i++) {
                // The id is the current time in milliseconds, cast to int.
                preset.setId((int) (new Date().getTime()));
                yourEQEffects[i] = bands.get(i).getValue();
            }
            preset.setValues(yourEQEffects);
        }
        return preset;
    }

    @Override
    public void setBandValues(int[] effectValues, boolean yourEQisEnable) {
        if(effectValues == null)return;
        bands.clear();
        for (int i = 0; i < effectValues.length; i++) {
            EqBand band = new EqBand();
            // Labels are taken by position from the five-band label table, so an input array
            // longer than that table throws.
            band.setLabel(DefaultPresetValues.fiveBandLabels[i]);
            band.setIndex(i);
            band.setValue(effectValues[i]);
            // 均衡值(-1500~1500)换算为进度百分比
            band.setProgress(((effectValues[i] + 1500) / 3000f) * 100);
            band.setEnabled(yourEQisEnable);
            bands.add(band);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bind(Context context, View view, int tenOrOne) {
        if (view == null || context == null) {
            return;
        }
        bandList = view.findViewById(EqResources.recyclerview_eq_for_all);
        // The adapter shares the bands list itself, so later clear and add calls appear after
        // notifyDataSetChanged. Before bind runs, no adapter exists and updates are only held in
        // the list.
        adapter = new BandAdapter(bands, this, tenOrOne);
        bandList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new SmoothScrollLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        bandList.setLayoutManager(layoutManager);
        EqLogger.log(BandSliderPanel.class.getSimpleName(), "#执行了yourEQfindViewAndSetListener#");
    }

    @Override
    public void setEnabledState(boolean yourEQisEnable) {
        if (adapter != null) {
            EqLogger.log(BandSliderPanel.class.getSimpleName(), "#setEQIsEnable=#" + yourEQisEnable);
            adapter.setEnabled(yourEQisEnable);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void applyBandValues(int[] effectValues, boolean isEnable) {
        if(effectValues == null)return;
        bands.clear();
        for (int i = 0; i < effectValues.length; i++) {
            EqBand band = new EqBand();
            band.setLabel(DefaultPresetValues.fiveBandLabels[i]);
            band.setIndex(i);
            band.setValue(effectValues[i]);
            band.setProgress(((effectValues[i] + 1500) / 3000f) * 100);
            band.setEnabled(isEnable);
            bands.add(band);
            // Each level is pushed to the engine as it is added. The engine clamps it to the
            // device's band range.
            setBandLevel(i, effectValues[i]);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBandChanged(int index, float position) {
        // 进度百分比换算回均衡值(-1500~1500)
        int bandLevelInt = Math.round(position / 100f * 3000 - 1500);
        setBandLevel(index, bandLevelInt);
        // The cast applies to position before the division. For example, 65.7 becomes 65, and 65 /
        // 10 gives 6.
        setVibration(index, (int) position / 10);
        changePresetName();
        // The index is checked against the list so that a stale index from the adapter does not
        // throw.
        if (bands != null && bands.size() > index) {
            bands.get(index).setValue(bandLevelInt);
            bands.get(index).setProgress(position);
        }
    }


    public void changePresetName() {
        // Does nothing when no UI bridge is registered.
        if (EqualizerManager.getInstance().getUiBridge() == null) return;
        EqualizerManager.getInstance().getUiBridge().eq_changePresetName();
    }

    public void setVibration(int bandIndex, int vibrationValue) {
        if (EqualizerManager.getInstance().getUiBridge() == null) return;
        EqualizerManager.getInstance().getUiBridge().eq_setVibration(bandIndex, vibrationValue);
    }

    public void setBandLevel(int bandIndex, int bandLevel) {
        // Does nothing when no equalizer engine is available.
        if (EqualizerManager.getInstance().getEqualizer() == null) return;
        EqualizerManager.getInstance().getEqualizer().setBandLevel(bandIndex, bandLevel);
    }

}
