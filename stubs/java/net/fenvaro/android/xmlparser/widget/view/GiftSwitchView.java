package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the maker's rotating gift icon: no promoted apps, so it shows no icon.
 */
public class GiftSwitchView extends ImageView {

    public GiftSwitchView(Context context) {
        super(context);
    }

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases the icon. */
    public void p() {
        setImageDrawable(null);
    }
}
