package app.widget;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.fenvaro.musiccutter.CutterActivity;

import java.io.File;

/**
 * Hand-off to the song cutter.
 */
public class DeviceFeatures {

    /** The cutter can open the song only while the activity lives and the file can be read. */
    public static boolean isCropAllowed(Activity activity, String songPath) {
        return activity != null && !activity.isFinishing() && songPath != null && new File(songPath).canRead();
    }

    /**
     * Opens the cutter on the song. Its answer comes to the fragment's onActivityResult under
     * requestCode, with result code 101 once a cut was saved.
     */
    public static void startCrop(Fragment fragment, long songId, String songPath, String title, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CutterActivity.class);
        intent.putExtra(CutterActivity.EXTRA_SONG_ID, songId);
        intent.putExtra(CutterActivity.EXTRA_PATH, songPath);
        intent.putExtra(CutterActivity.EXTRA_TITLE, title);
        fragment.startActivityForResult(intent, requestCode);
    }
}
