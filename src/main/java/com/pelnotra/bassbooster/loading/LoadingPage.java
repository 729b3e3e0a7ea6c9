/*
 * Abstract FrameLayout that stacks full-size loading, error, empty and success views and shows
 * only the one that matches an integer state. show starts a load: it runs the subclass's load on
 * the network executor, then posts the returned LoadResult to the UI thread. There the result
 * becomes the new state, and showPage updates visibility. Subclasses supply load, which runs off
 * the main thread, and createSuccessView, which is called on the UI thread the first time the
 * state becomes success.
 */
package com.pelnotra.bassbooster.loading;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.executors.AppExecutors;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.LogUtils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import podmusic.player.equalizer.bassbooster.R;

public abstract class LoadingPage extends FrameLayout {
    private View emptyView;
    private View loaddingView;
    public static final int STATE_UNKOWN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_SUCCESS = 4;
    /**
     * Starts at STATE_UNKOWN, which showPage treats like STATE_LOADING; within this class only
     * show and the posted load result change it.
     */
    public int state = STATE_UNKOWN;
    private View errorView;
    private View successView;


    public LoadingPage(Context context) {
        super(context);
        init();
    }

    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private View createErrorView() {
        View errorView = View.inflate(MusicPlayerApp.getInstance(), R.layout.loadpage_error, null);
        TextView pageBt = (TextView) errorView.findViewById(R.id.page_bt);
        // The retry button reruns show, which flips the error state back to loading before loading
        // again.
        pageBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingPage.this.show();
            }
        });
        return errorView;
    }

    private View createEmptyView() {
        View emptyView = View.inflate(MusicPlayerApp.getInstance(), R.layout.loadpage_empty, null);
        return emptyView;
    }

    private View createLoadingView() {
        View loadingView = View.inflate(MusicPlayerApp.getInstance(), R.layout.loadpage_loading, null);
        MaterialProgressBar loading_progress = (MaterialProgressBar) loadingView.findViewById(R.id.loading_progress);
        loading_progress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.holo_blue_light)));
        return loadingView;
    }

    private void init() {

        loaddingView = createLoadingView();
        // If any inflation or addView throws, the remaining views are skipped and their fields
        // stay null; showPage null-checks each view, so the page still works with fewer views.
        try {
            if (loaddingView != null)
                addView(loaddingView, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

            errorView = createErrorView();
            if (errorView != null)
                addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

            emptyView = createEmptyView();
            if (emptyView != null)
                addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        } catch (Throwable e) {
            LogUtils.d("", "Error##" + e.getMessage());
        }
        // The state is still STATE_UNKOWN here, so only the loading view becomes visible.
        showPage();
    }

    /**
     * Hidden views are set INVISIBLE, not GONE, so they keep their layout space in the frame.
     */
    private void showPage() {
        if (loaddingView != null)
            loaddingView.setVisibility((this.state == STATE_UNKOWN || this.state == STATE_LOADING) ? View.VISIBLE : View.INVISIBLE);

        if (errorView != null)
            errorView.setVisibility(this.state == STATE_ERROR ? View.VISIBLE : View.INVISIBLE);
        if (emptyView != null)
            emptyView.setVisibility(this.state == STATE_EMPTY ? View.VISIBLE : View.INVISIBLE);

        if (this.state == STATE_SUCCESS) {
            // The success view is built lazily and added once, and later success states reuse it.
            if (this.successView == null) {
                this.successView = createSuccessView();
                try {
                    addView(successView, new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
                } catch (Exception e) {
                    LogUtils.d("LoadingPage", "e=" + e.getMessage());
                }
            }
            if (successView != null)
                successView.setVisibility(View.VISIBLE);
        } else {
            if (successView != null)
                successView.setVisibility(View.INVISIBLE);
        }
    }

    public void show() {

        // Only error and empty switch back to loading first. From success, the success view stays
        // on screen while reloading, and from unknown or loading nothing changes yet.
        if (this.state == STATE_ERROR || this.state == STATE_EMPTY) {
            this.state = STATE_LOADING;
            showPage();
        }

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            public void run() {
                // Waits 200 ms on the worker thread before calling load.
                SystemClock.sleep(200);
                final LoadResult loadResult2 = LoadingPage.this.load();
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the state and the visible view as they were.
                        if (loadResult2 != null) {
                            LoadingPage.this.state = loadResult2.getValue();
                            LoadingPage.this.showPage();
                        }
                    }
                });
            }
        });
    }

    public abstract View createSuccessView();

    public abstract LoadResult load();

    /**
     * The possible outcomes of load, each carrying the state constant it maps to. There is no
     * value for unknown or loading, so a load ends in error, empty or success unless it returns
     * null.
     */
    public static enum LoadResult {
        error(STATE_ERROR), empty(STATE_EMPTY), success(STATE_SUCCESS);
        int value;

        private LoadResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
