/*
 * Measures a two-finger twist. DOWN records the first pointer id, and POINTER_DOWN the second plus
 * both start positions. Each MOVE with both pointers tracked stores in angle the turn of the line
 * between the fingers since POINTER_DOWN, then notifies the listener. UP and POINTER_UP clear the
 * ids, and getAngle keeps returning the last computed value.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.view.MotionEvent;

public class RotationDetector {

	public interface RotationListener {
		public void onRotate(RotationDetector rotationDetector);
	}

	private RotationListener listener;

	private float startX1;
	private float startY1;

	private float startX2;
	private float startY2;

	private int pointerCount = 0;

	private int firstPointerId, secondPointerId;

	private float angle;

	public RotationDetector(RotationListener listener) {
		this.listener = listener;
		firstPointerId = -1;
		secondPointerId = -1;
	}

	/**
	 * Gives the direction of the line through the two start points minus that through the two
	 * later points, in degrees folded into -180..180. For example, 350 becomes -10 and -200
	 * becomes 160.
	 */
	private float computeAngle(float x1Start, float y1Start, float x2Start,
			float y2Start, float x1, float y1, float x2, float y2) {

		float result1 = (float) Math.atan2(y1Start - y2Start, x1Start - x2Start);
		float result2 = (float) Math.atan2(y1 - y2, x1 - x2);

		float diff = (float) Math.toDegrees(result1 - result2);

		diff = diff % 360f;
		if (diff < -180f) {
			diff = diff + 360f;
		}
		if (diff > 180f) {
			diff = diff - 360f;
		}

		return diff;
	}

	public float getAngle() {
		return angle;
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
			// On MOVE calculate the angle of rotation
		case MotionEvent.ACTION_MOVE:
			if (firstPointerId != -1 && secondPointerId != -1
					&& pointerCount > 1) {
				float x1 = motionEvent.getX(motionEvent.findPointerIndex(firstPointerId));
				float y1 = motionEvent.getY(motionEvent.findPointerIndex(firstPointerId));

				float x2 = motionEvent.getX(motionEvent.findPointerIndex(secondPointerId));
				float y2 = motionEvent.getY(motionEvent.findPointerIndex(secondPointerId));

				// The swapped argument order makes angle the current direction from the first to
				// the second pointer minus its direction at POINTER_DOWN. Since screen y grows
				// downward, a clockwise turn is positive.
				angle = computeAngle(x2, y2, x1, y1, startX2, startY2, startX1,
						startY1);
				if (listener != null) {
					listener.onRotate(this);

				}
				return true;
			}

			break;
		case MotionEvent.ACTION_UP:
			firstPointerId = -1;

			return true;

		case MotionEvent.ACTION_POINTER_DOWN:
			secondPointerId = motionEvent.getPointerId(motionEvent
					.getActionIndex());

			startX1 = motionEvent.getX(motionEvent.findPointerIndex(firstPointerId));
			startY1 = motionEvent.getY(motionEvent.findPointerIndex(firstPointerId));

			startX2 = motionEvent.getX(motionEvent.findPointerIndex(secondPointerId));
			startY2 = motionEvent.getY(motionEvent.findPointerIndex(secondPointerId));
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			secondPointerId = -1;
			return true;

		default:
			return true;
		}

		// Reached only from a MOVE without two tracked pointers; the event is still reported as
		// handled.
		return true;
	}

}
