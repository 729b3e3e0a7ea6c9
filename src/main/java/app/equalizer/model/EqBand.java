/*
 * A mutable holder for one band row, with no checks: every setter stores its argument as given.
 * The index identifies the band within the panel. The value holds its level and the progress holds
 * its slider position; these are kept separately, so one can change without the other being
 * recomputed here.
 */
package app.equalizer.model;

/**
 * One band row of the slider panel: level value, slider position in percent and label.
 */
public class EqBand {
    private int index;
    private String label;
    private int value;
    private float progress;
    private boolean enabled;
    private boolean animate;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }
}
