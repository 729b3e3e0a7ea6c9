/*
 * Walks a picture from the device gallery onto a song as its cover, entirely under Robolectric.
 * The test registers an 8×8 PNG both as a media store row and as a file on external storage, then
 * opens the cover choice from a song row's menu. It builds, in turn, each activity that the
 * previous one started for a result: the folder list, the image grid and the image detail. Results
 * are fed back innermost first through giveResult, and the test then reads two preferences keyed
 * by the song's id. recycler and next are lookup helpers used only along this path.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musiclib.activity.ImageDetailActivity;
import com.fenvaro.musiclib.activity.ImageFileActivity;
import com.fenvaro.musiclib.activity.ImageShowActivity;
import com.fenvaro.musiclib.model.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import podmusic.player.equalizer.bassbooster.R;

/** Gallery part: track menu cover → local → folder → image → confirm sets the song's cover. */
public class GalleryCoverTest extends ScreenTestBase {

    /**
     * Depth-first search that returns v itself if it is a RecyclerView, otherwise the first match
     * among its children in index order, or null when the subtree has none.
     */
    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView f = recycler(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Builds the started activity, lets the caller tap in it, and hands its result back. */
    private static Intent next(Activity from, Class<? extends Activity> type) {
        // Reads and consumes the next start-for-result request recorded on from, so each call uses
        // up one entry. It asserts the target class and returns the intent for the caller to build
        // that activity from.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void giveResult(Activity to, Intent request, Activity from) {
        // The request must be the intent that started from, so the shadow can match it to its
        // request code; idling lets to handle the result before the caller continues.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    @Test
    public void aGalleryImageBecomesTheSongCover() throws Exception {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "cover.png");
        image.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Covers");
        // The returned uri is the value the song's cover preference must hold at the end.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/Covers/cover.png");
        // The media row's DISPLAY_NAME and RELATIVE_PATH match this file, so the row and the bytes
        // on disk describe one image.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start();
        // Climbs from the title view to the first ancestor that holds the popup_menu button, which
        // is the song's row.
        View row = text("Low Tide");
        while (row.findViewById(R.id.popup_menu) == null) row = (View) row.getParent();
        row.findViewById(R.id.popup_menu).performClick();
        idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.cover).performClick();
        idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_cover_local).performClick();
        idle();

        Intent fileRequest = next(activity, ImageFileActivity.class);
        Activity folders = Robolectric.buildActivity(ImageFileActivity.class, fileRequest).setup().get();
        idle();
        // Covers is the last segment of the RELATIVE_PATH above; the loop after this line climbs
        // to the first ancestor with a click listener.
        View folder = find(folders.getWindow().getDecorView(), "Covers");
        while (!folder.hasOnClickListeners()) folder = (View) folder.getParent();
        folder.performClick();
        Intent showRequest = next(folders, ImageShowActivity.class);
        Activity images = Robolectric.buildActivity(ImageShowActivity.class, showRequest).setup().get();
        idle();
        RecyclerView grid = recycler(images.getWindow().getDecorView());
        // Only one image was inserted, so the grid's first child is the cover; clickable finds the
        // view inside it that takes the tap.
        MoreScreensTest.clickable(grid.getChildAt(0)).performClick();
        Intent detailRequest = next(images, ImageDetailActivity.class);
        Activity detail = Robolectric.buildActivity(ImageDetailActivity.class, detailRequest).setup().get();
        detail.findViewById(R.id.iv_detail_ok).performClick();

        // Order matters: images must receive the detail result before its own result is read for
        // folders, and likewise down to the main activity.
        giveResult(images, detailRequest, detail);
        giveResult(folders, showRequest, images);
        giveResult(activity, fileRequest, folders);
        // The cover preference is keyed by the song id as text; ids[1] is the Low Tide row used
        // above.
        assertEquals(uri.toString(), PreferenceUtils.getPreference(app, String.valueOf(ids[1]), ""));
        // The thumbnail the app keeps for the song is written.
        String thumbnail = (String) PreferenceUtils.getPreference(app, "cover_thumbnail_" + ids[1], "");
        assertTrue(thumbnail.length() > 0);
    }
}
