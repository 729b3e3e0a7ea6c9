/*
 * Backs a ViewPager with one zoomable image page per id in the external image store.
 * instantiateItem builds a fresh ZoomImageView, loads the image into it and adds it to the
 * container. The view itself serves as the page key, so isViewFromObject is an identity check and
 * destroyItem simply removes the view.
 */
package app.adapter.media;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.fenvaro.musicwidgetlib.widget.ZoomImageView;

import app.media.Logger;

public class ZoomPagerAdapter extends PagerAdapter{
    private Context context;
    private long[] imageIds;
    public ZoomPagerAdapter(Context context, long[] imageIds) {
        super();
        this.context = context;
        this.imageIds = imageIds;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageIds != null ? imageIds.length : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomImageView imageView = new ZoomImageView(context);
        // For a position outside the array, the view is returned without being added to the
        // container.
        if(imageIds != null && imageIds.length > position) {
            try {
                Glide.with(context).load(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageIds[position])).into(imageView);
            }catch (Throwable e) {
                Logger.d("", "Error##"+ e.getMessage());
            }

            container.addView(imageView);
        }
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
