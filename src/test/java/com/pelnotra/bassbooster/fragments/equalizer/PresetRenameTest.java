/*
 * Renames equalizer presets through the fragment's edit dialog, the way a user would. The test
 * builds EQActivity, finds its EqualizerFragment, opens the dialog for a preset position, types
 * into the dialog's text field and clicks the view labelled with the OK string. It then reads the
 * names back from PresetDatabaseManager. A second rename to a name that is already taken must show
 * the name-exists toast and leave the other preset's earlier name in the database.
 */
package com.pelnotra.bassbooster.fragments.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotra.bassbooster.activities.EQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.equalizer.db.PresetDatabaseManager;
import app.equalizer.model.EqPreset;
import podmusic.player.equalizer.bassbooster.R;

@RunWith(RobolectricTestRunner.class)
public class PresetRenameTest {

    @Test
    public void presetIsRenamedThroughTheDialogAndATakenNameIsRefused() {
        EQActivity activity = Robolectric.buildActivity(EQActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so the fragment is in place before
        // it is looked up by its container id.
        shadowOf(Looper.getMainLooper()).idle();
        EqualizerFragment fragment = (EqualizerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_eq_fragment);

        rename(fragment, 0, "My Sound");
        assertTrue(names(activity).contains("My Sound"));

        // The second preset's name is kept before the refused rename, so the test can show
        // afterwards that the row was not overwritten.
        String second = names(activity).get(1);
        rename(fragment, 1, "My Sound");
        assertEquals(activity.getString(R.string.the_name_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(names(activity).contains(second));
    }

    private static void rename(EqualizerFragment fragment, int position, String name) {
        fragment.showEditDialog(position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        for (View view : views) {
            // Every EditText found gets the name, so the dialog is expected to hold a single
            // input.
            if (view instanceof EditText) {
                ((EditText) view).setText(name);
            }
        }
        for (View view : views) {
            // The button is found by its text, not by an id. contentEquals compares any
            // CharSequence, including styled text, with the OK string, and each matching TextView
            // is clicked.
            if (view instanceof TextView && fragment.getString(R.string.main_ok).contentEquals(((TextView) view).getText())) {
                view.performClick();
            }
        }
        // Lets the save, and any toast it posts, run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(EQActivity activity) {
        List<String> names = new ArrayList<>();
        // A new manager on each call reads the rows as they stand after the latest rename.
        for (EqPreset preset : new PresetDatabaseManager(activity).getPresets(activity)) {
            names.add(preset.getName());
        }
        return names;
    }

    private static void collect(View view, List<View> out) {
        // Each view is added before its children, so the list is a depth-first walk of the whole
        // dialog tree.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
