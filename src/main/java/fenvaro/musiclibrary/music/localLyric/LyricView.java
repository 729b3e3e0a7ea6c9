package fenvaro.musiclibrary.music.localLyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.fenvaro.musiclib.lyric.file.LyricLine;
import com.pelnotra.bassbooster.g.LyricControlListener;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

/**
 * The lyrics of the now-playing page: the rows scroll so the current one (highlighted) sits in the
 * middle. Dragging scrolls and picks the middle row, a tap picks the row under the finger; the
 * picked row goes to lyricListener.onShowLyricCtrl and getTouchIndex. Without rows the view shows
 * its text, such as the find-lyric prompt.
 */
public class LyricView extends TextView {
    public LyricControlListener lyricListener;
    public int touchLine = -1;
    public boolean touching = false;
    private List<LyricLine> lyricList;
    private int index = 0;
    private float scrollY;
    private float downY;
    private float downScroll;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getTextSize());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLyrciListener(LyricControlListener listener) {
        lyricListener = listener;
    }

    public void setLyricList(List<LyricLine> list) {
        lyricList = list;
    }

    public void setIndex(int index) {
        this.index = index;
        if (!touching) {
            scrollY = index * lineHeight();
        }
        invalidate();
    }

    public int getTouchIndex() {
        return touchLine;
    }

    public void clear() {
        lyricList = null;
        index = 0;
        scrollY = 0;
        setText("");
        invalidate();
    }

    public void refresh() {
        scrollY = index * lineHeight();
        invalidate();
    }

    private boolean hasLyrics() {
        return lyricList != null && lyricList.size() > 0;
    }

    private float lineHeight() {
        return paint.getTextSize() * 2;
    }

    private int lineAt(float y) {
        int line = Math.round((y - getHeight() / 2f + scrollY) / lineHeight());
        return Math.max(0, Math.min(lyricList.size() - 1, line));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasLyrics()) {
            super.onDraw(canvas);
            return;
        }
        float centerY = getHeight() / 2f - scrollY;
        for (int i = 0; i < lyricList.size(); i++) {
            float y = centerY + i * lineHeight();
            if (y < -lineHeight() || y > getHeight() + lineHeight()) {
                continue;
            }
            boolean current = i == (touching ? touchLine : index);
            paint.setColor(current ? getResources().getColor(R.color.colorAccent) : Color.argb(153, 255, 255, 255));
            paint.setFakeBoldText(current);
            canvas.drawText(lyricList.get(i).getText(), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasLyrics()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downScroll = scrollY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching || Math.abs(event.getY() - downY) > touchSlop) {
                    touching = true;
                    scrollY = downScroll + downY - event.getY();
                    touchLine = lineAt(getHeight() / 2f);
                    showCtrl();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!touching) {
                    touchLine = lineAt(event.getY());
                    showCtrl();
                    if (lyricListener != null) {
                        lyricListener.onClick();
                    }
                    performClick();
                }
                touching = false;
                scrollY = index * lineHeight();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return true;
    }

    private void showCtrl() {
        if (lyricListener != null) {
            lyricListener.onShowLyricCtrl(touchLine);
        }
        invalidate();
    }
}
