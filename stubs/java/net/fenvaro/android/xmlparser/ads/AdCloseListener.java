package net.fenvaro.android.xmlparser.ads;

/**
 * Stand-in for the maker's ad close callback (callers implement one of the two names). Never
 * called here, since no ad is shown.
 */
public interface AdCloseListener {

    default void onAdClosed() {
    }

    default void onClose() {
    }
}
