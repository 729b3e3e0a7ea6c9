package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.fenvaro.android.xmlparser.PromotionHelper;

/**
 * Stand-in for the maker's gift badge menu view: shown only while promoted apps are loaded,
 * which never happens here.
 */
public class GiftBadgeActionView extends View {

    public GiftBadgeActionView(Context context) {
        this(context, null);
    }

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public void refresh() {
        setVisibility(PromotionHelper.getGiftCount() > 0 ? VISIBLE : GONE);
    }
}
