/*
 * Lazily holds one shared ReporterHolder; its reporter field, when set, receives BoostView's
 * volume reports.
 */
package com.pelnotra.bassbooster.boot;

public class ReporterHolder
{
    private static class InstanceHolder
    {
        private static final ReporterHolder instance = new ReporterHolder();
    }

    public static ReporterHolder getInstance()
    {
        return InstanceHolder.instance;
    }


    public VolumeReporter reporter;
}
