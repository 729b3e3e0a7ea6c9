/*
 * Shows a tappable audio spectrum in a VisualizerView once RECORD_AUDIO is held. createSuccessView
 * inflates the layout and either asks for the permission or calls init. init also runs from
 * onResume (after load has filled data), from a granted permission result, and from
 * setUserVisibleHint when the page turns visible. Each init releases the previous binding, posts
 * one delayed attach through the handler and starts with the line renderer; taps then rotate
 * through bar, circle, circle-bar and line. onDestroyView releases the view and onDestroy drops
 * any pending attach.
 */
package com.pelnotra.bassbooster.fragments.behind;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.data.loader.DataLoader;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.ActivityHelper2;
import com.pelnotra.bassbooster.visualizer.VisualizerView;
import com.pelnotra.bassbooster.visualizer.renderer.BarGraphRenderer;
import com.pelnotra.bassbooster.visualizer.renderer.CircleBarRenderer;
import com.pelnotra.bassbooster.visualizer.renderer.CircleRenderer;
import com.pelnotra.bassbooster.visualizer.renderer.LineRenderer;

import app.media.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

@Deprecated
public class VisualizerFragment extends BaseFragment {
    /**
     * Root view, set by createSuccessView or, if still null, by init; later init calls reuse it
     * instead of inflating again.
     */
    View mView;

    private VisualizerView mVisualizerView;

    /**
     * Stays null until load runs; onResume treats a non-null value as the sign that loading
     * finished before it calls init.
     */
    private List<String> data = null;

    /**
     * Current renderer: 0 right after init, 1 bar, 2 circle, 3 circle-bar, 4 line, and 5 only
     * briefly between clearPressed and the next add call.
     */
    int mMode = 0;
    /**
     * Request code matched in onRequestPermissionsResult so results for other requests are
     * ignored.
     */
    private int PERMISSION_REQUEST = 22;


    /**
     * Holds the fragment only weakly, so a queued message or delayed runnable does not keep a
     * destroyed fragment reachable; handleMessage only checks that it still exists.
     */
    private static class HomeFragmentHandler extends Handler {

        private WeakReference<VisualizerFragment> weakReference;

        public HomeFragmentHandler(VisualizerFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() == null) {
                return;
            }

        }
    }

    /**
     * Runs bindVisualizerRunnable; its queue is emptied in onDestroy.
     */
    private final HomeFragmentHandler mHandler = new HomeFragmentHandler(this);

    @Override
    public void onResume() {
        super.onResume();

        // Below Android M the permission is granted at install time, so there only the loaded-data
        // check applies.
        if (data != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {

            init();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called from onDestroyView so the visualizer binding does not outlive the view.
     */
    private void cleanUp() {

        if (mVisualizerView != null) {

            mVisualizerView.release();

        }
    }

    /**
     * May run several times in one lifecycle: each call releases the old binding, cancels any
     * attach still pending and posts a fresh one, so at most one attach is queued.
     */
    private void init() {
        try {
            // Inflation errors are only logged; the null check below then ends init without
            // touching views.
            if (mView == null &&getActivity() != null) {
                mView = View.inflate(getActivity(), R.layout.fragment_visualizer, null);

            }
        } catch (Throwable e) {
            Logger.debug(getClass().getSimpleName(), "--init#异常##" + e.getMessage());
        }

        if (mView == null) {
            return;
        }

        // The same view is looked up again from mView and reattached 300 ms later, so its old
        // binding is released first.
        if (mVisualizerView != null) {
            Logger.debug(getClass().getSimpleName(), "##myVisualizerView releasing");
            mVisualizerView.release();
        }
        mVisualizerView = (VisualizerView) mView.findViewById(R.id.visualizerView);

        // Removing first means several init calls within 300 ms still leave just one attach
        // queued.
        mHandler.removeCallbacks(bindVisualizerRunnable);
        mHandler.postDelayed(bindVisualizerRunnable, 300);

        // clearPressed dereferences mVisualizerView, so it must follow the lookup above; it also
        // drops renderers left from an earlier mode.
        clearPressed();

        // Add a renderer
        addLineRenderer();

        // addLineRenderer leaves mMode at 5 from clearPressed, so it is reset to 0 to make the
        // first tap switch to bars.
        mMode = 0;

        // Each click switches to the next renderer
        mVisualizerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: starting from 0, taps give bar (1), circle (2), circle-bar (3), line (4),
                // then bar again; each branch clears first so only one renderer set is drawn.
                if (mMode == 0) {
                    clearPressed();
                    barPressed();
                } else if (mMode == 1) {
                    clearPressed();
                    circlePressed();
                } else if (mMode == 2) {
                    clearPressed();
                    circleBarPressed();
                } else if (mMode == 3) {
                    clearPressed();
                    linePressed();
                } else if (mMode == 4) {
                    // clearPressed and barPressed below overwrite this, leaving mMode at 1 after
                    // the tap.
                    mMode = 1;
                    clearPressed();
                    barPressed();
                }
            }
        });
    }

    /**
     * Skips the attach when no view has been looked up yet; the 0 passed to attach is fixed.
     */
    Runnable bindVisualizerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVisualizerView != null) {
                mVisualizerView.attach(0);
            }
        }
    };


    /**
     * Each of these mode methods sets mMode and adds renderers without clearing, so callers clear
     * first or the sets pile up.
     */
    public void barPressed(){
        mMode = 1;

        addBarGraphRenderers();

    }


    public void circlePressed(){
        mMode = 2;

        addCircleRenderer();

    }


    public void circleBarPressed(){
        mMode = 3;

        addCircleBarRenderer();

    }


    public void linePressed(){
        mMode = 4;

        addLineRenderer();

    }


    /**
     * Requires mVisualizerView to be set; init guarantees this before its first call.
     */
    public void clearPressed(){
        mMode = 5;

        mVisualizerView.clearRenderers();

    }


    /**
     * Both paints use alpha 200 of 255, so the bars are partly see-through; two bar renderers with
     * different widths and counts share the view.
     */
    private void addBarGraphRenderers(){
        Paint paint = new Paint();
        paint.setStrokeWidth(50f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(200, 56, 138, 252));
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(16, paint, false);
        mVisualizerView.addRenderer(barGraphRendererBottom);

        Paint paint2 = new Paint();
        paint2.setStrokeWidth(12f);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.argb(200, 181, 111, 233));
        BarGraphRenderer barGraphRendererTop = new BarGraphRenderer(4, paint2, true);
        mVisualizerView.addRenderer(barGraphRendererTop);
    }


    private void addCircleBarRenderer(){
        Paint paint = new Paint();
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        // LIGHTEN keeps the lighter of source and destination per channel, so overlapping bars
        // brighten what lies under them instead of covering it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        paint.setColor(Color.argb(255, 222, 92, 143));
        CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32, true);
        mVisualizerView.addRenderer(circleBarRenderer);
    }


    private void addCircleRenderer(){
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 222, 92, 143));
        CircleRenderer circleRenderer = new CircleRenderer(paint, true);
        mVisualizerView.addRenderer(circleRenderer);
    }


    /**
     * The base line paint has alpha 88 and width 1, the flash paint alpha 188 and width 5; both go
     * to one LineRenderer.
     */
    private void addLineRenderer(){

        // Create fft line renderer
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(88, 0, 128, 255));

        Paint lineFlashPaint = new Paint();
        lineFlashPaint.setStrokeWidth(5f);
        lineFlashPaint.setAntiAlias(true);
        lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
        LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, true);
        mVisualizerView.addRenderer(lineRenderer);

    }

    public VisualizerFragment() {
        // Required empty public constructor
    }

    @Override
    public View createSuccessView() {
        // Inflated with the application context and overwrites any view init built earlier.
        mView = View.inflate(AppContext.getContext(), R.layout.fragment_visualizer, null);

        // On M and above the permission is asked at runtime, and init then waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);

            } else {

                init();
            }

        } else {

            init();

        }

        Logger.debug(getClass().getSimpleName(), "##go to crateSuccessView");
        return mView;
    }

    @Override
    public LoadingPage.LoadResult load() {
        // Fills data, which onResume later tests, and returns the page state computed by
        // checkDate.
        data = new DataLoader().load(0);
        return checkDate(data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PERMISSION_REQUEST == requestCode) {

            // init runs on a grant. An interrupted request with empty results does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init();
                Logger.info("VisualizerFragment", "nsc 请求权限成功 ==");
            } else if (grantResults.length > 0) {
                showPermissionDialog();
            }
        }
    }

    /**
     * shouldShowRequestPermissionRationale returns false once the user has blocked further
     * prompts, so OK then opens the app settings instead of asking again.
     */
    private void showPermissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = "The music player needs this permission to display the spectrum, " +
                "if it is rejected, it will not be able to display the spectrum.";
        builder.setMessage(message);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog can outlive the fragment's attachment; without an activity nothing
                // can be requested or opened.
                if (getActivity() == null) {
                    return;
                }
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
                } else {
                    ActivityHelper2.openAppSettings(getActivity());
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(getClass().getSimpleName(), "##goto onDestroy");

        // A null token removes every message and callback, including a pending
        // bindVisualizerRunnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        cleanUp();

        Logger.debug(getClass().getSimpleName(), "##go to onDestroyView");
    }

    /**
     * When the page turns visible with the permission held, rebuilds the visualizer and calls
     * show; without an activity or the permission nothing is rebuilt.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getActivity() == null) {
            return;
        }

        if (isVisibleToUser && getActivity() != null) {

            super.setUserVisibleHint(isVisibleToUser);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                } else {

                    init();

                    show();
                }

            } else {

                init();

                show();
            }

        }
    }
}
