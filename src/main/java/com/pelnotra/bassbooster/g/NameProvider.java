/*
 * Returns a String name for a given int position.
 */
package com.pelnotra.bassbooster.g;

public interface NameProvider {
    String getName(int position);
}
