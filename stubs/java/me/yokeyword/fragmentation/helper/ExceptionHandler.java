/*
 * Stand-in for the Fragmentation library (not served): receives the exceptions that fragment
 * transactions raise after the activity saved its state.
 */
package me.yokeyword.fragmentation.helper;

public interface ExceptionHandler {
    void onException(Exception e);
}
