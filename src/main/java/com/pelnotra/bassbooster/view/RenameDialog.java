/*
 * Builds a small dialog in code: a single-line text field filled with the old name, above a row of
 * two buttons, delete and OK. Clicks go only to the listener set by setRenameDialogListener; with
 * none set the buttons do nothing. Neither click handler dismisses the dialog itself.
 */
package com.pelnotra.bassbooster.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import podmusic.player.equalizer.bassbooster.R;

/**
 * Edits a preset's name. The field starts with the old name; OK hands the old name and the field
 * to doConfirm, and the delete button calls doCancel, where the caller offers to delete the preset.
 */
public class RenameDialog extends Dialog {

    public interface RenameDialogListener {
        void doConfirm(String oldName, EditText editText);

        void doCancel();
    }

    private final String oldName;
    private RenameDialogListener renameDialogListener;

    public RenameDialog(Context context, String oldName) {
        super(context);
        this.oldName = oldName;
    }

    public void setRenameDialogListener(RenameDialogListener listener) {
        this.renameDialogListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16 dp converted to pixels for the screen's density.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        final EditText nameField = new EditText(context);
        nameField.setSingleLine(true);
        nameField.setText(oldName);
        // Selecting the whole name lets typing replace it at once.
        nameField.selectAll();
        root.addView(nameField);

        LinearLayout buttons = new LinearLayout(context);
        Button delete = new Button(context);
        delete.setText(R.string.delete);
        delete.setOnClickListener(v -> {
            if (renameDialogListener != null) {
                renameDialogListener.doCancel();
            }
        });
        Button ok = new Button(context);
        ok.setText(R.string.main_ok);
        ok.setOnClickListener(v -> {
            if (renameDialogListener != null) {
                // The field itself is passed, not its text, so the listener reads the text as it
                // is at the time of the click.
                renameDialogListener.doConfirm(oldName, nameField);
            }
        });
        // Zero width with weight 1 on both buttons gives each one half of the row.
        buttons.addView(delete, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }
}
