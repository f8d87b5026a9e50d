/*
 * A SeekBar turned on its side so it runs bottom to top: drawing is rotated, measuring and sizing
 * swap width and height, and touch Y is mapped to progress. A stop listener gets the final
 * progress when the finger lifts.
 */
package com.km.photomakeup.eyecolorchanger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	OnSeekBarStopListener stopListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onDraw(Canvas c) {

		// Rotating -90 degrees and shifting by the height puts the horizontal track into the tall
		// view.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Passing the specs swapped lets the parent measure a horizontal bar, whose result is then
		// swapped back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!this.isEnabled()) {
			return false;
		}
		int progress = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Top gives max and bottom gives 0; with max 100, height 400 and y 100, progress = 100
			// - 25 = 75.
			progress = this.getMax()
					- (int) (this.getMax() * event.getY() / this.getHeight());
			this.setProgress(progress);
			// Re-runs the size handling so the drawn thumb follows the new progress.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			// The listener fires only on release, with the progress the bar shows, clamped to 0..max.
			if (stopListener != null && event.getAction() == MotionEvent.ACTION_UP)
				stopListener.onStopProgress(getProgress());
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

	public void setSeekBarStopListener(OnSeekBarStopListener listener){
		this.stopListener = listener;
	}
	public void setSeekbarProgress(int progress){
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
	public static interface OnSeekBarStopListener {
        public void onStopProgress(int progress);
       
    } 
	
}
