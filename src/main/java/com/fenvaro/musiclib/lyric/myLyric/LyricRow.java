/*
 * Holds one lyric row's text and time for display, ordering rows by time. buildLayout must create
 * the centered StaticLayout before getHeight returns nonzero.
 */
package com.fenvaro.musiclib.lyric.myLyric;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

class LyricRow implements Comparable<LyricRow> {
    private String text;
    private long time;
    private StaticLayout layout;
    private TextPaint paint;

    @Override
    public int compareTo(LyricRow lyrics) {
        // A null argument returns -1, so this row sorts before it.
        if (lyrics == null)
            return -1;
        else {
            return (int) (time - lyrics.getTime());
        }
    }

    StaticLayout getLayout() {
        return layout;
    }

    float getHeight() {
        if (paint == null) return 0;
        if (layout != null) {
            // Height is the line count times the text size, ignoring line spacing.
            return layout.getLineCount() * paint.getTextSize();
        }
        return 0;
    }

    long getTime() {
        return time;
    }

    void buildLayout(TextPaint paint, int layoutWidth) {
        this.paint = paint;
        layout = new StaticLayout(text, paint, layoutWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
    }
}
