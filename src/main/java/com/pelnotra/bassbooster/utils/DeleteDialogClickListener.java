/*
 * Positive-button handler for the dialog built by IpodUtils.showDeleteDialogWithList. It stores
 * the activity, track ids, backing list, row position and adapter. On click it starts the
 * permission check and delete with a DeleteCompletionCallback, which reads these fields back to
 * update the visible list.
 */
package com.pelnotra.bassbooster.utils;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

final class DeleteDialogClickListener implements MaterialDialog.SingleButtonCallback {
    final Activity activity;
    final long[] ids;
    final List list;
    final int position;
    final RecyclerView.Adapter adapter;

    DeleteDialogClickListener(Activity activity, long[] ids, List list, int position, RecyclerView.Adapter adapter) {
        this.activity = activity;
        this.ids = ids;
        this.list = list;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        IpodUtils.checkPermissionAndDelete(activity, ids, new DeleteCompletionCallback(this));
    }

}
