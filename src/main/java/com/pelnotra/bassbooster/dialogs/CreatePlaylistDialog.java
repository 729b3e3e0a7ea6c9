package com.pelnotra.bassbooster.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.util.Consumer;
import androidx.fragment.app.DialogFragment;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.models.Playlist;

import podmusic.player.equalizer.bassbooster.R;

/**
 * Asks for a name and creates an empty playlist of that name, unless the name is empty or taken;
 * the playlist tab reloads on "playlist_added".
 */
public class CreatePlaylistDialog extends DialogFragment {

    public static CreatePlaylistDialog getInstance() {
        return new CreatePlaylistDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        return nameDialog(context, name -> create(context, name));
    }

    /** Asks for a playlist name; an empty one is refused with a hint. */
    public static Dialog nameDialog(final Context context, final Consumer<String> onName) {
        final EditText name = new EditText(context);
        name.setSingleLine(true);
        name.setHint(R.string.dialog_playlist_name);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_new_playlist)
                .setView(name)
                .setNegativeButton(R.string.cancel_s, null)
                .setPositiveButton(R.string.main_ok, (dialog, which) -> {
                    String text = name.getText().toString().trim();
                    if (text.isEmpty()) {
                        Toast.makeText(context, R.string.name_is_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    onName.accept(text);
                })
                .create();
    }

    /** Creates the playlist and returns its id, or -1 when a playlist already has the name. */
    public static long create(Context context, String name) {
        // Case is ignored, as when a playlist is renamed.
        for (Playlist playlist : PlaylistLoader.getPlaylists(context, true)) {
            if (name.equalsIgnoreCase(playlist.name)) {
                Toast.makeText(context, R.string.is_exist, Toast.LENGTH_SHORT).show();
                return -1;
            }
        }
        long id = MusicPlayer.getOrCreatePlaylist(context, name);
        context.sendBroadcast(new Intent("playlist_added"));
        return id;
    }
}
