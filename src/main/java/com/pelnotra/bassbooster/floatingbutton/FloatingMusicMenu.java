package com.pelnotra.bassbooster.floatingbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The round floating button over the lists: the playing track's cover (or an icon when there is
 * none) inside a ring that shows the play progress in percent.
 */
public class FloatingMusicMenu extends FrameLayout {
    private final ImageView coverView;
    private CircleProgressDrawable coverDrawable;
    private int progress;

    public FloatingMusicMenu(Context context) {
        this(context, null);
    }

    public FloatingMusicMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(new CircleProgressDrawable(new ColorDrawable(Color.DKGRAY)));
    }

    public void setMusicCover(Bitmap cover) {
        show(new CircleProgressDrawable(cover));
    }

    /** A null drawable (a failed load with no error image) shows a plain grey cover. */
    public void setMusicCover(Drawable cover) {
        show(new CircleProgressDrawable(cover != null ? cover : new ColorDrawable(Color.DKGRAY)));
    }

    /** Shows an icon instead of a cover, on a white disc when hasBorder is true. */
    public void setMenuIcon(Drawable icon, boolean hasBorder) {
        show(new CircleProgressDrawable(icon, hasBorder));
    }

    /** Play progress in percent, 0..100. */
    public void setProgress(int progress) {
        this.progress = progress;
        coverDrawable.setProgress(progress);
    }

    private void show(CircleProgressDrawable drawable) {
        coverDrawable = drawable;
        drawable.setProgress(progress);
        coverView.setImageDrawable(drawable);
    }
}
