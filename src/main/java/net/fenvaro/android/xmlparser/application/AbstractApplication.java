package net.fenvaro.android.xmlparser.application;

import android.app.Application;

import com.google.ads.consent.DebugGeography;

import net.fenvaro.android.xmlparser.ads.AdsManager;

/**
 * Application base: hands the app's ad and consent settings to the ads manager at start-up.
 */
public abstract class AbstractApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdsManager.getInstance().init(this, getIntConfig(), getStringConfig(), isTestMode(),
                getTestDeviceIds(), getDebugGeography());
    }

    public abstract int getIntConfig();

    public abstract boolean isTestMode();

    public abstract String getStringConfig();

    public abstract String[] getTestDeviceIds();

    public abstract DebugGeography getDebugGeography();
}
