package com.fenvaro.musicwidgetlib.utils;

import app.resource.ResourceStrings;
import podmusic.player.equalizer.bassbooster.R;

/**
 * The widget picker's entries (equalizer, standard, list: the order WidgetActivity pins them in)
 * and the four steps of adding a widget by hand.
 */
public class WidgetConfig {
    public static int[] widgetIcons = {R.drawable.widget_preview_eq, R.drawable.widget_preview_standard,
            R.drawable.widget_preview_list};
    public static String[] widgetNames = {"Equalizer", "Player", "Play queue"};
    public static int[] detailResIds = {ResourceStrings.widget_step1, ResourceStrings.widget_step2,
            ResourceStrings.widget_step3, ResourceStrings.widget_step4};
    public static int[] previewResIds = {R.drawable.widget_step_1, R.drawable.widget_step_2,
            R.drawable.widget_step_3, R.drawable.widget_step_4};
}
