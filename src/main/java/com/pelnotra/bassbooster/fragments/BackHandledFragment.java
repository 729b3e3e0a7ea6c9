/*
 * Base for swipe-back fragments that handle the back press themselves through onBackPressed and
 * register with a host activity that must implement FragmentCallback.
 */
package com.pelnotra.bassbooster.fragments;

import android.os.Bundle;

import com.pelnotra.bassbooster.g.FragmentCallback;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

public abstract class BackHandledFragment extends SwipeBackFragment {

    protected FragmentCallback mBackHandledInterface;

    public abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failing in onCreate checks the host before onStart uses the callback.
        if (!(getActivity() instanceof FragmentCallback)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (FragmentCallback) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start, so returning to this fragment announces it again.
        mBackHandledInterface.showFragment(this);
    }
}
