/*
 * Deletes one of two tracks through MediaStoreCompat.deleteAudio and checks the return value, the
 * success callback and the rows that remain in the MediaStore.
 */
package com.pelnotra.bassbooster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class MediaDeleteTest {

    /** Delete: from Android 10 on a song goes through its document, and is gone after. */
    @Test
    public void deletedSongLeavesTheLibrary() {
        MediaStoreStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long id = MediaStoreStandIn.addTrack(activity, "Gone", "A", "B", 200000, "/sdcard/Music/gone.mp3", 2020);
        MediaStoreStandIn.addTrack(activity, "Kept", "A", "B", 200000, "/sdcard/Music/kept.mp3", 2020);
        // A one-element array lets the anonymous callback record success, since it cannot assign a
        // local variable.
        final boolean[] success = new boolean[1];
        boolean result = MediaStoreCompat.deleteAudio(activity, id, new MediaStoreCompat.DeleteCallback() {
            @Override
            public void onDeleteSuccess() {
                success[0] = true;
            }

            @Override
            public void onDeleteFailed() {
            }
        });
        // The flag is read straight after the call, so the test requires deleteAudio to call
        // onDeleteSuccess before it returns.
        assertTrue(result && success[0]);
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Kept", cursor.getString(0));
        }
    }
}
