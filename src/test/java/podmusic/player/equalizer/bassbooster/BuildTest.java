package podmusic.player.equalizer.bassbooster;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void appResourcesLoadFromTheBuiltPackage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("podmusic.player.equalizer.bassbooster", context.getPackageName());
        assertEquals(context.getString(R.string.app_name), "Music Player");
    }
}
