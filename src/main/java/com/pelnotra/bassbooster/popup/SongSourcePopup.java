package com.pelnotra.bassbooster.popup;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.i.PlaylistDialog;
import com.pelnotra.bassbooster.utils.IpodUtils;

import podmusic.player.equalizer.bassbooster.R;

/**
 * The menu of an album or an artist: play all its songs, or add them to a playlist.
 */
abstract class SongSourcePopup extends BasePopup implements View.OnClickListener {
    protected final AppCompatActivity activity;

    SongSourcePopup(AppCompatActivity activity) {
        super(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        findView(R.id.playAll).setOnClickListener(this);
        findView(R.id.addToPlaylist).setOnClickListener(this);
    }

    abstract long[] songIds();

    abstract long sourceId();

    abstract IpodUtils.IdType sourceType();

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.playAll) {
            MusicPlayer.playAll(activity, songIds(), 0, sourceId(), sourceType(), false);
        } else if (view.getId() == R.id.addToPlaylist) {
            PlaylistDialog.newInstance(songIds()).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
        }
        dismiss();
    }

    @Override
    public void showAtAnchor(View anchor) {
        setOffsetX(-(getRootWidth() - anchor.getWidth() / 2));
        setOffsetY(-anchor.getHeight() / 2);
        super.showAtAnchor(anchor);
    }

    @Override
    public View getContainerView() {
        return getRootView().findViewById(R.id.popup_contianer);
    }

    @Override
    public View createContentView() {
        return inflateContent(R.layout.popup_folder_menu);
    }

    @Override
    protected Animation createShowAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(createScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f));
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
}
