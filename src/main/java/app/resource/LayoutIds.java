package app.resource;

import podmusic.player.equalizer.bassbooster.R;

/** The R.layout ids that this part of the code reads, under their resource names. */
public final class LayoutIds {
    public static final int widget_activity = R.layout.widget_activity;
    public static final int widget_adapter = R.layout.widget_adapter;
    public static final int widget_dialog_add = R.layout.widget_dialog_add;
    public static final int widget_layout_eq = R.layout.widget_layout_eq;
    public static final int widget_layout_list = R.layout.widget_layout_list;
    public static final int widget_layout_list_item = R.layout.widget_layout_list_item;
    public static final int widget_layout_standard = R.layout.widget_layout_standard;
}
