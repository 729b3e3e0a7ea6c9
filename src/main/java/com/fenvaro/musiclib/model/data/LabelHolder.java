/*
 * Carries one public label string with no accessors or checks.
 */
package com.fenvaro.musiclib.model.data;

public class LabelHolder {
    public String label;

}
