/*
 * Turns the platform SeekBar on its side. Measurement and size callbacks swap width and height,
 * and drawing rotates the canvas, so the superclass lays out a horizontal bar whose length is this
 * view's height. Touch Y positions are mapped straight to progress, with the top giving max and
 * the bottom giving zero. A listener, if one is set, hears the progress only when the finger
 * lifts. Both touch handling and setSeekbarProgress re-run onSizeChanged after setting progress,
 * so the superclass recomputes its drawables for the rotated bounds.
 */
package com.km.photomakeup.skincolorchanger.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    OnSeekBarStopListener seekBarStopListener;

    public VerticalSeekBar(final Context context) {
        super(context);
    }

    public VerticalSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(final Canvas c) {
        // Rotating by -90 and then shifting by -height maps the horizontal bar's start to the
        // view's bottom edge, so progress grows upward.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Passing the specs swapped makes the superclass measure a horizontal bar whose length is
        // this view's height; the next line swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // The superclass always sees horizontal dimensions, matching the swapped measure and the
        // rotated canvas.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                // Example: with max 100, height 400 and y 100, p = 100 - 25 = 75. A touch above
                // the top or below the bottom yields a value outside 0..max, which setProgress
                // clamps.
                final int p = getMax() - (int) (getMax() * event.getY() / getHeight());

                setProgress(p);
                // Old sizes are passed as zero; only the new, swapped size matters to the
                // superclass.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (seekBarStopListener != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        seekBarStopListener.onProgressStopped(getProgress());
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // super.onTouchEvent is never called, so the superclass's own horizontal drag handling is
        // bypassed, and every event is consumed while enabled.
        return true;
    }

    public void setSeekBarStopListener(final OnSeekBarStopListener listener) {
        seekBarStopListener = listener;
    }

    public interface OnSeekBarStopListener {
        public void onProgressStopped(int progress);
    }

    public void setSeekbarProgress(final int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
