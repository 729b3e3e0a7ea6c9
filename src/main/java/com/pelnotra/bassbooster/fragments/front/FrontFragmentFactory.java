/*
 * Lazy singleton that caches the six front-tab fragments. The fragments are built on the first
 * getFragment call and reused until clear drops them or createAllFragment replaces them. destory
 * discards the singleton, so the next getInstance starts with an empty cache.
 */
package com.pelnotra.bassbooster.fragments.front;

import androidx.fragment.app.Fragment;

import com.pelnotra.bassbooster.utils.LogUtils;

public class FrontFragmentFactory{
    private Fragment[] fragments;
    private static FrontFragmentFactory instance = null;

    private void FrontFragmentFactory() {
    }

    public static void destory() {
        instance = null;
    }

    public static FrontFragmentFactory getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists.
        if (instance == null) {
            synchronized (FrontFragmentFactory.class) {
                if (instance == null) {
                    instance = new FrontFragmentFactory();
                }
            }
        }
        return instance;
    }

    public void clear() {
        fragments = null;
    }

    public void createAllFragment() {
        fragments = null;
        fragments = new Fragment[6];
        fragments[0] = new RecentFragment();
        fragments[1] = new TrackFragment();
        fragments[2] = new ArtistFragment();
        fragments[3] = new AlbumFragment();
        fragments[4] = new FolderFragment();
        fragments[5] = new PlayListFragment();
    }

    //获取Fragment的入口方法
    public Fragment getFragment(int index) {
        // A null cache, whether initial or after clear, is filled with all six fragments at once.
        if (fragments == null) {
            LogUtils.d("","##createAll");
            createAllFragment();
        }
        // An index outside 0..5, for example 6 or -1, gets a fresh TrackFragment that is not
        // stored in the cache.
        if (index >= fragments.length || index < 0) {
            LogUtils.d("","##Error");
            return new TrackFragment();
        }
        return fragments[index];
    }

}
