/*
 * Checks that ScaleGestureHandler turns the span between two fingers into a scale factor and keeps
 * that factor at 0.3 or above. It also checks that the handler reports only while two fingers are
 * down.
 */
package com.km.photomakeup.eyecolorchanger.util;

import static org.junit.Assert.assertEquals;
import static com.km.photomakeup.Touches.fingers;

import android.view.MotionEvent;

import com.km.photomakeup.Touches;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The eye screen's pinch detector. */
@RunWith(RobolectricTestRunner.class)
public class ScaleGestureHandlerTest {

    @Test
    public void twoFingerSpanChangesTheFactor() {
        List<Float> reported = new ArrayList<>();
        ScaleGestureHandler handler = new ScaleGestureHandler(detector -> reported.add(detector.getScaleFactor()));
        handler.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 100));
        // The span measured at the second finger's down, 100 pixels, is the reference for the
        // moves below.
        handler.onTouchEvent(fingers(Touches.SECOND_DOWN, 100, 100, 200, 100));

        handler.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 250, 100)); // spread 100 -> 150
        // With a span of 150, the factor is 150 / 100 = 1.5.
        assertEquals(1.5f, handler.getScaleFactor(), 1e-4f);
        handler.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 200, 100)); // pinch 150 -> 100
        assertEquals(1.0f, handler.getScaleFactor(), 1e-4f);
        handler.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 110, 100)); // pinch 100 -> 10
        // A span of 10 gives 10 / 100 = 0.1, but 0.3 is reported, so the factor does not go below
        // 0.3.
        assertEquals(0.3f, handler.getScaleFactor(), 1e-4f);
        assertEquals(3, reported.size());

        // None of these events is a move with two fingers down, including the move sent after the
        // second finger lifts. The factor holds and nothing more is reported.
        handler.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 300, 100));
        handler.onTouchEvent(fingers(Touches.SECOND_UP, 100, 100, 110, 100));
        handler.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
        assertEquals(0.3f, handler.getScaleFactor(), 1e-4f);
        assertEquals(3, reported.size());
    }
}
