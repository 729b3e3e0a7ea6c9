/*
 * Builds a read-only dialog in code: a heading, one text block filled from the song's fields
 * through a format string, and cancel and edit buttons. The buttons only forward to the Callback
 * set by setCallback, and they do nothing when none is set. Neither button dismisses the dialog
 * itself.
 */
package com.pelnotra.bassbooster.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.bassbooster.models.Song;

import podmusic.player.equalizer.bassbooster.R;

/**
 * Shows a song's title, artist, album, length and file; "Edit" calls onEdit, cancel doCancel.
 */
public class SongDetailDialog extends Dialog {

    public interface Callback {
        void onEdit();

        void doCancel();
    }

    private final Song song;
    private Callback callback;

    public SongDetailDialog(AppCompatActivity activity, Song song) {
        super(activity);
        this.song = song;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(getContext());
        title.setText(R.string.dialog_song_details);
        title.setTextSize(18);
        root.addView(title);
        TextView details = new TextView(getContext());
        // The id lets the text block be found with findViewById.
        details.setId(R.id.song_details);
        // The five values fill the format string in this order: title, artist, album, length,
        // path. The duration is divided by 1000 because formatElapsedTime takes seconds, so 245000
        // becomes 245 and shows as 04:05.
        details.setText(getContext().getString(R.string.dialog_song_detail_text, song.title, song.artist,
                song.album, DateUtils.formatElapsedTime(song.duration / 1000), song.path));
        root.addView(details);
        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(R.string.cancel_s);
        cancel.setOnClickListener(v -> {
            if (callback != null) {
                callback.doCancel();
            }
        });
        Button edit = new Button(getContext());
        edit.setText(R.string.dialog_edit);
        edit.setOnClickListener(v -> {
            if (callback != null) {
                callback.onEdit();
            }
        });
        // Equal weights split the button row in half.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }
}
