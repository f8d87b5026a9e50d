/*
 * Turns a two-finger pinch into a running scale factor. onTouchEvent must receive every event of a
 * gesture in order. ACTION_DOWN records the first pointer, and ACTION_POINTER_DOWN records the
 * second pointer and the starting distance. Each ACTION_MOVE with both pointers present measures
 * the new distance, adjusts scaleFactor and calls the listener, which reads getScaleFactor.
 * Lifting a pointer clears the spans, but scaleFactor keeps its value from one gesture to the
 * next, since nothing here resets it.
 */
package com.km.photomakeup.hairColorChanger.c;

import android.view.MotionEvent;

public class PinchGestureDetector {

    /**
     * Accumulated scale; it starts at 1 and is clamped below at minScale but has no upper bound.
     */
    private float scaleFactor = 1.0f;
    private float previousSpan = 0.0f;
    private float currentSpan = 0.0f;
    private float scaleRatio = 0.0f;
    private float minScale = 0.3f;
    private OnPinchListener listener;
    private int firstPointerId;
    private int secondPointerId;
    private float firstStartX;
    private float firstStartY;
    private float secondStartX;
    private float secondStartY;
    private int pointerCount = 0;

    public interface OnPinchListener {
        void onScale(PinchGestureDetector pinchDetector);
    }

    public PinchGestureDetector(OnPinchListener listener) {

        this.listener = listener;
        this.firstPointerId = -1;
        this.secondPointerId = -1;

    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public boolean onTouchEvent(MotionEvent event) {

        pointerCount = event.getPointerCount();

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(event.getActionIndex());
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                secondPointerId = event.getPointerId(event.getActionIndex());
                // The start points are stored crossed, with the first pointer in the second fields
                // and the other way round; the span below comes out the same because distance is
                // symmetric.
                secondStartX = event.getX(event.findPointerIndex(firstPointerId));
                secondStartY = event.getY(event.findPointerIndex(firstPointerId));
                firstStartX = event.getX(event.findPointerIndex(secondPointerId));
                firstStartY = event.getY(event.findPointerIndex(secondPointerId));
                currentSpan = (float) Math.sqrt(Math.pow(Math.abs(secondStartX - firstStartX), 2)
                        + Math.pow(Math.abs(secondStartY - firstStartY), 2));
                // previousSpan starts equal to currentSpan, so the first move is compared against
                // the distance at the moment the second finger landed.
                previousSpan = (float) Math.sqrt(Math.pow(Math.abs(secondStartX - firstStartX), 2)
                        + Math.pow(Math.abs(secondStartY - firstStartY), 2));
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Any pointer lifting clears the second id, so moves stop scaling until another
                // finger goes down.
                secondPointerId = -1;
                previousSpan = 0.0f;
                currentSpan = 0.0f;
                break;

            case MotionEvent.ACTION_MOVE:

                if (firstPointerId != -1 && secondPointerId != -1 && pointerCount > 1) {
                    float firstX = event.getX(event.findPointerIndex(firstPointerId));
                    float firstY = event.getY(event.findPointerIndex(firstPointerId));
                    float secondX = event.getX(event.findPointerIndex(secondPointerId));
                    float secondY = event.getY(event.findPointerIndex(secondPointerId));
                    currentSpan = (float) Math.sqrt(Math.pow(Math.abs(firstX - secondX), 2)
                            + Math.pow(Math.abs(firstY - secondY), 2));

                    // Each move adds or subtracts the ratio minus one rather than multiplying.
                    // From 100 to 120 pixels the ratio is 1.2 and scaleFactor rises by 0.2; from
                    // 120 back to 100 the ratio is 1.2 again and scaleFactor falls by 0.2. Equal
                    // spans leave both scaleFactor and previousSpan untouched.
                    if (previousSpan < currentSpan) {
                        scaleRatio = currentSpan / previousSpan;
                        scaleFactor += scaleRatio - 1.0f;
                        previousSpan = currentSpan;
                    } else if (previousSpan > currentSpan) {
                        scaleRatio = previousSpan / currentSpan;
                        scaleFactor -= scaleRatio - 1.0f;
                        previousSpan = currentSpan;
                    }

                    scaleFactor = (scaleFactor < minScale ? minScale : scaleFactor);

                    if (listener != null) {
                        listener.onScale(this);
                    }

                }

                break;

            case MotionEvent.ACTION_UP:
                previousSpan = 0.0f;
                currentSpan = 0.0f;
                firstPointerId = -1;
                break;

            default:
                break;
        }

        return true;

    }


}
