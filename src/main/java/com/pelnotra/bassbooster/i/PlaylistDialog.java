/*
 * Shows a list dialog of the stored playlists, headed by a new-playlist entry, and adds the songs
 * whose ids travel in the fragment's arguments to the playlist picked. The ids sit in the
 * arguments Bundle so they survive the fragment being recreated; the playlists are loaded afresh
 * each time the dialog is built.
 */
package com.pelnotra.bassbooster.i;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.dialogs.CreatePlaylistDialog;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

/**
 * "Add to playlist": the stored playlists (not the built-in smart lists), headed by "New
 * playlist", which asks for a name first; the chosen one gets the songs.
 */
public class PlaylistDialog extends DialogFragment {
    private static final String IDS = "ids";

    public static PlaylistDialog newInstance(Song song) {
        // A single song is sent as a one-element id array.
        return newInstance(new long[]{song.id});
    }

    public static PlaylistDialog newInstance(long[] ids) {
        PlaylistDialog dialog = new PlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray(IDS, ids);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final long[] ids = getArguments().getLongArray(IDS);
        final List<Playlist> playlists = PlaylistLoader.getPlaylists(context, false);
        // Index 0 is the new-playlist entry, so each stored playlist sits one place later than in
        // the list.
        String[] names = new String[playlists.size() + 1];
        names[0] = getString(R.string.dialog_new_playlist);
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).name;
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.ui_add_to_playlist)
                .setItems(names, (dialog, which) -> {
                    // With two playlists, tapping index 2 adds the songs to playlists.get(1);
                    // index 0 instead asks for a name and creates the playlist first.
                    if (which == 0) {
                        CreatePlaylistDialog.nameDialog(context, name -> {
                            long playlistId = CreatePlaylistDialog.create(context, name);
                            // Only a positive id counts as a created playlist; otherwise nothing
                            // is added.
                            if (playlistId > 0) {
                                MusicPlayer.addToPlaylist(context, ids, playlistId);
                            }
                        }).show();
                    } else {
                        MusicPlayer.addToPlaylist(context, ids, playlists.get(which - 1).id);
                    }
                })
                .create();
    }
}
