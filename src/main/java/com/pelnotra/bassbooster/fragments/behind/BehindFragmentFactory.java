/*
 * Lazily created singleton that holds three fragments for positions 0, 1 and 2: album art, lyrics
 * and visualizer. The array is built on the first getFragment call or by createAllFragment, and
 * clearFragments or destory drop it.
 */
package com.pelnotra.bassbooster.fragments.behind;

import androidx.fragment.app.Fragment;

import app.media.Logger;

public class BehindFragmentFactory {

    private void BehindFragmentFactory() {
    }

    private static BehindFragmentFactory instance;

    public static void destory() {
        BehindFragmentFactory.instance = null;
    }


    /**
     * Created on first call; after destory the next call creates a new instance with no fragments.
     */
    public static BehindFragmentFactory getInstance() {
        if (instance == null) {
            synchronized (BehindFragmentFactory.class) {
                if (instance == null) {
                    instance = new BehindFragmentFactory();
                }
            }
        }
        return instance;
    }

    private Fragment[] fragments;

    public void clearFragments() {
        this.fragments = null;
    }

    public void createAllFragment() {
        fragments = null;
        // Each call discards the previous array and builds new instances.
        fragments = new Fragment[3];
        fragments[0] = new AlbumArtFragment();
        fragments[1] = new LyricFragment();
        fragments[2] = new VisualizerFragment();
    }

    public Fragment getFragment(int pos) {
        if (this.fragments == null) {
            Logger.debug("", "##createAll");
            createAllFragment();
        }
        // An out-of-range position, such as 3 or -1, gets a new AlbumArtFragment each call, and it
        // is not stored in the array.
        if (pos < 0 || pos >= this.fragments.length) {
            Logger.debug("", "##Error");
            return new AlbumArtFragment();
        }

        return this.fragments[pos];
    }
}
