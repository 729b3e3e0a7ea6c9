/*
 * Single-method callback that receives a BackHandledFragment to show.
 */
package com.pelnotra.bassbooster.g;

import com.pelnotra.bassbooster.fragments.BackHandledFragment;

public interface FragmentCallback {
    void showFragment(BackHandledFragment fragment);
}
