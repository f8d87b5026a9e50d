/*
 * Turns the changing distance between two tracked fingers into an additive scale factor and calls
 * the listener on each two-finger move. The first finger's id is stored on ACTION_DOWN and the
 * second's on ACTION_POINTER_DOWN, where both spans are set to the current distance as a baseline.
 * Any lift clears the spans and one of the ids. Moves change the factor only while both ids are
 * set. The factor is never reset, so it carries over from one pinch to the next.
 */
package com.km.photomakeup.eyecolorchanger.util;

import android.view.MotionEvent;

public class ScaleGestureHandler {

    private float firstX, firstY, secondX, secondY;

    /**
     * Starts at 1 and has a floor of minScale but no upper bound.
     */
    private float scaleFactor = 1.f;
    private float previousSpan = 0.0f;
    private float currentSpan = 0.0f;
    private float spanRatio;
    private float minScale = 0.3f;
    private int pointerCount = 0;

    private OnScaleListener listener;

    private int primaryPointerId;
    private int secondaryPointerId;

    public interface OnScaleListener {

        void onScale(ScaleGestureHandler scaleGestureDetector);
    }

    public ScaleGestureHandler(OnScaleListener listener) {
        super();
        this.listener = listener;
        primaryPointerId = MotionEvent.INVALID_POINTER_ID;
        secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        pointerCount = motionEvent.getPointerCount();

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                primaryPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A third finger going down overwrites this id and resets the baseline to its
                // distance from the primary finger.
                secondaryPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());

                int firstIndex = motionEvent.findPointerIndex(primaryPointerId);
                int secondIndex = motionEvent.findPointerIndex(secondaryPointerId);

                firstX = motionEvent.getX(firstIndex);
                firstY = motionEvent.getY(firstIndex);

                secondX = motionEvent.getX(secondIndex);
                secondY = motionEvent.getY(secondIndex);

                currentSpan = (float) Math.sqrt(Math.pow((Math.abs(firstX - secondX)),2)+Math.pow((Math.abs(firstY - secondY)),2));
                // Both spans start equal, so the first move is measured against the distance at
                // the start of the pinch.
                previousSpan = (float) Math.sqrt(Math.pow((Math.abs(firstX - secondX)),2)+Math.pow((Math.abs(firstY - secondY)),2));
                break;
            }
            case MotionEvent.ACTION_UP: {
                primaryPointerId = MotionEvent.INVALID_POINTER_ID;
                previousSpan = 0.0f;
                currentSpan = 0.0f;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The secondary id is cleared whichever finger lifts, so moves stop scaling until
                // another second finger goes down.
                secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
                previousSpan = 0.0f;
                currentSpan = 0.0f;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (primaryPointerId != MotionEvent.INVALID_POINTER_ID && secondaryPointerId != MotionEvent.INVALID_POINTER_ID) {
                    if(pointerCount > 1) {
                        int firstIndex = motionEvent.findPointerIndex(primaryPointerId);
                        int secondIndex = motionEvent.findPointerIndex(secondaryPointerId);

                        firstX = motionEvent.getX(firstIndex);
                        firstY = motionEvent.getY(firstIndex);
                        secondX = motionEvent.getX(secondIndex);
                        secondY = motionEvent.getY(secondIndex);

                        currentSpan = (float) Math.sqrt(Math.pow(Math.abs(firstX - secondX), 2) +Math.pow(Math.abs(firstY - secondY), 2));

                        // The step is the ratio minus one, added or subtracted: spreading from 100
                        // to 120 px gives ratio 1.2, so +0.2, and pinching back from 120 to 100
                        // gives −0.2. Equal spans change nothing and leave previousSpan as it is.
                        if (previousSpan < currentSpan) {
                            spanRatio = currentSpan / previousSpan;
                            scaleFactor = scaleFactor + (spanRatio - 1);
                            previousSpan = currentSpan;
                        } else if (previousSpan > currentSpan) {
                            spanRatio = previousSpan / currentSpan;
                            scaleFactor = scaleFactor - (spanRatio - 1);
                            previousSpan = currentSpan;
                        }

                        // Clamped to minScale (0.3), so repeated pinching in cannot go below 0.3
                        // or negative.
                        scaleFactor = scaleFactor >= minScale ? scaleFactor : minScale;

                        // Called on every two-finger move, even when the span did not change.
                        if (listener != null) {
                            // the user has performed a scale sequence
                            listener.onScale(this);
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }

        // Returns true for every event, handled or not.
        return true;
    }
}
