/*
 * Lists audio items in a RecyclerView, each row showing a name, a track number and a thumbnail
 * from the device image store, and reports row taps by position. The view holder looks up the
 * title, count, container and icon views once per inflated row. onBindViewHolder fills them for
 * the item at that position and attaches a click handler to the row container. setItems swaps the
 * list and refreshes all rows, and a null list counts as empty.
 */
package app.adapter.media;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.fenvaro.musiclib.model.data.AudioItem;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder>{
    public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Context context;
    private List<AudioItem> items;
    /**
     * This field is public and can be assigned directly or through setOnFileClickListener; while
     * it is null, taps do nothing.
     */
    public OnFileClickListener clickListener;
    public FileListAdapter(Context context, List<AudioItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getName());
        // Appending an empty string turns the numeric track number into text, so the setText
        // overload that treats an int as a resource id is not called.
        holder.countView.setText(items.get(position).getTrackNumber() + "");

        // The thumbnail URI is the external images content URI with the item's getSize() value
        // appended as the row id. The image is center-cropped into the icon.
        Glide.with(context).load(
                ContentUris.withAppendedId(IMAGE_URI, items.get(position).getSize())).centerCrop().into(holder.iconView);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position captured at bind time is passed to the listener, not the item
                // itself.
                if(clickListener != null) {
                    clickListener.onFileClick(position);
                }
            }
        });
    }

    @Override
    public FileListAdapter.FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.adapter_image_file, parent, false);
        FileListAdapter.FileViewHolder viewHolder = new FileListAdapter.FileViewHolder(layoutView);
        return viewHolder;
    }

    class FileViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView countView;
        LinearLayout container;
        ImageView iconView;
        public FileViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.tv_title);
            countView = (TextView) itemView.findViewById(ViewIds.tv_count);
            container = (LinearLayout) itemView.findViewById(ViewIds.ll_file);
            iconView = (ImageView) itemView.findViewById(ViewIds.iv_file_icon);
        }
    }
    public void setItems(List<AudioItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
    public void setOnFileClickListener(OnFileClickListener listener) {
        this.clickListener = listener;
    }
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
    public interface OnFileClickListener {
        void onFileClick(int position);
    }
}
