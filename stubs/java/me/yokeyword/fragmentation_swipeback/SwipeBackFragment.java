/*
 * Stand-in for fragmentation-swipeback (not served): the app calls nothing swipe-specific, so this
 * is the plain SupportFragment.
 */
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {
}
