/*
 * Stand-in for the Fragmentation library (not served): the fragment base class. It keeps
 * _mActivity and tells the fragment when it becomes visible to the user (resumed, not hidden,
 * parent visible) and when it stops being so; the first time, onLazyInitView runs before
 * onSupportVisible.
 */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class SupportFragment extends Fragment {
    protected SupportActivity _mActivity;

    private boolean mIsSupportVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedInstanceState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that is not a SupportActivity leaves _mActivity null in this stub; the
        // library's fragment throws a RuntimeException instead.
        if (context instanceof SupportActivity) {
            _mActivity = (SupportActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility in this stub follows only resume, pause and hidden changes; the library's
        // fragment also follows setUserVisibleHint, which this stub does not override.
        if (!mIsSupportVisible && !isHidden() && isParentVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsSupportVisible) {
            dispatchSupportVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed() && isParentVisible() && mIsSupportVisible == hidden) {
            dispatchSupportVisible(!hidden);
        }
    }

    @Override
    public void onDestroyView() {
        mLazyInitDone = false;
        super.onDestroyView();
    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        return !(parent instanceof SupportFragment) || ((SupportFragment) parent).isSupportVisible();
    }

    private void dispatchSupportVisible(boolean visible) {
        mIsSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedInstanceState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) return;
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) {
                SupportFragment f = (SupportFragment) child;
                if (visible ? (!f.mIsSupportVisible && f.isResumed() && !f.isHidden()) : f.mIsSupportVisible) {
                    f.dispatchSupportVisible(visible);
                }
            }
        }
    }

    public boolean isSupportVisible() {
        return mIsSupportVisible;
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }
}
