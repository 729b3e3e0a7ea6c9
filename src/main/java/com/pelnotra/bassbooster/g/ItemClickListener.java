/*
 * Single-method callback that receives the int position of a click.
 */
package com.pelnotra.bassbooster.g;

public interface ItemClickListener {
    void onItemClick(int position);
}
