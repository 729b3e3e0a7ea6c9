/*
 * Stand-in for material-dialogs 0.9 (its served build needs the unserved pre-AndroidX support
 * libraries): a working dialog over android.app.AlertDialog with the builder members the app
 * calls: title, content, single-choice items, positive/negative buttons with colours, callbacks
 * and auto-dismiss. As in the library, the single-choice callback runs when the positive button
 * is pressed (or on an item tap when there is no positive button).
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/**
 * Built on android.app.AlertDialog and its stock title, message, list and buttons, whereas the
 * library's MaterialDialog is a plain Dialog with its own layout. Only the builder members listed
 * here exist.
 */
public class MaterialDialog extends AlertDialog {
    protected final Builder builder;

    protected MaterialDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.title != null) setTitle(builder.title);
        if (builder.content != null) setMessage(builder.content);
        if (builder.items != null) {
            final ListView list = new ListView(builder.context);
            list.setAdapter(new ArrayAdapter<>(builder.context, android.R.layout.simple_list_item_single_choice, builder.items));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (builder.selectedIndex >= 0) list.setItemChecked(builder.selectedIndex, true);
            list.setOnItemClickListener((parent, view, position, id) -> {
                builder.selectedIndex = position;
                if (builder.autoDismiss && builder.positiveText == null) {
                    dismiss();
                    sendSingleChoiceCallback(view);
                }
            });
            setView(list);
        }
        if (builder.positiveText != null) setButton(BUTTON_POSITIVE, builder.positiveText, (OnClickListener) null);
        // No neutral button is built, and DialogAction.NEUTRAL never reaches a callback here,
        // although the library's builder offers neutralText and onNeutral.
        if (builder.negativeText != null) setButton(BUTTON_NEGATIVE, builder.negativeText, (OnClickListener) null);
        setOnShowListener(d -> {
            bindButton(getButton(BUTTON_POSITIVE), DialogAction.POSITIVE, builder.positiveColor);
            bindButton(getButton(BUTTON_NEGATIVE), DialogAction.NEGATIVE, builder.negativeColor);
        });
    }

    private void bindButton(Button button, final DialogAction action, Integer color) {
        if (button == null) return;
        if (color != null) button.setTextColor(color);
        button.setOnClickListener(v -> {
            if (action == DialogAction.POSITIVE) {
                if (builder.onPositiveCallback != null) builder.onPositiveCallback.onClick(this, action);
                sendSingleChoiceCallback(v);
            } else if (builder.onNegativeCallback != null) {
                builder.onNegativeCallback.onClick(this, action);
            }
            if (builder.autoDismiss) dismiss();
        });
    }

    private boolean sendSingleChoiceCallback(View view) {
        if (builder.listCallbackSingleChoice == null) return false;
        CharSequence text = null;
        if (builder.items != null && builder.selectedIndex >= 0 && builder.selectedIndex < builder.items.length) {
            text = builder.items[builder.selectedIndex];
        }
        return builder.listCallbackSingleChoice.onSelection(this, view, builder.selectedIndex, text);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence[] items;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected Integer positiveColor;
        protected Integer negativeColor;
        protected boolean autoDismiss = true;
        protected int selectedIndex = -1;
        protected ListCallbackSingleChoice listCallbackSingleChoice;
        protected SingleButtonCallback onPositiveCallback;
        protected SingleButtonCallback onNegativeCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(int itemsRes) {
            items = context.getResources().getTextArray(itemsRes);
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            listCallbackSingleChoice = callback;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(CharSequence message) {
            positiveText = message;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }

        public Builder negativeText(CharSequence message) {
            negativeText = message;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder autoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegativeCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
