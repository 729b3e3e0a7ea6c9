package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the maker's privacy-policy page, which loads the policy from the network: with
 * no network it closes at once.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
