package net.fenvaro.android.xmlparser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Launch page: lets the subclass configure itself, asks for the permissions it needs, then opens
 * the main activity and closes.
 */
public abstract class AbstractLaunchActivity extends Activity {

    private static final int REQUEST_PERMISSIONS = 100;

    /**
     * Kind of launch page the subclass asks for in initConfig. No launch ad is shown, whatever
     * the kind.
     */
    protected int launchType;

    protected abstract Class getMainActivityClass();

    protected abstract boolean shouldRequestPermissions();

    protected abstract void initConfig();

    protected abstract String[] getRequiredPermissions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initConfig();
        if (shouldRequestPermissions()) {
            // Only the permissions not yet held are asked for; with none missing the main
            // activity opens at once.
            List<String> missing = new ArrayList<>();
            for (String permission : getRequiredPermissions()) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
                return;
            }
        }
        startMainActivity();
    }

    /**
     * Goes on once the user has answered, granted or not; the main activity checks the
     * permissions again before it loads.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        startActivity(new Intent(this, getMainActivityClass()));
        finish();
    }
}
