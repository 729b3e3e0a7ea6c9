/*
 * Glide bitmap transformation for album covers: the source is center-cropped to the requested
 * size, then its corners are rounded with a radius taken from the cropped bitmap. All instances
 * count as equal and share one cache key, because the result depends only on the input and the
 * output size.
 */
package app.base.common.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Album cover look for the now-playing screen: the picture cropped to fill the view and its
 * corners rounded by 1/16 of the shorter side.
 */
public class CoverTransformation extends BitmapTransformation {
    private static final String ID = "app.base.common.image.CoverTransformation";

    public CoverTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // The radius comes from the cropped size: for example, 400x300 gives 300 / 16 = 18 px. The
        // floor of 1 covers images whose shorter side is under 16 px.
        int radius = Math.max(1, Math.min(cropped.getWidth(), cropped.getHeight()) / 16);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CoverTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}
