/*
 * Turns a two-finger twist into an angle in degrees. ACTION_DOWN takes the first pointer id, and
 * ACTION_POINTER_DOWN takes the second and saves both start positions. Every ACTION_MOVE with both
 * ids set measures how far the line between the fingers has turned since that moment, stores the
 * result and calls the listener, which reads getRotation. The angle is measured from the start of
 * the two-finger contact and does not add up across gestures.
 */
package com.km.photomakeup.hairColorChanger.c;

import android.view.MotionEvent;

public class RotationGestureDetector {
    private float rotation;

    private OnRotationListener listener;
    private int firstPointerId;
    private int secondPointerId;
    private float firstStartX;
    private float firstStartY;
    private float secondStartX;
    private float secondStartY;
    private int pointerCount = 0;

  
    public interface OnRotationListener {
        void onRotation(RotationGestureDetector rotationDetector);
    }

    public RotationGestureDetector(OnRotationListener listener) {
        this.listener = listener;
        this.firstPointerId = -1;
        this.secondPointerId = -1;
    }

    
    /**
     * Arguments are the current second and first points, then the saved second and first start
     * points.
     */
    private float calculateAngle(float secondX, float secondY, float firstX, float firstY, float secondFirstX, float secondFirstY,
                                 float firstFirstX, float firstFirstY) {
        // Each atan2 gives the direction of the first-to-second vector, and their difference is
        // the turn. Screen y grows downward, so a positive result is a clockwise turn on screen.
        // Example: a start at 170° and a current angle of -170° give -340, which the check below
        // turns into 20.
        float angle = (float) Math.atan2(secondY - firstY, secondX - firstX);
        float angle2 = (float) Math.atan2(secondFirstY - firstFirstY, secondFirstX - firstFirstX);
        float rotation = (float) Math.toDegrees(angle - angle2) % 360;

        // make sure it is in the range [-180, 180[ by adjusting it if necessary
        if (rotation < -180f) {
            rotation = 360f + rotation;
        } else if (rotation > 180f) {
            rotation = rotation - 360f;
        }
        return rotation;
    }

   
    public float getRotation() {
        return rotation;
    }

    public boolean onTouchEvent(MotionEvent event) {

        pointerCount = event.getPointerCount();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(event.getActionIndex());
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                secondPointerId = event.getPointerId(event.getActionIndex());
                firstStartX = event.getX(event.findPointerIndex(firstPointerId));
                firstStartY = event.getY(event.findPointerIndex(firstPointerId));
                secondStartX = event.getX(event.findPointerIndex(secondPointerId));
                secondStartY = event.getY(event.findPointerIndex(secondPointerId));
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // After an extra pointer lifts, no more updates happen until another pointer goes
                // down, and the last rotation stays readable.
                secondPointerId = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != -1 && secondPointerId != -1 && pointerCount > 1) {
                    float firstX = event.getX(event.findPointerIndex(firstPointerId));
                    float firstY = event.getY(event.findPointerIndex(firstPointerId));
                    float secondX = event.getX(event.findPointerIndex(secondPointerId));
                    float secondY = event.getY(event.findPointerIndex(secondPointerId));

                    /* Calculate angle */
                    rotation = calculateAngle(secondX, secondY, firstX, firstY, secondStartX, secondStartY,
                            firstStartX, firstStartY);

                    if (listener != null) {
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                firstPointerId = -1;
                break;
        }

        return true;

    }
}
