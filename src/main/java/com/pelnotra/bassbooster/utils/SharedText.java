/*
 * Holds one process-wide static string that any class can set and read; it starts as null and has
 * no synchronization.
 */
package com.pelnotra.bassbooster.utils;

public class SharedText {

    public static String text;
}
