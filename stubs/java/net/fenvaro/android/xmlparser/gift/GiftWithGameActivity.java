package net.fenvaro.android.xmlparser.gift;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the maker's promoted apps and games page: with no network there is nothing to
 * list, so it closes at once.
 */
public class GiftWithGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
