/*
 * Shows a list of image URL strings as rounded-corner pictures in a RecyclerView and reports taps
 * to an optional listener. onCreateViewHolder inflates one item layout, and the view holder finds
 * its ImageView once. onBindViewHolder then loads the URL for that position with Glide as a
 * bitmap. It uses a default icon as both placeholder and error image, caches on disk, and swaps in
 * a rounded drawable once the bitmap arrives. setItems replaces the list and refreshes every row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import app.res.DefaultIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.List;

public class ArtworkAdapter extends RecyclerView.Adapter<ArtworkAdapter.ArtworkViewHolder>{
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    public OnArtworkClickListener clickListener = null;
    private List<String> items;
    private Context context;

    public ArtworkAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ArtworkViewHolder holder, final int position) {
        RequestBuilder<Bitmap> requestBuilder =
                Glide.with(context).asBitmap();
        requestBuilder.load(items.get(position));
        requestBuilder = requestBuilder.error(DefaultIds.all_default_icon).placeholder(DefaultIds.all_default_icon).diskCacheStrategy(DiskCacheStrategy.ALL);
        final ArtworkViewHolder finalHolder = holder;
        // The custom target lets the loaded bitmap be wrapped before it is shown, instead of being
        // displayed as-is.
        requestBuilder.into(new BitmapImageViewTarget(holder.imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // Calling super first puts the plain bitmap on the view, and the rounded drawable
                // set below then replaces it on the same ImageView.
                super.setResource(resource);

                RoundedBitmapDrawable roundDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                roundDrawable.setCornerRadius(15f);
                finalHolder.imageView.setImageDrawable(roundDrawable);
            }
        });
        // The handler captures the position at bind time and looks up the URL in the current list
        // when the image is tapped.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null) {
                    clickListener.onItemClick(view, position, items.get(position));
                }
            }
        });
    }

    @Override
    public ArtworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.adapter_internet_art_work, parent, false);
        ArtworkViewHolder viewholder = new ArtworkViewHolder(layoutView);
        return viewholder;
    }

    class ArtworkViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        public ArtworkViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(ViewIds.iv_icon);
        }
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // Calls size() directly, so the list passed to the constructor or to setItems needs to be
        // non-null before the adapter is queried.
        return items.size() > 0 ? items.size() : 0;
    }
    public void setOnItemClickListener(OnArtworkClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public interface OnArtworkClickListener {
        void onItemClick(View view, int position, String url);
    }
}
