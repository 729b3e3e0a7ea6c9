package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

/**
 * Stand-in for the maker's promoted-apps callback; never called, nothing is loaded.
 */
public interface GiftLoadListener {

    boolean onGiftsLoaded(ArrayList<GiftEntity> gifts);
}
