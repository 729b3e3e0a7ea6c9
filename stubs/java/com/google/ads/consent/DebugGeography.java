/*
 * Stand-in for the Google consent library (com.google.android.ads.consent, not served): the debug
 * geography setting.
 */
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA,
    DEBUG_GEOGRAPHY_NOT_EEA
}
