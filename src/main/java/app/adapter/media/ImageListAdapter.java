/*
 * Shows images from the device's external image store in a RecyclerView, given as an array of row
 * ids, and reports taps by position. Each bound holder loads its content URI with Glide,
 * center-cropped, and gets a click handler for that position. setImageIds swaps the array and
 * refreshes every row, and a null array yields zero items.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.res.LayoutIds;
import app.res.ViewIds;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {
    public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Context context;
    private long[] imageIds;
    /**
     * While this is null, taps on images are ignored.
     */
    public OnImageClickListener clickListener;
    public ImageListAdapter(Context context, long[] imageIds){
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        // Binding is skipped when the array is null or too short for the position, for example a
        // length-3 array bound at position 3.
        if(imageIds != null && imageIds.length > position) {
            // ContentUris.withAppendedId turns an id such as 42 into the images content URI ending
            // in /42.
            Glide.with(context).load(ContentUris.withAppendedId(IMAGE_URI, imageIds[position])).centerCrop().into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null) {
                        clickListener.onImageClick(position);
                    }
                }
            });
        }
    }

    @Override
    public ImageListAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.adapter_image, parent, false);
        ImageListAdapter.ImageViewHolder viewholder = new ImageListAdapter.ImageViewHolder(layoutView);
        return viewholder;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(ViewIds.iv_show_icon);
        }
    }
    public void setImageIds(long[] imageIds) {
        this.imageIds = imageIds;
        this.notifyDataSetChanged();
    }
    public void setOnImageClickListener(OnImageClickListener listener) {
        this.clickListener = listener;
    }
    @Override
    public int getItemCount() {
        return imageIds != null ? imageIds.length : 0;
    }
    public interface OnImageClickListener {
        void onImageClick(int position);
    }
}
