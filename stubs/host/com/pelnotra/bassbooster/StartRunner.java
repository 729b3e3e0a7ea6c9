package com.pelnotra.bassbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import host.MediaStoreStandIn;

/**
 * Start runner, not a test (surefire's default names leave it out of `mvn test`): starts the
 * app under Robolectric as a phone would. It fills the MediaStore stand-in from a small track
 * list, registers each track with Robolectric's media player, opens the launcher, grants the storage permissions
 * it asks for, follows it into the main activity, prints what the main screen shows and saves a
 * screenshot to target/main-screen.png. Run with `mvn -B test -Dtest=StartRunner`.
 * The activities are looked up by name so that the runner stops and says so where the chain
 * is not yet in the build.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    private static final String LAUNCHER = "com.pelnotra.bassbooster.activities.StartPageActivity";

    /** Title, artist, album, duration (ms), path, year. */
    private static final Object[][] TRACKS = {
            {"Morning Light", "The Harbour Lights", "Open Water", 215000, "/sdcard/Music/morning_light.mp3", 2019},
            {"Low Tide", "The Harbour Lights", "Open Water", 187000, "/sdcard/Music/low_tide.mp3", 2019},
            {"City Rain", "Nora Vale", "Grey Streets", 242000, "/sdcard/Music/city_rain.mp3", 2021},
            {"Deep Bass Drive", "Subline", "Night Roads", 198000, "/sdcard/Music/deep_bass_drive.mp3", 2022},
    };

    @Test
    public void start() throws Exception {
        MediaStoreStandIn.install();
        for (Object[] t : TRACKS) {
            MediaStoreStandIn.addTrack(RuntimeEnvironment.getApplication(), (String) t[0], (String) t[1],
                    (String) t[2], (Integer) t[3], (String) t[4], (Integer) t[5]);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) t[4]),
                    new ShadowMediaPlayer.MediaInfo((Integer) t[3], 0));
        }
        System.out.println("[start] MediaStore holds " + TRACKS.length + " tracks");
        Class<? extends Activity> launcherClass = find(LAUNCHER);
        if (launcherClass == null) {
            return;
        }
        System.out.println("[start] application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity launcher = Robolectric.buildActivity(launcherClass).setup().get();
        System.out.println("[start] " + launcherClass.getSimpleName() + " is up");
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        if (request != null) {
            System.out.println("[start] asks for " + Arrays.toString(request.requestedPermissions) + ": granted");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next == null) {
            System.out.println("[start] the launcher started no activity");
            return;
        }
        System.out.println("[start] launcher finished: " + launcher.isFinishing() + ", starts " + next.getComponent().getClassName());
        Class<? extends Activity> mainClass = find(next.getComponent().getClassName());
        if (mainClass == null) {
            return;
        }
        Activity main = Robolectric.buildActivity(mainClass, next).setup().get();
        View root = main.getWindow().getDecorView();
        System.out.println("[start] " + mainClass.getSimpleName() + " shows:");
        print(root);
        save(root, new File("target/main-screen.png"));
    }

    private static Class<? extends Activity> find(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] " + name + " is not in the build yet: the start chain ends here");
            return null;
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
