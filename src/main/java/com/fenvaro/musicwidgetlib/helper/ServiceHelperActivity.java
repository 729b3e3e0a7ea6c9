package com.fenvaro.musicwidgetlib.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An invisible screen through which a widget starts the music service when the app isn't
 * running (a background app may not start a service); it passes the widget's command on as a
 * broadcast and closes. The app doesn't count it as being in front.
 */
public class ServiceHelperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent().setClassName(this, "com.pelnotra.bassbooster.MusicService"));
        String action = getIntent().getAction();
        if (action != null) {
            sendBroadcast(new Intent(action).setPackage(getPackageName()));
        }
        finish();
    }
}
