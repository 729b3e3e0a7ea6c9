/*
 * Shows a single-choice list of sleep durations and runs one countdown for the whole process that
 * pauses playback when it ends. The timer and its active flag are static, so they outlive the
 * dialog, and the next time it opens they decide whether to preselect the saved choice. While the
 * timer counts, each tick writes the remaining time into the settings screen's sleep preference
 * summary, if that preference exists. Finishing or cancelling restores the start prompt.
 */
package com.pelnotra.bassbooster.i;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.Preference;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.fragments.setting.SettingPrefeFragment;
import com.pelnotra.bassbooster.utils.PreferenceStore;
import com.pelnotra.bassbooster.utils.ScreenUtils2;

import podmusic.player.equalizer.bassbooster.R;

public class SleepTimerDialog extends DialogFragment {

    static class SleepCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *   {@link #start()} until the countdown is done and {@link #onFinish()}
         *   is called.
         * @param countDownInterval The interval along the way to receive
         * {@link #onTick(long)} callbacks.
         */
        public SleepCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Playback is toggled only while playing, so finishing never restarts paused audio.
            timerActive = false;

            if(MusicPlayer.isPlaying()){
                MusicPlayer.togglePlayPause();
            }
            Preference sleepPreference = SettingPrefeFragment.mSleepPreference;
            if(sleepPreference != null){
                sleepPreference.setSummary(MusicPlayerApp.getInstance().getResources().getString(R.string.sleep_timer_start_tip));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick because loadSelectedIndex relies on this flag to decide whether
            // the saved index is still current.
            timerActive = true;

            Preference sleepPreference = SettingPrefeFragment.mSleepPreference;
            if(sleepPreference != null){
                // Remaining milliseconds are cut to whole seconds before formatting, e.g. 61,999
                // ms is shown as 61 seconds.
                sleepPreference.setSummary(ScreenUtils2.formatDuration((int) (millisUntilFinished/1000)));
            }

            String countdownText = "\u5012\u8ba1\u65f6(" + millisUntilFinished / 1000 + ")...";
        }

    }

    private static SleepCountDownTimer sleepTimer;
    private int selectedIndex = 0;
    private static boolean timerActive;
    
    /**
     * With no running countdown, the list opens on item 0 even if another index was saved earlier.
     */
    private void loadSelectedIndex(){
        if(timerActive){
            selectedIndex= (int) PreferenceStore.getPreference(getActivity(), "timer_index", 0);
        }else{
            selectedIndex = 0;
        }
    }

    public static SleepTimerDialog newInstance() {
        SleepTimerDialog fragment = new SleepTimerDialog();
        return fragment;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Load cached values
        loadSelectedIndex();


        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.positiveText(R.string.comfirms);
        builder.title(R.string.sleep_timer);
        builder.negativeText(R.string.cancel_s);

        builder.items(R.array.sleep_timer);
        // Auto-dismiss is off, so the selection callback and the negative button each dismiss the
        // dialog themselves.
        builder.autoDismiss(false);
        
        builder.itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
			
			@Override
			public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
				
	            // Item 0 stops any running countdown and restores the start prompt in the
	            // preference summary.
	            if (position == 0) {
	                if(sleepTimer != null){
	                    sleepTimer.cancel();
	                    sleepTimer = null;
	                    timerActive = false;
	                }
	                Preference sleepPreference = SettingPrefeFragment.mSleepPreference;
	                if(sleepPreference != null){
	                    sleepPreference.setSummary(MusicPlayerApp.getInstance().getResources().getString(R.string.sleep_timer_start_tip));
	                }
	            } else if(position > 0){
	            	if(sleepTimer == null) {
	            		sleepTimer = new SleepCountDownTimer(position * 15 * 60 * 1000, 1000);
					}
	                // Any previous countdown is cancelled before a new one replaces it, so only
	                // one runs at a time.
	                sleepTimer.cancel();
					sleepTimer = null;
					// Each item adds 15 minutes, ticking every second. Example: position 2 gives 2
					// × 15 × 60 × 1000 = 1,800,000 ms.
					sleepTimer = new SleepCountDownTimer(position * 15 * 60 * 1000, 1000);
	                sleepTimer.start();
	            }

	            // The index is saved for every choice, including 0, but reopening uses it only
	            // while a countdown is active.
	            PreferenceStore.putPreference(getActivity(), "timer_index", position);

				//Dismiss once an item is selected
				dialog.dismiss();
				// Returning true accepts the clicked item as the selection.
				return true;
			}
		});

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        
        return builder.build();
    }
    
}
