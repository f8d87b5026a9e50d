/*
 * Wraps a MotionEvent behind a pointer API. wrap tries the multi-pointer subclass first and falls
 * back to this class, which reports a single pointer and rejects any index above zero.
 */
package com.km.photomakeup.pimpleerase.view;

import android.view.MotionEvent;

public class SinglePointerEvent {
	protected MotionEvent event;

	protected SinglePointerEvent(MotionEvent event) {
		this.event = event;
	}

	public static SinglePointerEvent wrap(MotionEvent event) {
		// A VerifyError means the multi-pointer subclass failed class verification on this
		// runtime, so the single-pointer form is returned.
		try {
			return new MultiPointerEvent(event);
		} catch (VerifyError e) {
			return new SinglePointerEvent(event);
		}
	}

	private void checkIndex(int pointerIndex) {
		// Index 0 is the only pointer this form exposes, so it maps to the event's primary
		// coordinates.
		if (pointerIndex > 0) {
			throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
		}
	}

	public float getX(int pointerIndex) {
		checkIndex(pointerIndex);
		return getX();
	}

	public int getPointerCount() {
		return 1;
	}
	
	public float getY(int pointerIndex) {
		checkIndex(pointerIndex);
		return getY();
	}

	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public int getPointerId(int pointerIndex) {
		checkIndex(pointerIndex);
		return 0;
	}

	public float getY() {
		return event.getY();
	}
}
