package com.km.photomakeup.eyecolorchanger.util;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The eye screen's pinch detector. */
@RunWith(RobolectricTestRunner.class)
public class ScaleGestureHandlerTest {

    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void twoFingerSpanChangesTheFactor() {
        List<Float> reported = new ArrayList<>();
        ScaleGestureHandler handler = new ScaleGestureHandler(detector -> reported.add(detector.getScaleFactor()));
        handler.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100));
        handler.onTouchEvent(fingers(SECOND_DOWN, 100, 200));

        handler.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 250)); // spread 100 -> 150
        assertEquals(1.5f, handler.getScaleFactor(), 1e-4f);
        handler.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 200)); // pinch 150 -> 100
        assertEquals(1.0f, handler.getScaleFactor(), 1e-4f);
        handler.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 110)); // pinch 100 -> 10
        assertEquals(0.3f, handler.getScaleFactor(), 1e-4f);
        assertEquals(3, reported.size());

        handler.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 300));
        handler.onTouchEvent(fingers(SECOND_UP, 100, 110));
        handler.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 300));
        assertEquals(0.3f, handler.getScaleFactor(), 1e-4f);
        assertEquals(3, reported.size());
    }

    /** An event with one finger per x, all at y 100, with ids 0, 1, ... */
    private static MotionEvent fingers(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
