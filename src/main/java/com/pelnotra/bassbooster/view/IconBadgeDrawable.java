/*
 * Wraps an icon drawable and paints a red circle over it at a chosen corner or centre, optionally
 * pulsing in size. The icon gets this drawable's bounds, alpha and colour filter. draw paints the
 * icon first, then works out the badge radius, position and offsets from the bounds and the screen
 * density. setAnimated drives a ValueAnimator that changes scale and asks for a redraw on each
 * frame.
 */
package com.pelnotra.bassbooster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * A menu icon with a red "new" dot. The dot sits at the gravity's corner (Gravity bits, e.g. 51 =
 * TOP|LEFT), inset by padding and moved by offsetX/offsetY (dp); when animated it pulses three times.
 */
public class IconBadgeDrawable extends Drawable {
    private final Drawable icon;
    private final float density;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int gravity = Gravity.TOP | Gravity.RIGHT;
    private int padding;
    private int offsetX;
    private int offsetY;
    /**
     * scale multiplies the badge radius; it is 1 except while the pulse runs.
     */
    private float scale = 1f;
    private ValueAnimator pulse;

    private IconBadgeDrawable(Context context, Drawable icon) {
        this.icon = icon;
        this.density = context.getResources().getDisplayMetrics().density;
        badgePaint.setColor(Color.RED);
    }

    public static IconBadgeDrawable create(Context context, Drawable icon) {
        return new IconBadgeDrawable(context, icon);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
    }

    public void setPadding(int padding) {
        this.padding = padding;
        invalidateSelf();
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        invalidateSelf();
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        invalidateSelf();
    }

    public void setAnimated(boolean animated) {
        // Any earlier pulse is stopped and the badge restored to full size before a new one
        // starts.
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
            scale = 1f;
        }
        if (animated) {
            pulse = ValueAnimator.ofFloat(1f, 0.7f);
            pulse.setDuration(600);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            // Reversing with five repeats gives six 600 ms runs: the badge shrinks to 0.7 and
            // grows back three times, ending at 1 after 3.6 s.
            pulse.setRepeatCount(5);
            pulse.addUpdateListener(a -> {
                scale = (float) a.getAnimatedValue();
                invalidateSelf();
            });
            pulse.start();
        }
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        icon.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        icon.draw(canvas);
        Rect b = getBounds();
        // Example: a 48 px wide icon at density 2 gives a radius of max(6, 6) = 6 px, and with
        // padding 2 the centre sits 2 * 2 + 6 = 10 px in from the edges.
        float radius = Math.max(3 * density, b.width() / 8f);
        float inset = padding * density + radius;
        int h = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Only LEFT and CENTER_HORIZONTAL are matched, so any other horizontal bits put the dot at
        // the right; likewise any vertical bits but BOTTOM and CENTER_VERTICAL put it at the top.
        float cx = h == Gravity.LEFT ? b.left + inset : h == Gravity.CENTER_HORIZONTAL ? b.exactCenterX() : b.right - inset;
        float cy = v == Gravity.BOTTOM ? b.bottom - inset : v == Gravity.CENTER_VERTICAL ? b.exactCenterY() : b.top + inset;
        canvas.drawCircle(cx + offsetX * density, cy + offsetY * density, radius * scale, badgePaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
        // Alpha reaches both the icon and the badge, so the whole drawable fades together.
        badgePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
