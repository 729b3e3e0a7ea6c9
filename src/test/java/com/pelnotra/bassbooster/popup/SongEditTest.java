/*
 * Edits a track's tags from its popup menu and checks that the new values reach the MediaStore.
 * The test adds one track to MediaStoreStandIn and opens TrackPopupMenu on it. It clicks the
 * details entry, then the edit label, fills the three text fields, and clicks OK. Each dialog is
 * taken from ShadowDialog.getLatestDialog, and its views are found by walking the tree with
 * collect and matching their text.
 */
package com.pelnotra.bassbooster.popup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.bassbooster.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.MediaStoreStandIn;
import podmusic.player.equalizer.bassbooster.R;

@RunWith(RobolectricTestRunner.class)
public class SongEditTest {

    @Test
    public void tagsEditedFromTheTrackMenuReachTheMediaStore() {
        MediaStoreStandIn.install();
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // The permission is granted to the application, which is where Robolectric checks it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String path = "/sdcard/Music/t.mp3";
        long id = MediaStoreStandIn.addTrack(activity, "Old", "Someone", "First", 180000, path, 2020);
        // The Song carries the same id and path as the row just added, so the edit goes to that
        // row.
        List<Song> songs = Collections.singletonList(new Song(id, 0, 0, "Old", "Someone", "First", 180000, 1, path));

        TrackPopupMenu menu = new TrackPopupMenu(activity, songs, 0, null, new long[]{id}, false, 0, false);
        menu.getRootView().findViewById(R.id.detail).performClick();
        // The edit label opens a second dialog, which then becomes the latest one.
        click(ShadowDialog.getLatestDialog(), activity.getString(R.string.dialog_edit));
        Dialog edit = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collect(edit.getWindow().getDecorView(), EditText.class, fields);
        // The fields are filled in tree order; the query below expects field 0 to be the title,
        // field 1 the album and field 2 the artist.
        fields.get(0).setText("New Title");
        fields.get(1).setText("Second");
        fields.get(2).setText("Another");
        click(edit, activity.getString(R.string.main_ok));
        // Runs any write posted to the main looper before the MediaStore is queried.
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null)) {
            // The result of moveToFirst is ignored; if there is no row, the getString below throws
            // and the test still fails.
            c.moveToFirst();
            assertEquals("New Title", c.getString(0));
            assertEquals("Second", c.getString(1));
            assertEquals("Another", c.getString(2));
        }
    }

    private static void click(Dialog dialog, String label) {
        List<TextView> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), TextView.class, views);
        for (TextView view : views) {
            // Only the first view whose text matches is clicked; if none matches, an
            // AssertionError naming the label is thrown.
            if (label.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        // isInstance also accepts subclasses, so collecting TextView also picks up buttons and
        // EditText fields.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
