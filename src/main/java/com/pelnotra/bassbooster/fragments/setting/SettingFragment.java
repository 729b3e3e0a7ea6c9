/*
 * Builds a settings screen from the fragment_setting layout and wires its rows to click handlers.
 * The sleep-timer row opens a SleepTimerDialog through the host activity's fragment manager.
 * onCreateView runs initView before setWidgetListener because the listeners are attached to views
 * that initView looks up.
 */
package com.pelnotra.bassbooster.fragments.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelnotra.bassbooster.i.SleepTimerDialog;
import com.pelnotra.bassbooster.fragments.BackHandledFragment;

import podmusic.player.equalizer.bassbooster.R;

public class SettingFragment extends BackHandledFragment {
    public static final String TAG = SettingFragment.class.getSimpleName();

    private View mView;
    private RelativeLayout mRlSetting;
    private RelativeLayout mRlsleepTimer;

    private void initView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container passed to onCreateView.
        mView = inflater.inflate(R.layout.fragment_setting, null);
        mRlSetting = (RelativeLayout) mView.findViewById(R.id.rl_setting);
        mRlsleepTimer = (RelativeLayout) mView.findViewById(R.id.sleep_timer);
    }

    private void setWidgetListener() {
        mRlSetting.setOnClickListener(rlSettingOnClick);
        mRlsleepTimer.setOnClickListener(mRlsleepTimerOnClick);
    }

    private final View.OnClickListener mRlsleepTimerOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same SLEEP_TIMER tag as the preference-based settings screen when it shows
            // this dialog.
            SleepTimerDialog.newInstance().show(getActivity().getSupportFragmentManager(), "SLEEP_TIMER");
        }
    };

    private final View.OnClickListener rlSettingOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater);
        setWidgetListener();
        return mView;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press without checking any state.
        return true;
    }
}
