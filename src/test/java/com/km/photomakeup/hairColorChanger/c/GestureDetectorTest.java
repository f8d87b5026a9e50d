/*
 * Checks the hair screen's pinch and rotation detectors by feeding them two-finger events and
 * collecting what each listener reports. The pinch factor grows and shrinks with the span, never
 * drops below 0.3, and carries over into the next pinch. The rotation is the angle between the
 * finger line at the second finger's down and the current line, wrapped into ±180 degrees.
 */
package com.km.photomakeup.hairColorChanger.c;

import static org.junit.Assert.assertArrayEquals;
import static com.km.photomakeup.Touches.fingers;

import android.view.MotionEvent;

import com.km.photomakeup.Touches;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The hair screen's two-finger zoom and rotation. The first finger stays at (100, 100); the
 * second one moves.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureDetectorTest {

    @Test
    public void pinchGrowsAndShrinksTheFactorDownToItsMinimum() {
        List<Float> factors = new ArrayList<>();
        PinchGestureDetector pinch = new PinchGestureDetector(detector -> factors.add(detector.getScaleFactor()));
        pinch.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 100));
        pinch.onTouchEvent(fingers(Touches.SECOND_DOWN, 100, 100, 200, 100));
        // A span of 150 against a start of 100 gives 1.5.
        pinch.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 250, 100)); // span 100 to 150
        pinch.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 200, 100)); // back to 100
        // 10 / 100 = 0.1 drops to the minimum, 0.3.
        pinch.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 110, 100)); // down to 10
        pinch.onTouchEvent(fingers(Touches.SECOND_UP, 100, 100, 110, 100));
        // The next pinch is measured from its own start and goes on from the factor reached.
        pinch.onTouchEvent(fingers(Touches.SECOND_DOWN, 100, 100, 300, 100));
        // The values fit factor = factor at the pinch's start + (span / start span − 1). The
        // second pinch starts at 0.3 with a span of 200, so 0.3 + (300 / 200 − 1) = 0.8.
        pinch.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 400, 100)); // span 200 to 300
        assertArrayEquals(new float[]{1.5f, 1f, 0.3f, 0.8f}, toArray(factors), 1e-4f);
    }

    @Test
    public void rotationIsTheAngleFromTheStartLineWrappedToHalfATurn() {
        List<Float> angles = new ArrayList<>();
        RotationGestureDetector rotation = new RotationGestureDetector(detector -> angles.add(detector.getRotation()));
        rotation.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 100));
        rotation.onTouchEvent(fingers(Touches.SECOND_DOWN, 100, 100, 200, 100));
        // With y pointing down, the line turns from (200, 100) to (100, 200), so its direction
        // goes from 0 to 90 degrees.
        rotation.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 100, 200));
        rotation.onTouchEvent(fingers(Touches.SECOND_UP, 100, 100, 100, 200));
        // Start lines just above and below the negative x axis: the raw differences are -348.6
        // and 348.6 degrees.
        rotation.onTouchEvent(fingers(Touches.SECOND_DOWN, 100, 100, 0, 110));
        // The line turns from about 174.29 to about −174.29 degrees. The raw −348.58 wraps by
        // adding 360 to give about 11.42, and the reverse pinch below gives about −11.42.
        rotation.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 0, 90));
        rotation.onTouchEvent(fingers(Touches.SECOND_UP, 100, 100, 0, 90));
        rotation.onTouchEvent(fingers(Touches.SECOND_DOWN, 100, 100, 0, 90));
        rotation.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 0, 110));
        // 2 × atan2(10, 100) ≈ 11.42 degrees is twice the angle each line makes with the negative
        // x axis.
        float small = (float) Math.toDegrees(2 * Math.atan2(10, 100));
        assertArrayEquals(new float[]{90f, small, -small}, toArray(angles), 1e-3f);
    }

    /**
     * assertArrayEquals with a delta takes a primitive float array.
     */
    private static float[] toArray(List<Float> values) {
        float[] array = new float[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
