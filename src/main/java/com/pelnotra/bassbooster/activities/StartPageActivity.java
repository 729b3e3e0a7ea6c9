/*
 * Launch screen set up for its base launcher class: it names MainActivity as the screen to open
 * next, asks for the external storage read and write permissions, and sets launchType to 5 in
 * initConfig.
 */
package com.pelnotra.bassbooster.activities;

import android.Manifest;

import net.fenvaro.android.xmlparser.activity.AbstractLaunchActivity;

public class StartPageActivity extends AbstractLaunchActivity {

    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected Class getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected boolean shouldRequestPermissions() {
        return true;
    }

    @Override
    protected void initConfig() {
        launchType = 5;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return permissions;
    }
}
