/*
 * Two-action popup for a group of song ids, built from popup_folder_menu: play all of them or add
 * them all to a playlist. showAtAnchor puts its right edge at the anchor's horizontal centre and
 * its top at the anchor's middle, and it scales in from the top-right corner. Playing all is
 * delayed so that playback is started before the now-playing screen opens.
 */
package com.pelnotra.bassbooster.popup;

import android.animation.Animator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.i.PlaylistDialog;
import com.pelnotra.bassbooster.utils.ActivityHelper;
import com.pelnotra.bassbooster.utils.IpodUtils;

import podmusic.player.equalizer.bassbooster.R;

public class SongMenuDialog extends BasePopup implements View.OnClickListener {


    private long[] songIds;

    private AppCompatActivity activity;


    /**
     * Buttons are wired after the base constructor has inflated the layout; the id array is kept
     * by reference.
     */
    public SongMenuDialog(AppCompatActivity activity, long[] ids) {
        super(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findView(R.id.playAll).setOnClickListener(this);

        findView(R.id.addToPlaylist).setOnClickListener(this);
        songIds = ids;
        this.activity = activity;
    }


    @Override
    public void showAtAnchor(View anchorView) {
        // Popup 400 wide, anchor 100 gives offsetX -(400 - 50) = -350; unlike SongDragHandler
        // there is no flip above when space below runs out.
        setOffsetX(-(getRootWidth() - anchorView.getWidth() / 2));
        setOffsetY(-anchorView.getHeight() / 2);
        super.showAtAnchor(anchorView);
    }

    @Override
    public View getContainerView() {
        return getRootView().findViewById(R.id.popup_contianer);
    }


    @Override
    protected Animation createShowAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(createScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(createFadeInAnimation());
        return set;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public Animator createEnterAnimator() {
        return null;
    }


    @Override
    public View createContentView() {
        return inflateContent(R.layout.popup_folder_menu);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playAll:
                // Handler() binds to the thread handling the click; the 200 ms and 250 ms delays
                // order playAll before openNowPlaying, while dismiss runs at once.
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playAll(activity, songIds, 0, -1L, IpodUtils.IdType.NA, false);
                    }
                }, 200);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Now playing opens only if the current activity at that moment is a
                        // MainActivity; otherwise playback just starts.
                        Activity currentActivity = ActivityHelper.getCurrentActivity();
                        if (currentActivity != null && currentActivity instanceof MainActivity) {
                            ((MainActivity) currentActivity).openNowPlaying(false);
                        }
                    }
                }, 250);
                dismiss();
                break;


            case R.id.addToPlaylist:
                // The playlist dialog receives the whole id array.
                PlaylistDialog.newInstance(songIds).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                dismiss();
                break;
        }
    }
}
