/*
 * Declares the call BoostView makes to report a released volume level.
 */
package com.pelnotra.bassbooster.boot;

import android.content.Context;

public class VolumeReporter
{
    public void reportVolume(Context context, String refer, int volume, int navigationColor, int seekColor)
    {
        throw null;
    }
}
