/*
 * Binds a list of EqBand items to rows of MyEQSeekBar sliders in a RecyclerView and reports slider
 * movement to an EqPanelContract. Each bind sets the slider from the band's value and animates it
 * once when the band asks for that. All adapters share one enabled flag.
 */
package app.equalizer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.eqcompatlib.view.MyEQSeekBar;

import app.equalizer.EqResources;
import app.equalizer.EqualizerLayouts;
import app.contract.EqPanelContract;
import app.equalizer.model.EqBand;
import app.util.EqualizerUtils;

import java.util.List;

/**
 * EQ频带列表
 */
public class BandAdapter extends RecyclerView.Adapter<BandAdapter.ViewHolder> {

    private EqPanelContract listener;
    private List<EqBand> items;
    /**
     * Static, so one setEnabled call affects the sliders bound by every BandAdapter instance.
     */
    private static boolean enabled = true;

    /**
     * Zero means the width is worked out from the screen in onCreateViewHolder.
     */
    private int itemWidth;


    public BandAdapter(List<EqBand> items, EqPanelContract listener, int itemWidth) {
        this.items = items;
        this.listener = listener;
        this.itemWidth = itemWidth;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EqBand item = items.get(position);

        // The enabled state is applied only at bind time, so a setEnabled call shows on rows bound
        // afterward.
        holder.seekBar.setEnable(enabled);
        if (item.isAnimate()) {
            // Cleared before animating, so the animation plays on one bind only and later rebinds
            // jump straight to the value.
            item.setAnimate(false);
            holder.seekBar.animateToDegrees(item.getValue(), true);
        } else {
            holder.seekBar.setCurrentDegrees(item.getValue());
        }
        holder.seekBar.setBottomText(item.getLabel());
        // A new listener is set on every bind, replacing the one from the view's previous item.
        holder.seekBar.setOnProgressListener(new MyEQSeekBar.OnProgressListener() {
            @Override
            public void onProgress(int i, float vol) {
                if (listener != null) {
                    // Reports the band's own index, not the adapter position.
                    listener.onBandChanged(item.getIndex(), vol);
                }

            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(EqualizerLayouts.item_recyclervieweq_for_all,
                        parent, false);
        ViewHolder holder = new ViewHolder(view);
        if (itemWidth == 0) {
            ViewGroup.LayoutParams layoutParams = holder.itemRoot.getLayoutParams();
            // Fits five sliders across the screen: on a 1080 px screen where 80 dp converts to 240
            // px, each item is (1080 - 240) / 5 = 168 px.
            layoutParams.width = (EqualizerUtils.getScreenWidth(parent.getContext()) -
                    EqualizerUtils.dpToPx(parent.getContext(), 80.0F)) / 5;
            holder.itemRoot.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = holder.itemRoot.getLayoutParams();
            layoutParams.width = itemWidth;
            holder.itemRoot.setLayoutParams(layoutParams);
        }
        return holder;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        MyEQSeekBar seekBar;
        RelativeLayout itemRoot;

        public ViewHolder(View view) {
            super(view);
            seekBar = view.findViewById(EqResources.eq_item_seekbar);
            itemRoot = view.findViewById(EqResources.item_recyclerview_root);
        }
    }
}
