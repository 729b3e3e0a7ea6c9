/*
 * Holds one selectable widget entry: an icon resource id, which WidgetItemAdapter loads and
 * reports on click, and a display name; toString prints both fields.
 */
package com.fenvaro.musicwidgetlib.widget;

public class WidgetData {
    private int iconId;
    private String name;

    public int getIconId() {
        return iconId;
    }

    public String getName() {
        return name;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "WidgetData{" +
                "iconId=" + iconId +
                ", name='" + name + '\'' +
                '}';
    }
}
