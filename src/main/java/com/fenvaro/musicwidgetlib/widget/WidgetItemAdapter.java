/*
 * Backs a grid or list of square cells, each showing a WidgetData icon (loaded through the image
 * loader from its drawable id) and its name. Clicking a cell reports its position and icon id to
 * the single registered listener. Views are recycled, with a ViewHolder kept in each view's tag.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resource.LayoutIds;
import app.resource.ResourceIds;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WidgetItemAdapter extends BaseAdapter {

    private Context context;
    private List<WidgetData> items;
    private AbsListView.LayoutParams itemLayoutParams;
    private OnItemClickListener listener;

    public WidgetItemAdapter(Context context, List<WidgetData> items, int itemWidth) {
        this.context = context;
        this.items = items;
        // The one width is used for both sides, so every cell is square; all cells share this same
        // params object.
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView nameView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.widget_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.layout = convertView.findViewById(ResourceIds.ll_widget_item);
            viewHolder.icon = (ImageView) convertView.findViewById(ResourceIds.iv_widget_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(ResourceIds.tv_widget_name);
            // The holder is stored in the tag so a recycled view skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage("drawable://" + items.get(position).getIconId(), viewHolder.icon);
        viewHolder.nameView.setText(items.get(position).getName());
        // A new click listener is set on every bind so a recycled view reports its current
        // position. The listener field is read at click time, so a listener set later still takes
        // effect.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, items.get(position).getIconId());
                }
            }
        });
        // Set on every bind, recycled views included, so the square size always applies.
        convertView.setLayoutParams(itemLayoutParams);
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int iconId);
    }

}
