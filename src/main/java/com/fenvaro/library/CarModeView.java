/*
 * Builds its whole layout in code, with no XML: title and artist, a progress bar with times, then
 * two horizontal rows of controls. Its only state is the listener and the current mode index. The
 * owner pushes in song info, progress, play state, mode and favourite, and taps come back through
 * the listener.
 */
package com.fenvaro.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnotra.bassbooster.view.PlayPauseDrawable;

import java.util.Locale;

import podmusic.player.equalizer.bassbooster.R;

/**
 * Drive-mode screen with large controls: back, title and artist, progress with times, previous /
 * play-pause / next, and a row with favourite, play mode and queue. Taps go to the
 * OnCarModeListener; the play-mode button steps 0 order, 1 repeat all, 2 repeat one, 3 shuffle
 * and passes on the new mode.
 */
public class CarModeView extends LinearLayout {

    public interface OnCarModeListener {
        void onBackClicked();

        void onPlayPauseClicked();

        void onNextClicked();

        void onPreviousClicked();

        void onFavoriteClicked();

        void onQueueClicked();

        void onPlayModeSelected(int mode);
    }

    /**
     * The array index is the play-mode code used by setPlayMode and the mode button, so adding or
     * reordering entries changes which code each label stands for.
     */
    private static final int[] MODE_NAMES = {R.string.nomalMode, R.string.list_romdom_playback_Mode,
            R.string.single_cycle_play_Mode, R.string.shuffle_all};

    private OnCarModeListener listener;
    private final TextView titleView;
    private final TextView artistView;
    private final ProgressBar progressBar;
    private final TextView timeView;
    private final PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();
    private final TextView favoriteView;
    private final TextView modeView;
    /**
     * This holds the last mode given through setPlayMode. A tap on the mode button doesn't change
     * it, so the owner must call setPlayMode back before the label and the next step move on.
     */
    private int playMode;

    public CarModeView(Context context) {
        this(context, null);
    }

    public CarModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);

        // The click lambdas call listener without a null check; button() wraps each one so it runs
        // only while a listener is set.
        TextView back = button(R.string.ui_back, v -> listener.onBackClicked());
        back.setGravity(Gravity.START);
        addView(back, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = text(28);
        artistView = text(20);
        addView(titleView);
        addView(artistView);

        // The horizontal style is requested through the default style attribute, because a
        // ProgressBar built without it shows a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(8)));
        timeView = text(16);
        addView(timeView);

        LinearLayout controls = row();
        controls.addView(button(R.string.fenvaro_prev_track, v -> listener.onPreviousClicked()), weight());
        // Play-pause is an image rather than a text button, so it carries its own null check and a
        // fixed 96 dp square size instead of a weight.
        ImageView playPause = new ImageView(context);
        playPause.setImageDrawable(playPauseDrawable);
        playPause.setBackgroundColor(Color.rgb(56, 138, 252));
        playPause.setContentDescription(context.getString(R.string.fenvaro_play_description));
        playPause.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlayPauseClicked();
            }
        });
        controls.addView(playPause, new LayoutParams(dp(96), dp(96)));
        controls.addView(button(R.string.fenvaro_next_track, v -> listener.onNextClicked()), weight());
        addView(controls);

        LinearLayout extras = row();
        favoriteView = button(R.string.favorites, v -> listener.onFavoriteClicked());
        // For example, with playMode 3 a tap asks for (3 + 1) % 4 = 0, wrapping back to the first
        // mode.
        modeView = button(MODE_NAMES[0], v -> listener.onPlayModeSelected((playMode + 1) % MODE_NAMES.length));
        extras.addView(favoriteView, weight());
        extras.addView(modeView, weight());
        extras.addView(button(R.string.playlist_text, v -> listener.onQueueClicked()), weight());
        addView(extras);
    }

    /** The cover shown while no track cover is loaded: a plain dark fill. */
    public static Drawable getDefaultAlbumCover() {
        return new ColorDrawable(Color.rgb(38, 50, 56));
    }

    public void setOnCarModeListener(OnCarModeListener listener) {
        this.listener = listener;
    }

    public void setSongInfo(String title, String artist) {
        titleView.setText(title);
        artistView.setText(artist);
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            playPauseDrawable.setPauseState(false);
        } else {
            playPauseDrawable.setPlayState(false);
        }
    }

    /** Position and duration in milliseconds. */
    public void setProgress(int position, int duration) {
        // The max is at least 1 so that a zero duration still gives the bar a valid range.
        progressBar.setMax(Math.max(duration, 1));
        progressBar.setProgress(position);
        timeView.setText(time(position) + " / " + time(duration));
    }

    public void setPlayMode(int mode) {
        // An out-of-range code falls back to 0 instead of failing on the array index.
        playMode = mode >= 0 && mode < MODE_NAMES.length ? mode : 0;
        modeView.setText(MODE_NAMES[playMode]);
    }

    public void setFavorite(boolean favorite) {
        favoriteView.setTextColor(favorite ? Color.rgb(229, 57, 53) : Color.WHITE);
    }

    private static String time(int ms) {
        // Negative times show as 0:00. For example, 125400 ms gives 125 s, shown as 2:05. Minutes
        // are never carried into hours, so 3725 s reads 62:05.
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    private int dp(int value) {
        // The cast truncates rather than rounds: for example, dp(8) at density 1.3 is 10.4, which
        // gives 10 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView text(int sp) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        return view;
    }

    /**
     * This makes a 20 sp text button. Its click reaches onClick only while a listener is set,
     * which is what lets the constructor's lambdas use listener directly.
     */
    private TextView button(int label, View.OnClickListener onClick) {
        TextView view = text(20);
        view.setText(label);
        view.setPadding(dp(8), dp(16), dp(8), dp(16));
        view.setOnClickListener(v -> {
            if (listener != null) {
                onClick.onClick(v);
            }
        });
        return view;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(16), 0, 0);
        return row;
    }

    /**
     * Zero width with weight 1 splits the row's free space equally among the weighted children; in
     * the controls row these sit on either side of the fixed play-pause square.
     */
    private static LayoutParams weight() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }
}
