/*
 * Declares a remote IInterface with two methods, each taking a string, a Bundle and an n1
 * callback.
 */
package com.google.android.play.core.internal;

import android.os.Bundle;
import android.os.IInterface;

public interface l1 extends IInterface {
    void M1(String str, Bundle bundle, n1 bundleCallback);

    void Y2(String str, Bundle bundle, n1 bundleCallback);
}
