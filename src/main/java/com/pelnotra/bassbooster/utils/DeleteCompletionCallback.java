/*
 * Finishes a delete that was started from DeleteDialogClickListener. IpodUtils.deleteTracks calls
 * onStop after a successful delete and onStart on failure. Here onStart does nothing. onStop
 * removes the row at the listener's stored position from its list, notifies the adapter and
 * broadcasts two refresh intents from the activity.
 */
package com.pelnotra.bassbooster.utils;

import android.content.Intent;

import app.media.Logger;

import com.pelnotra.bassbooster.g.PlaybackListener;

import java.util.List;

class DeleteCompletionCallback implements PlaybackListener {
    final DeleteDialogClickListener outer;

    DeleteCompletionCallback(DeleteDialogClickListener dialogListener) {
        this.outer = dialogListener;
    }

    @Override
    public void onStop() {
        boolean removed = false;
        try {
            List list = this.outer.list;
            // A null list or an out-of-range position skips the removal, so a stale position
            // cannot throw IndexOutOfBoundsException.
            if (list != null && this.outer.position >= 0 && this.outer.position < list.size()) {
                this.outer.list.remove(this.outer.position);
                removed = true;
            }
        } catch (Throwable throwable) {
            // A failure while removing is logged and leaves removed false, so the adapter is not
            // told about a change that did not happen.
            Logger.d("", "Error##" + throwable.getMessage());
        }

        if (removed) {
            this.outer.adapter.notifyItemRemoved(this.outer.position);
        }
        // Both broadcasts are sent even when no row was removed, so other screens reload after
        // every successful delete.
        this.outer.activity.sendBroadcast(new Intent("music.player.material.design.visualizer.action.update"));
        this.outer.activity.sendBroadcast(new Intent("need_reload_action_crop"));
    }

    @Override
    public void onStart() {
    }

}
