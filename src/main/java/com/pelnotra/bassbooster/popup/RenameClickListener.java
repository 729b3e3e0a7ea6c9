/*
 * Save handler for the rename dialog. It validates the typed name against the current playlists
 * and, if the name is accepted, hands the rename to RenameTask on the shared thread pool. The
 * dialog is dismissed on every outcome.
 */
package com.pelnotra.bassbooster.popup;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.utils.ThreadPools;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

class RenameClickListener implements View.OnClickListener {
    final PlaylistPopupMenu menu;
    final EditText nameField;
    final Dialog dialog;
    final Context context;
    final String currentName;

    RenameClickListener(PlaylistPopupMenu menu, EditText nameField, Dialog dialog, Context context, String currentName) {
        this.menu = menu;
        this.nameField = nameField;
        this.dialog = dialog;
        this.context = context;
        this.currentName = currentName;
    }

    @Override
    public void onClick(View v) {
        String newName = nameField.getText().toString().trim();
        // A blank or whitespace-only entry just closes the dialog without a message.
        if (TextUtils.isEmpty(newName)) {
            dialog.dismiss();
            return;
        }
        List<Playlist> playlists = PlaylistLoader.getPlaylists(context, true);

        // When the new name matches the old one ignoring case, an identical name is reported as
        // existing. A change of case only, e.g. "Rock" to "rock", skips the duplicate scan and
        // goes on to the rename.
        if (newName.toLowerCase().equals(currentName.toLowerCase())) {
            if (newName.equals(currentName)) {
                Toast.makeText(context, context.getString(R.string.is_exist), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }
        } else {
            // Any playlist whose name matches ignoring case blocks the rename; e.g. an existing
            // "JAZZ" blocks "Jazz".
            for (int k = 0; k < playlists.size(); k++) {
                if (playlists.get(k).name.toLowerCase().equals(newName.toLowerCase())) {
                    Toast.makeText(context, context.getString(R.string.is_exist), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
            }
        }
        ThreadPools.getExecutorService().execute(new RenameTask(this, playlists, newName));
        dialog.dismiss();
    }
}
