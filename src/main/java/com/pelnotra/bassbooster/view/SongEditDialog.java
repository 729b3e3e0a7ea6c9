/*
 * Builds an edit dialog in code with three single-line fields, title, album and artist, each
 * preset from the song, above cancel and OK buttons. OK reads the three fields at click time and
 * passes them with the song to the Callback set by setCallback. Cancel only forwards the click,
 * and without a callback both buttons do nothing. Neither handler dismisses the dialog.
 */
package com.pelnotra.bassbooster.view;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.bassbooster.models.Song;

import podmusic.player.equalizer.bassbooster.R;

/**
 * Edits a song's title, album and artist, each field starting with the current value. OK hands
 * the three texts as typed to onSave, which checks and stores them; cancel calls doCancel.
 */
public class SongEditDialog extends Dialog {

    public interface Callback {
        void onSave(Song song, String title, String album, String artist);

        void doCancel();
    }

    private final Song song;
    private Callback callback;

    public SongEditDialog(AppCompatActivity activity, Song song) {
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
        // Fields appear on screen in the order they are added to the layout, which is this order.
        final EditText title = field(root, song.title);
        final EditText album = field(root, song.album);
        final EditText artist = field(root, song.artist);
        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(R.string.cancel_s);
        cancel.setOnClickListener(v -> {
            if (callback != null) {
                callback.doCancel();
            }
        });
        Button ok = new Button(getContext());
        ok.setText(R.string.main_ok);
        ok.setOnClickListener(v -> {
            if (callback != null) {
                // The texts go out exactly as typed, with no trimming, so empty fields arrive as
                // empty strings.
                callback.onSave(song, title.getText().toString(), album.getText().toString(), artist.getText().toString());
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Creates a single-line field holding value, appends it to root and returns it so the caller
     * can read it later.
     */
    private EditText field(LinearLayout root, String value) {
        EditText field = new EditText(getContext());
        field.setSingleLine(true);
        field.setText(value);
        root.addView(field);
        return field;
    }
}
