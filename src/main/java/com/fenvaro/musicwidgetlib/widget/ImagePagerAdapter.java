/*
 * Pager adapter that makes one ZoomImageView page per drawable resource id, loading each through
 * the image loader's drawable scheme. Each page is added to the container when created and removed
 * from it when destroyed.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;

    private int[] imageResIds;
    public ImagePagerAdapter(Context context,int[] imageResIds)
    {
        this.context = context;
        this.imageResIds = imageResIds;
    }

    @Override
    public int getCount() {
        return imageResIds != null ? imageResIds.length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomImageView imageView = new ZoomImageView(context);

        if (imageResIds != null) {
            ImageLoader.getInstance().displayImage("drawable://" + imageResIds[position], imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The PagerAdapter default reports positions as unchanged, so existing pages are not
        // rebuilt after a data-set change.
        return super.getItemPosition(object);
    }

}
