/*
 * Multi-touch form of the pointer wrapper. It forwards indexed coordinates, pointer count and ids
 * straight to the wrapped MotionEvent, so any index the event holds is accepted instead of only
 * index zero.
 */
package com.km.photomakeup.pimpleerase.view;

import android.view.MotionEvent;

public class MultiPointerEvent extends SinglePointerEvent {
	protected MultiPointerEvent(MotionEvent event) {
		super(event);
	}

	@Override
	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	@Override
	public int getPointerCount() {
		return event.getPointerCount();
	}

	@Override
	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}
	
	@Override
	public int getPointerId(int pointerIndex) {
		return event.getPointerId(pointerIndex);
	}
}
