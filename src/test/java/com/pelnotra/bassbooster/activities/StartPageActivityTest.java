/*
 * Builds StartPageActivity, reads the permission request it makes during setup and answers it. It
 * then checks that MainActivity is started and that the launcher finishes.
 */
package com.pelnotra.bassbooster.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher asks for storage, then opens the main activity and closes. */
@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    @Test
    public void opensMainActivityOnceStorageIsAnswered() {
        StartPageActivity launcher = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The request must name write before read, in that order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The launcher stays open until the answer arrives.
        assertFalse(launcher.isFinishing());

        // Reuses the request's own code and permission array, so the result matches what was
        // asked.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
