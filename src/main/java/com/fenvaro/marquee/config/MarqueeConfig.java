package com.fenvaro.marquee.config;

/**
 * How the edge-lighting settings screen looks: icons, colours and which parts it shows. apply()
 * makes it the one MarqueeSettings2Activity uses.
 */
public class MarqueeConfig {
    private static MarqueeConfig current = new MarqueeConfig();

    public int switchOnIcon;
    public int switchOffIcon;
    public int titleColor = 0xFF212121;
    public int subtitleColor = 0xFF616161;
    public int hintColor = 0xFF1E88E5;
    public int accentColor = 0xFFFF4081;
    public int seekBarColor = 0xFFFF4081;
    public int switchColor = 0xFFFF4081;
    public int backgroundColor = 0xFFFFFFFF;
    public boolean showTitleBar = true;
    public boolean showSwitch = true;
    public boolean showPreview = true;

    public static MarqueeConfig getCurrent() {
        return current;
    }

    public void apply() {
        current = this;
    }

    public void setSwitchOnIcon(int switchOnIcon) {
        this.switchOnIcon = switchOnIcon;
    }

    public void setSwitchOffIcon(int switchOffIcon) {
        this.switchOffIcon = switchOffIcon;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void setSeekBarColor(int seekBarColor) {
        this.seekBarColor = seekBarColor;
    }

    public void setSwitchColor(int switchColor) {
        this.switchColor = switchColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    public void setShowSwitch(boolean showSwitch) {
        this.showSwitch = showSwitch;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }
}
