/*
 * Backs the ten-band equalizer slider panel. Its single instance is provided by a holder class. It
 * works like the five-band panel but uses ten labels and band levels in the -15..15 range,
 * converted to and from a 0–100 progress value. setBandValues only refreshes the band models shown
 * by the adapter that bind creates, while applyBandValues also sends each level to the engine.
 * Slider moves arrive through onBandChanged, which updates the engine level, vibration, preset
 * name and band model in that order.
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

public class TenBandSliderPanel implements EqPanelContract {

    private List<EqBand> bands = new ArrayList<>();
    private RecyclerView bandList;
    private BandAdapter adapter;

    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first getInstance call. JVM class initialization makes that creation thread-safe without
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final TenBandSliderPanel instance = new TenBandSliderPanel();
    }

    public static TenBandSliderPanel getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 从Adapter里的数据组装
     */
    @Override
    public EqPreset buildPreset() {
        EqPreset preset = new EqPreset();
        if (bands.size() > 0) {
            int[] eqEffectValues = new int[bands.size()];
            for (int i = 0; i < bands.size(); i++) {
                // The id is the current time in milliseconds, cast to int. With an empty band
                // list, the preset gets neither values nor an id.
                preset.setId((int) (new Date().getTime()));
                eqEffectValues[i] = bands.get(i).getValue();
            }
            preset.setValues(eqEffectValues);
        }
        return preset;
    }

    /**
     * 更新band列表
     *
     * @param eqEffectValues eq values
     * @param isEqEnable     状态，启动or未启动
     */
    @Override
    public void setBandValues(int[] eqEffectValues, boolean isEqEnable) {
        if(eqEffectValues == null)return;
        bands.clear();
        for (int i = 0; i < eqEffectValues.length; i++) {
            EqBand band = new EqBand();
            // Labels come by position from the ten-band table, so an input longer than that table
            // throws.
            band.setLabel(DefaultPresetValues.tenBandLabels[i]);
            band.setIndex(i);
            band.setValue(eqEffectValues[i]);
            // 均衡值(-15~15)换算为进度百分比
            band.setProgress(((eqEffectValues[i] + 15) / 30f) * 100);
            band.setEnabled(isEqEnable);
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
        // The adapter holds this same bands list, so the list must be modified in place rather
        // than replaced.
        adapter = new BandAdapter(bands, this, tenOrOne);
        bandList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new SmoothScrollLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        bandList.setLayoutManager(layoutManager);
        EqLogger.logMessage("#执行了yourEQfindViewAndSetListener#");
    }

    @Override
    public void setEnabledState(boolean yourEQisEnable) {
        if (adapter != null) {
            EqLogger.log(TenBandSliderPanel.class.getSimpleName(), "#setEQIsEnable=#" + yourEQisEnable);
            adapter.setEnabled(yourEQisEnable);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新均衡列表并应用均衡数据
     *
     * @param effectValues  均衡数据
     * @param yourEQisEnable 状态
     */
    @Override
    public void applyBandValues(int[] effectValues, boolean yourEQisEnable) {
        if(effectValues == null)return;
        bands.clear();
        for (int i = 0; i < effectValues.length; i++) {
            EqBand band = new EqBand();
            band.setLabel(DefaultPresetValues.tenBandLabels[i]);
            band.setIndex(i);
            band.setValue(effectValues[i]);
            band.setProgress(((effectValues[i] + 15) / 30f) * 100);
            band.setEnabled(yourEQisEnable);
            bands.add(band);
            // Each value goes straight to the engine, whose setBandLevel clamps it to the device
            // range.
            setBandLevel(i, effectValues[i]);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBandChanged(int index, float position) {
        // 进度百分比换算回均衡值(-15~15)
        int bandLevelInt = Math.round(position / 100f * 30 - 15);
        setBandLevel(index, bandLevelInt);
        // The cast applies to position before the division. For example, 73.4 becomes 73, and 73 /
        // 10 gives 7.
        setVibration(index, (int) position / 10);
        changePresetName();
        if (bands != null && bands.size() > index) {
            bands.get(index).setValue(bandLevelInt);
            bands.get(index).setProgress(position);
        }
    }


    public void changePresetName() {
        // Calls the UI bridge directly, with no null check.
        EqualizerManager.getInstance().getUiBridge().eq_changePresetName();
    }


    public void setVibration(int bandIndex, int vibrationValue) {
        EqualizerManager.getInstance().getUiBridge().eq_setVibration(bandIndex, vibrationValue);
    }

    public void setBandLevel(int bandIndex, int bandLevel) {
        // Calls the engine directly, with no null check.
        EqualizerManager.getInstance().getEqualizer().setBandLevel(bandIndex, bandLevel);
    }
}
