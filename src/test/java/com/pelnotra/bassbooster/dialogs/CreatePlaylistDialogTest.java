/*
 * Shows CreatePlaylistDialog on a bare FragmentActivity, types a name into its field and presses
 * the positive button. It then counts playlists with that name through PlaylistLoader. A name that
 * differs only in case should be refused with the is_exist toast, and a blank name with the
 * name_is_null toast.
 */
package com.pelnotra.bassbooster.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.models.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import podmusic.player.equalizer.bassbooster.R;

@RunWith(RobolectricTestRunner.class)
public class CreatePlaylistDialogTest {

    @Test
    public void createsANamedPlaylistAndRefusesAnEmptyOrTakenName() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        create(activity, "Road trip");
        assertEquals(1, count(activity, "Road trip"));

        create(activity, "road TRIP");
        assertEquals(activity.getString(R.string.is_exist), ShadowToast.getTextOfLatestToast());
        // The count stays at one: count ignores case, and the differently cased name was refused.
        assertEquals(1, count(activity, "Road trip"));

        // Spaces alone count as no name.
        create(activity, "   ");
        assertEquals(activity.getString(R.string.name_is_null), ShadowToast.getTextOfLatestToast());
    }

    private static void create(FragmentActivity activity, String name) {
        // The looper is idled after show so the fragment's dialog exists before ShadowDialog is
        // asked for it.
        CreatePlaylistDialog.getInstance().show(activity.getSupportFragmentManager(), "CREATE_PLAYLIST");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is the first child of the dialog's custom view container.
        ViewGroup custom = dialog.findViewById(android.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches names ignoring case, so a second playlist that differs only in case would raise the
     * count.
     */
    private static int count(FragmentActivity activity, String name) {
        int n = 0;
        for (Playlist playlist : PlaylistLoader.getPlaylists(activity, false)) {
            if (name.equalsIgnoreCase(playlist.name)) {
                n++;
            }
        }
        return n;
    }
}
