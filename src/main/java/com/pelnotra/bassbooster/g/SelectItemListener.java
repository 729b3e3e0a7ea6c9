/*
 * Single-method callback that receives the int position of a selection.
 */
package com.pelnotra.bassbooster.g;

public interface SelectItemListener {
    void selectItemListener(int position);
}
