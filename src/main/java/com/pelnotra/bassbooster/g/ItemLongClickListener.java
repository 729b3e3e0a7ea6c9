/*
 * Single-method callback that receives the int position of a long click.
 */
package com.pelnotra.bassbooster.g;

public interface ItemLongClickListener {
    void onItemLongClick(int position);
}
