/*
 * Base for anchored popup menus built on a FixedPopupWindow. The constructor asks the subclass for
 * its root and container views and wraps the container in a FrameLayout when the two are the same
 * view. It then measures the root and creates the show and hide animations. showAtAnchor runs an
 * optional TouchInterceptor, places the window with showAsDropDown at the configured offsets and
 * starts the container's show animation. Closing goes through the DismissCallback methods: an
 * existing hide Animation or Animator is started first, and its listener closes the window with
 * dismissWindow when it ends, while the shared animating flag refuses dismissal during any
 * animation.
 */
package com.pelnotra.bassbooster.popup;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.pelnotra.bassbooster.utils.LogUtils;

import podmusic.player.equalizer.bassbooster.R;

public abstract class BasePopup implements Dismissable, PopupWindow.OnDismissListener, DismissCallback {
    protected View contentView;
    private FixedPopupWindow popupWindow;
    private View rootView;
    private Activity activity;
    private boolean focusOnShow = false;
    private Animation showAnimation, hideAnimation;
    private Animator showAnimator, hideAnimator;
    private int offsetY, offsetX;
    /**
     * Scratch array that computeLocation fills with the anchor's screen position; it is not the
     * array that method returns.
     */
    private int[] location;
    /**
     * Size measured in the constructor, used by getRootWidth and getRootHeight until the view has
     * been laid out and reports a real size.
     */
    private int rootWidth;
    private int rootHeight;
    private boolean anchored;
    /**
     * Set from the start of a show or hide animation until it ends, is cancelled, or the window
     * reports dismissal; isDismissReady refuses while it is true.
     */
    private boolean animating = false;
    private boolean adjustForScreen;
    /**
     * Layout remembered by inflateContent so wrapContentView can inflate it again into a new
     * frame; stays 0 when the content was built some other way.
     */
    private int layoutId, gravity = Gravity.NO_GRAVITY;
    private DismissGuard dismissGuard;

    private TouchInterceptor touchInterceptor;

    /**
     * Attached to hideAnimator by isDismissForced: a finished animator closes the window for real,
     * while a cancelled one only clears the flag and leaves the window open.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            popupWindow.dismissWindow();
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
        }
    };

    protected View headerView;

    /**
     * Attached to hideAnimation by isDismissForced; when the hide animation ends it performs the
     * real window dismissal and clears the flag.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            popupWindow.dismissWindow();
            animating = false;
        }
    };

    public BasePopup(Activity activity, int width, int height) {
        init(activity, width, height);
    }

    /**
     * activity is stored first because createContentView typically calls inflateContent, which
     * inflates with it; subclass fields are not yet assigned while these abstract callbacks run.
     */
    private void init(Activity activity, int width, int height) {
        this.activity = activity;
        this.rootView = createContentView();
        this.contentView = getContainerView();
        wrapContentView();
        // Built with rootView after wrapping, so the window holds the FrameLayout whenever
        // wrapping happened; this popup is passed in as well.
        this.popupWindow = new FixedPopupWindow(rootView, width, height, this);
        popupWindow.setOnDismissListener(this);
        setFocusableAndOutside(true);
        measure(width, height);
        // The window-level fade style is applied only on API 22 and below; on newer releases the
        // style id is 0.
        setAnimationEnabled(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1);

        headerView = getHeaderView();
        // AdapterView refuses setOnClickListener by throwing, so such views are skipped; a tap on
        // the header closes the popup.
        if (headerView != null && !(headerView instanceof AdapterView)) {
            headerView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The empty listener still makes the container clickable, so it handles its own taps
        // without closing the popup.
        if (contentView != null && !(contentView instanceof AdapterView)) {
            contentView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });
        }

        showAnimation = createShowAnimation();
        showAnimator = createEnterAnimator();
        hideAnimation = createHideAnimation();
        hideAnimator = createHideAnimator();
        location = new int[2];
    }

    /**
     * Measures the root once with the constructor's width and height values and caches the result
     * for the size getters used before the first layout.
     */
    private void measure(int widthSpec, int heightSpec) {
        if (rootView != null) {
            // Only on API 18 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Replace the layout params: full width, keeping a wrap-content height if one was set
                android.view.ViewGroup.LayoutParams lp = rootView.getLayoutParams();
                int mode = (lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mode);
                rootView.setLayoutParams(params);

            }
            rootView.measure(widthSpec, heightSpec);
            rootWidth = rootView.getMeasuredWidth();
            rootHeight = rootView.getMeasuredHeight();
            rootView.setFocusableInTouchMode(true);
        }
    }

    /**
     * Anchored shows use showAsDropDown, so offsets count from the anchor's bottom-left; without
     * an anchor the popup is placed at the offsets against the activity's content view. Any
     * exception is only printed.
     */
    private void showPopup(View anchorView) {
        try {
            if (anchorView != null) {
                int[] location = computeLocation(anchorView);
                if (anchored) {
                    popupWindow.showAsDropDown(anchorView, location[0], location[1]);
                } else {
                    popupWindow.showAtLocation(anchorView, gravity, location[0], location[1]);
                }
            } else {
                View decor = activity.findViewById(android.R.id.content);
                popupWindow.showAtLocation(decor, gravity, this.offsetX, this.offsetY);
            }


            if (showAnimation != null && contentView != null) {
                contentView.clearAnimation();
                contentView.startAnimation(showAnimation);
            }


            // An Animator runs only when the subclass supplies no Animation.
            if (showAnimation == null && showAnimator != null && contentView != null) {
                showAnimator.start();
            }


            // The keyboard is requested 150 ms later through InputMethodHelper, after the window
            // has been shown and focus moved.
            if (focusOnShow && getFocusView() != null) {
                getFocusView().requestFocus();
                InputMethodHelper.showKeyboardDelayed(getFocusView(), 150);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Starts from the configured offsets; with screen adjustment on it flips the popup above the
     * anchor when the space below is too small. Example: screen 1920, anchor top 1700, height 100,
     * offsetY 0, popup 400 tall: 220 px are left, which is under 400, so y becomes -100 - 400 - 0
     * = -500.
     */
    private int[] computeLocation(View anchorView) {
        int[] location = new int[2];
        location[0] = offsetX;
        location[1] = offsetY;
        anchorView.getLocationOnScreen(this.location);
        if (adjustForScreen) {
            int availHeight = getScreenHeight() - (this.location[1] + location[1]);
            if (availHeight < getRootHeight()) {
                location[1] = -anchorView.getHeight() - getRootHeight() - location[1];
                onAnchorAbove(rootView);
            } else {
                onAnchorBelow(rootView);
            }
        }
        return location;
    }

    /**
     * Without a guard, only the animating flag decides.
     */
    private boolean isDismissReady() {
        return (dismissGuard != null ? dismissGuard.canDismiss() : true) && !animating;
    }

    /**
     * With no interceptor every show goes ahead; the third argument tells the interceptor whether
     * any show animation is configured.
     */
    private boolean passesTouchInterceptor(View anchor) {
        return touchInterceptor != null ? touchInterceptor.onTouch(rootView, anchor, showAnimation != null || showAnimator != null) : true;
    }

    /**
     * Runs only when the subclass returned the same view as root and container, so that the
     * container gets a separate FrameLayout parent.
     */
    private void wrapContentView() {
        if (rootView != null && contentView != null && rootView == contentView) {
            try {
                rootView = new FrameLayout(getActivity());
                if (layoutId == 0) {
                    try {
                        ((FrameLayout) rootView).addView(contentView);
                    } catch (Throwable throwable) {
                        LogUtils.logError("", "Error##" + throwable.getMessage());
                    }
                } else {
                    // Content that came from inflateContent is inflated afresh into the frame
                    // instead of reparenting the existing view.
                    contentView = View.inflate(getActivity(), layoutId, (FrameLayout) rootView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * true makes the window focusable and closable by outside touches, with an empty ColorDrawable
     * as background; false clears all three.
     */
    public void setFocusableAndOutside(boolean focus) {
        if (focus) {
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
        } else {
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(null);
        }
    }

    public void setAnimationEnabled(boolean enable) {
        setAnimationStyle(enable ? R.style.PopupAnimaFade : 0);
    }

    public void setOffsetX(int x) {
        this.offsetX = x;
    }

    public void setOffsetY(int y) {
        this.offsetY = y;
    }

    /**
     * update() applies the new style to a window that may already be showing.
     */
    public void setAnimationStyle(int id) {
        popupWindow.setAnimationStyle(id);
        popupWindow.update();
    }

    /**
     * Returns null for id 0 or when there is no root view.
     */
    protected View findView(int id) {
        return rootView != null && id != 0 ? rootView.findViewById(id) : null;
    }

    /**
     * Hooks called by computeLocation only when screen adjustment is on, telling the subclass
     * which side of the anchor the popup ended up on.
     */
    protected void onAnchorBelow(View view) {

    }

    protected void onAnchorAbove(View view) {

    }

    public abstract View getHeaderView();

    /**
     * Builds the popup's whole view, usually through inflateContent.
     */
    public abstract View createContentView();

    /**
     * The view inside the root that holds the popup's items; show and hide animations run on it.
     */
    public abstract View getContainerView();

    /**
     * Sets anchored before showing so that showPopup uses showAsDropDown; nothing happens when the
     * interceptor returns false.
     */
    public void showAtAnchor(View anchor) {
        if (passesTouchInterceptor(anchor)) {
            anchored = true;
            showPopup(anchor);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public EditText getFocusView() {
        return null;
    }

    /**
     * Clearing animating here means an interrupted animation cannot leave later dismissals
     * blocked.
     */
    @Override
    public void onDismiss() {
        if (dismissGuard != null) {
            dismissGuard.onDismiss();
        }
        animating = false;
    }

    @Override
    public boolean isDismissAllowed() {
        return isDismissReady();
    }

    /**
     * Returns false after starting a hide animation, so the window stays open until the listener
     * calls dismissWindow. Returns true (close now) when no hide animation applies or when one is
     * already running.
     */
    @Override
    public boolean isDismissForced() {
        boolean dismissed = true;
        if (hideAnimation != null && contentView != null) {
            if (!animating) {
                hideAnimation.setAnimationListener(animationListener);
                contentView.clearAnimation();
                contentView.startAnimation(hideAnimation);
                animating = true;
                return false;
            }
        } else if (hideAnimator != null && !animating) {
            // Removing before adding keeps a single listener attached across repeated dismiss
            // requests.
            hideAnimator.removeListener(animatorListener);
            hideAnimator.addListener(animatorListener);
            hideAnimator.start();
            animating = true;
            return false;
        }
        return dismissed;
    }


    /**
     * Exceptions from closing the window are ignored.
     */
    public void dismiss() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {

        }
    }

    protected abstract Animation createShowAnimation();

    protected abstract Animator createEnterAnimator();

    /**
     * Both hide creators return null by default, so dismissal is immediate unless a subclass
     * overrides them.
     */
    protected Animation createHideAnimation() {
        return null;
    }

    protected Animator createHideAnimator() {
        return null;
    }

    protected Animation createFadeInAnimation() {
        return PopupAnimations.createFadeInAnimation();
    }

    protected Animation createScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        return PopupAnimations.createScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    public int getScreenHeight() {
        return getActivity().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Prefers the laid-out height and falls back to the measured one while the view still reports
     * 0.
     */
    public int getRootHeight() {
        int height = rootView.getHeight();
        return height > 0 ? height : rootHeight;
    }

    public int getRootWidth() {
        int width = rootView.getWidth();
        return width > 0 ? width : rootWidth;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Inflates without a parent and keeps the id for wrapContentView; returns null for 0.
     */
    public View inflateContent(int layoutId) {
        if (layoutId != 0) {
            this.layoutId = layoutId;
            return LayoutInflater.from(activity).inflate(layoutId, null);
        }
        return null;
    }

    /**
     * Returning false cancels a showAtAnchor call.
     */
    public static interface TouchInterceptor {
        boolean onTouch(View rootView, View anchor, boolean animating);
    }

    /**
     * Consulted through canDismiss before the popup closes and told through onDismiss after the
     * window has closed.
     */
    public static abstract class DismissGuard implements PopupWindow.OnDismissListener {
        public abstract boolean canDismiss();
    }
}
