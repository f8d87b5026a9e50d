/*
 * Builds MotionEvents with several pointers for the detector tests. fingers turns flat x, y pairs
 * into pointers. The two constants are the pointer-down and pointer-up actions for the pointer at
 * index 1. Tests send ACTION_DOWN with one pair, SECOND_DOWN with two pairs, and then MOVE events.
 */
package com.km.photomakeup;

import android.view.MotionEvent;

/** Touch events with several fingers, for the gesture detectors' tests. */
public final class Touches {

    /**
     * The pointer index sits above ACTION_POINTER_INDEX_SHIFT. getActionIndex then gives 1, and
     * getActionMasked gives the plain POINTER_DOWN or POINTER_UP.
     */
    public static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    public static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private Touches() {
    }

    /** An event with one finger per (x, y) pair, ids 0, 1, ... */
    public static MotionEvent fingers(int action, float... xy) {
        // An odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Only the pointer count, pointer properties and coordinates vary. The x and y precision
        // are 1, and every other field is 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
