/*
 * Turns a two-finger pinch into a running scale factor. DOWN records the first pointer id, and
 * POINTER_DOWN the second plus the starting finger gap. Each MOVE with both pointers tracked adds
 * the relative growth of the gap to scale or subtracts its relative shrink, keeps scale at or
 * above minScale and notifies the listener. UP and POINTER_UP reset the gaps but never scale, so
 * each pinch continues from the last value.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.view.MotionEvent;

public class ScaleDetector {

	public interface ScaleListener {
		public void onScale(ScaleDetector scaleDetector);
	}

	private ScaleListener listener;

	private float startX1, startY1, startX2, startY2;

	private float prevDistance = 0;
	private float distance = 0;

	private float scale = 1;
	private float scaleRatio;
	private float minScale = 0.3f;

	private int pointerCount = 0;

	private int firstPointerId, secondPointerId;

	public ScaleDetector(ScaleListener listener) {
		this.listener = listener;
		firstPointerId = -1;
		secondPointerId = -1;
	}

	public float getScale() {
		return scale;
	}

	public boolean onTouchEvent(MotionEvent motionEvent) {
		pointerCount = motionEvent.getPointerCount();

		int action = motionEvent.getActionMasked();

		switch (action) {

		// On DOWN, remember the first pointer
		case MotionEvent.ACTION_DOWN:
			firstPointerId = motionEvent.getPointerId(motionEvent
					.getActionIndex());
			return true;
			// On MOVE update the scale from the change in pointer distance
		case MotionEvent.ACTION_MOVE:
			if (firstPointerId != -1 && secondPointerId != -1
					&& pointerCount > 1) {
				float x1 = motionEvent.getX(motionEvent.findPointerIndex(firstPointerId));
				float y1 = motionEvent.getY(motionEvent.findPointerIndex(firstPointerId));

				float x2 = motionEvent.getX(motionEvent.findPointerIndex(secondPointerId));
				float y2 = motionEvent.getY(motionEvent.findPointerIndex(secondPointerId));

				distance = (float) Math.sqrt(Math.pow(
						Math.abs(x1 - x2),
						2)
						+ Math.pow(Math.abs(y1 - y2), 2));

				// Example: a gap growing from 100 to 120 adds 0.2 to scale, and shrinking from 120
				// back to 100 subtracts 0.2, so out and back returns to the same value. An
				// unchanged gap leaves scale and prevDistance alone.
				if (prevDistance < distance) {

					scaleRatio = distance / prevDistance;

					scale += (scaleRatio - 1);
					prevDistance = distance;
				} else if (prevDistance > distance) {
					scaleRatio = prevDistance / distance;
					scale -= (scaleRatio - 1);
					prevDistance = distance;
				}

				// The floor is the only limit; scale has no upper bound.
				scale = scale >= minScale ? scale : minScale;

				if (listener != null) {
					listener.onScale(this);

				}

			}
			return true;// Reset the distances on UP
		case MotionEvent.ACTION_UP:

			firstPointerId = -1;

			prevDistance = 0;
			distance = 0;

			return true;

		case MotionEvent.ACTION_POINTER_DOWN:
			secondPointerId = motionEvent.getPointerId(motionEvent
					.getActionIndex());

			startX1 = motionEvent.getX(motionEvent.findPointerIndex(firstPointerId));
			startY1 = motionEvent.getY(motionEvent.findPointerIndex(firstPointerId));

			startX2 = motionEvent.getX(motionEvent.findPointerIndex(secondPointerId));
			startY2 = motionEvent.getY(motionEvent.findPointerIndex(secondPointerId));

			// Both gaps start at the distance where the fingers landed, so the first move measures
			// against that.
			distance = (float) Math.sqrt(Math.pow(
					Math.abs(startX1 - startX2),
					2)
					+ Math.pow(Math.abs(startY1 - startY2), 2));

			prevDistance = (float) Math.sqrt(Math.pow(
					Math.abs(startX1 - startX2),
					2)
					+ Math.pow(Math.abs(startY1 - startY2), 2));
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			secondPointerId = -1;
			prevDistance = 0;
			distance = 0;
			return true;

		default:
			return true;
		}

	}
}
