/*
 * Builds a new fragment chosen by a tag that must equal one fragment class's simple name, after
 * first removing any fragment already registered under that tag. Constructor arguments arrive as
 * an untyped array and are cast by position, with fragmentNum choosing the overload. The fragment
 * is not added to the manager, so the caller must add or replace it. Null comes back for an
 * unknown tag, an unmatched count, or a cast or factory call that throws.
 */
package com.pelnotra.bassbooster.helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnotra.bassbooster.fragments.behind.BehindFragment;
import com.pelnotra.bassbooster.fragments.equalizer.EqualizerFragment;
import com.pelnotra.bassbooster.fragments.front.AlbumDetailFragment;
import com.pelnotra.bassbooster.fragments.front.BulkTrackFragment;
import com.pelnotra.bassbooster.fragments.front.FolderDetailFragment;
import com.pelnotra.bassbooster.fragments.front.FrontFragment;
import com.pelnotra.bassbooster.fragments.front.PlaylistDetailFragment;
import com.pelnotra.bassbooster.fragments.front.SearchFragment;
import com.pelnotra.bassbooster.fragments.front.SelectTrackFragment;
import com.pelnotra.bassbooster.utils.LogUtils;

import java.util.List;

public class FragmentFactory {

    /**
     * 先移除已存在的同tag fragment，再按tag创建新的fragment
     *
     * @param manager
     * @param fragmentTag
     * @param args
     * @param fragmentNum 传入的参数个数
     */
    public static Fragment createFragment(FragmentManager manager, String fragmentTag, Object[] args, int fragmentNum) {
        Fragment otherFragment = manager.findFragmentByTag(fragmentTag);
        String logStr="TAG==" + fragmentTag;
        if (otherFragment != null) {
            try {
                logStr = "##\u8fd9\u91cc\u5148\u79fb\u9664\u4e86\uff0c\u907f\u514dadd fragment errortag=" + fragmentTag;
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state. executePendingTransactions then runs it at once, so the tag is
                // free before the caller adds the new fragment.
                manager.beginTransaction().remove(otherFragment).commitAllowingStateLoss();
                manager.executePendingTransactions();
            } catch (Throwable ex) {
                // A failed removal is only logged, and creation still goes ahead.
                LogUtils.d("", "Error##" + ex.getMessage());
            }
        }

        Fragment fragment = null;
        try {
            if (fragmentTag.equals(FrontFragment.class.getSimpleName())) {
                fragment = new FrontFragment();
            } else if (fragmentTag.equals(SearchFragment.class.getSimpleName())) {
                fragment = SearchFragment.newInstance();
            } else if (fragmentTag.equals(AlbumDetailFragment.class.getSimpleName())) {
                // fragmentNum must match the overload. Here three are expected, but only a Long id
                // and a String are read, and null is passed as the third value.
                if (fragmentNum == 3) {
                    fragment = AlbumDetailFragment.newInstance((Long) args[0], (String) args[1], null);
                }
            } else if (fragmentTag.equals(EqualizerFragment.class.getSimpleName())) {
                fragment = EqualizerFragment.newInstance();
            } else if (fragmentTag.equals(BehindFragment.class.getSimpleName())) {
                fragment = new BehindFragment();
            } else if (fragmentTag.equals(FolderDetailFragment.class.getSimpleName())) {
                if (fragmentNum == 2) {
                    fragment = FolderDetailFragment.newInstance((String) args[0], (String) args[1]);
                }
            } else if (fragmentTag.equals(BulkTrackFragment.class.getSimpleName())) {
                if (fragmentNum == 3) {
                    // The int cast unboxes args[1], so a null or non-Integer there throws, and the
                    // catch below turns that into a null result.
                    fragment = BulkTrackFragment.newInstance((List) args[0], (int) args[1], (String) args[2]);
                } else if (fragmentNum == 5) {
                    // Five arguments add a boolean and a long to the three-argument form. Any
                    // other count leaves fragment null.
                    fragment = BulkTrackFragment.newInstance((List) args[0], (int) args[1], (String) args[2], (boolean) args[3], (long) args[4]);
                }
            } else if (fragmentTag.equals(PlaylistDetailFragment.class.getSimpleName())) {
                if (fragmentNum == 5) {
                    fragment = PlaylistDetailFragment.newInstance((String) args[0], ((Integer) args[1]), ((Long) args[2]), ((Long) args[3]), ((String) args[4]));
                }
            } else if (fragmentTag.equals(SelectTrackFragment.class.getSimpleName())) {
                if (fragmentNum == 3) {
                    fragment = SelectTrackFragment.newInstance(((Long) args[0]), ((String) args[1]), ((List) args[2]));
                }
            }

        } catch (Throwable ex) {
            logStr = "Error##" + ex.getMessage();
        }

        return fragment;
    }

}
