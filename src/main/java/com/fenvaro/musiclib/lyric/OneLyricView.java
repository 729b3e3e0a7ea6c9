/*
 * Shows one LyricLine at a time in a centred single-line TextView. setLyricList stores the list
 * and clears the index, and each later setIndex call swaps in that line's text. reset drops the
 * list and blanks the text, so setIndex does nothing until a new list is set.
 */
package com.fenvaro.musiclib.lyric;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvaro.musiclib.lyric.file.LyricLine;

import java.util.List;

/**
 * Desktop lyrics: shows one line of the lyric list, the one at the index the player position gives.
 */
public class OneLyricView extends TextView {
    private List<LyricLine> lyricList;
    private int index = -1;

    public OneLyricView(Context context) {
        this(context, null);
    }

    public OneLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }

    public void setLyricList(List<LyricLine> list) {
        lyricList = list;
        index = -1;
    }

    public void setIndex(int index) {
        // A missing list, an out-of-range index or the index already shown returns early, so
        // calling this on every position tick only redraws when the line changes. After
        // setLyricList the index is -1, so index 0 still gets shown.
        if (lyricList == null || index < 0 || index >= lyricList.size() || index == this.index) {
            return;
        }
        this.index = index;
        setText(lyricList.get(index).getText());
    }

    public void reset() {
        lyricList = null;
        index = -1;
        setText("");
    }

    /**
     * @param colorRes colour resource id
     */
    public void setColor(int colorRes) {
        setTextColor(getResources().getColor(colorRes));
    }

    public void setLyricsSize(float sp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Space above the line, in dp.
     */
    public void setTopSize(int dp) {
        setPadding(getPaddingLeft(), (int) (dp * getResources().getDisplayMetrics().density), getPaddingRight(), getPaddingBottom());
    }
}
