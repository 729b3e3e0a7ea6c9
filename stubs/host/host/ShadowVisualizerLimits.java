package host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stand-in for the audio framework's visualizer limits: Robolectric's shadow leaves the static
 * capture-size range and capture rate to native code, which the host lacks; here they are a
 * phone's. Use with @Config(shadows = ShadowVisualizerLimits.class).
 */
@Implements(Visualizer.class)
public class ShadowVisualizerLimits extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
