/*
 * Static factories for the popups' show animations: a fade from transparent to opaque, and a scale
 * with caller-chosen ranges and pivot. Both last 300 ms and keep their end state after finishing.
 */
package com.pelnotra.bassbooster.popup;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 弹窗的动画管理器
 */
public class PopupAnimations {

    public static Animation createFadeInAnimation() {
        Animation fadeInAnimation = new AlphaAnimation(0F, 1F);
        fadeInAnimation.setDuration(300);
        // Accelerating, so the fade starts slow and speeds up.
        fadeInAnimation.setInterpolator(new AccelerateInterpolator());
        fadeInAnimation.setFillEnabled(true);
        fadeInAnimation.setFillAfter(true);
        return fadeInAnimation;
    }

    public static Animation createScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                pivotXType, pivotXValue,
                pivotYType, pivotYValue);
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }
}
