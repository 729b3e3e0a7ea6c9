package net.fenvaro.android.xmlparser;

/**
 * Stand-in for the maker's promoted-app entry; no entries are ever loaded here.
 */
public class GiftEntity {
}
