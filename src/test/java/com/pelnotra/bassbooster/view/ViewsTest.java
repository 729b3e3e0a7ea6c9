/*
 * Checks custom views by drawing them into bitmaps and reading single pixels, which NATIVE
 * graphics mode makes real. The drag test builds a five-row list, lays it out by hand and sends
 * synthetic touch events to DragItemTouchHelper.
 */
package com.pelnotra.bassbooster.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;
import com.pelnotra.bassbooster.visualizer.VisualizerView;
import com.pelnotra.bassbooster.visualizer.renderer.LineRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    @Test
    public void playPauseDrawableSwitchesBetweenTriangleAndBars() {
        PlayPauseDrawable drawable = new PlayPauseDrawable();
        // In play form the shape covers the centre, so the centre pixel is not transparent.
        drawable.setPlayState(false);
        assertNotEquals(0, centerPixel(drawable));
        drawable.setPauseState(false);
        // The centre is the gap between the two pause bars.
        assertEquals(0, centerPixel(drawable));
    }

    private static int centerPixel(PlayPauseDrawable drawable) {
        // A new ARGB bitmap is fully transparent, so a pixel value of 0 means nothing was drawn
        // there.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        // (50, 50) is the centre of the 100x100 bounds set above.
        return bitmap.getPixel(50, 50);
    }

    @Test
    public void visualizerDrawsTheCapturedWaveform() {
        VisualizerView view = new VisualizerView(Robolectric.setupActivity(Activity.class));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4f);
        view.addRenderer(new LineRenderer(paint, paint, false));
        byte[] loudest = new byte[64];
        // (byte) 255 keeps the bit pattern 0xFF, which Java reads as -1.
        Arrays.fill(loudest, (byte) 255);
        // No Visualizer object is needed; the data is fed in directly, with 44100 as the sampling
        // rate argument.
        view.onWaveFormDataCapture(null, loudest, 44100);

        // The layout gives the view its 100x100 size, which the renderer then draws across.
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Full-scale samples draw the line at the bottom, none through the silent middle.
        assertNotEquals(0, bitmap.getPixel(50, 98));
        assertEquals(0, bitmap.getPixel(50, 50));
    }

    @Test
    public void draggingARowByItsHandleReportsTheMove() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new RecyclerViewBugLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout row = new FrameLayout(activity);
                // Every row is 100 px tall in a 500 px list, so row n covers y from 100n to
                // 100n+100: y 50 falls in row 0 and y 260 in row 2.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                View handle = new View(activity);
                // The handle takes the id given to setDragHandleId and spans x 0 to 50, so a touch
                // at x 10 lands on it.
                handle.setId(android.R.id.icon);
                row.addView(handle, new FrameLayout.LayoutParams(50, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        DragItemTouchHelper helper = new DragItemTouchHelper();
        helper.setDragHandleId(android.R.id.icon);
        int[] moved = new int[2];
        // The listener writes the last from and to positions into the array that the assertion
        // reads.
        helper.setOnItemMovedListener((from, to) -> {
            moved[0] = from;
            moved[1] = to;
        });
        // The helper is added as a decoration and also as a touch listener, so it both draws
        // during the drag and receives the touch events.
        list.addItemDecoration(helper);
        list.addOnItemTouchListener(helper);
        activity.setContentView(list);
        // Measure and layout are done by hand so the rows have their positions before the first
        // touch arrives.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);

        // Row 0 picked up by its handle and dropped on row 2.
        touch(list, MotionEvent.ACTION_DOWN, 10, 50);
        touch(list, MotionEvent.ACTION_MOVE, 10, 160);
        touch(list, MotionEvent.ACTION_MOVE, 10, 260);
        touch(list, MotionEvent.ACTION_UP, 10, 260);
        assertArrayEquals(new int[]{0, 2}, moved);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event is stamped with the current uptime and a meta state of 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch returns, since nothing keeps it beyond the
        // call.
        event.recycle();
    }
}
