/*
 * Tests the pure rules under the skin screens without any activity. FloodFill fills only the
 * similar area connected to the seed, returns a new bitmap, and leaves the input unchanged.
 * BitmapHistory keeps four undo levels and handles redo after a push. ScaleDetector and
 * RotationDetector report the same numbers for the same two-finger gestures as the hair screen's
 * detectors.
 */
package com.km.photomakeup.skincolorchanger.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.km.photomakeup.Touches.fingers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.km.photomakeup.Touches;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the skin screens: flood fill, the undo history and the two-finger gestures. */
@RunWith(RobolectricTestRunner.class)
public class SkinRulesTest {

    @Test
    public void floodFillFillsTheConnectedSimilarRegionOnly() {
        // Left half red (one pixel a near red), a blue column, then red again; one transparent pixel.
        Bitmap photo = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888);
        // The photo is 10x4. Column x = 5 is blue, splitting red x 0–4 from red x 6–9.
        photo.eraseColor(Color.RED);
        for (int y = 0; y < 4; y++) {
            photo.setPixel(5, y, Color.BLUE);
        }
        // This pixel is not pure red but still gets filled, so the fill accepts near colours.
        photo.setPixel(2, 2, Color.rgb(255, 0, 20));
        photo.setPixel(9, 3, Color.TRANSPARENT);

        // The arguments are the seed (1, 1), then width 10 and height 4, then the fill colour.
        Bitmap filled = FloodFill.fill(photo, 1, 1, 10, 4, Color.GREEN);
        assertEquals(Color.GREEN, filled.getPixel(0, 0));
        assertEquals(Color.GREEN, filled.getPixel(2, 2));
        // The fill reaches the far corner of the left half. The blue column blocks it, so x = 6
        // stays red, and the input photo is still red.
        assertEquals(Color.GREEN, filled.getPixel(4, 3));
        assertEquals(Color.BLUE, filled.getPixel(5, 1));
        assertEquals(Color.RED, filled.getPixel(6, 1));
        assertEquals(Color.RED, photo.getPixel(0, 0));

        // Seeds at x −1, at y 11 (beyond height 4) and at x 10 (equal to the width) each give a
        // bitmap identical to the input.
        assertUnchanged(photo, FloodFill.fill(photo, -1, 1, 10, 4, Color.GREEN));
        assertUnchanged(photo, FloodFill.fill(photo, 1, 11, 10, 4, Color.GREEN));
        assertUnchanged(photo, FloodFill.fill(photo, 10, 1, 10, 4, Color.GREEN));
        // A seed on the transparent pixel fills nothing.
        assertUnchanged(photo, FloodFill.fill(photo, 9, 3, 10, 4, Color.GREEN));
    }

    @Test
    public void bitmapHistoryKeepsFourUndoesAndDropsRedoOnPush() {
        // Five shades go into a history that keeps four. Each shade sits in the red channel of a
        // one-pixel bitmap.
        BitmapHistory history = new BitmapHistory();
        for (int shade = 1; shade <= 5; shade++) {
            history.push(shade(shade));
        }
        assertEquals(4, shadeOf(history.undo()));
        assertEquals(3, shadeOf(history.undo()));
        assertEquals(2, shadeOf(history.undo()));
        // At the oldest kept shade, undo returns it again.
        assertEquals(2, shadeOf(history.undo()));

        assertEquals(3, shadeOf(history.redo()));
        // A push after an undo discards the redo branch, so hasRedo turns false.
        history.push(shade(9));
        assertFalse(history.hasRedo());
        // With nothing to redo, redo returns the current shade, 9, rather than nothing. Undo then
        // returns 3, the shade pushed before it.
        assertEquals(9, shadeOf(history.redo()));
        assertEquals(3, shadeOf(history.undo()));
    }

    @Test
    public void scaleDetectorAddsSpreadSubtractsPinchAndStopsAtTheMinimum() {
        float[] reported = new float[1];
        // The array keeps only the latest reported scale.
        ScaleDetector detector = new ScaleDetector(d -> reported[0] = d.getScale());
        detector.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 100));
        detector.onTouchEvent(fingers(Touches.SECOND_DOWN, 100, 100, 200, 100));

        // Against a start span of 100, the factor is 1 + (150 / 100 − 1) = 1.5.
        detector.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 250, 100));
        assertEquals(1.5f, reported[0], 0.001f);
        detector.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
        assertEquals(1f, reported[0], 0.001f);
        // 1 + (10 / 100 − 1) = 0.1 is reported as the minimum, 0.3.
        detector.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 110, 100));
        assertEquals(0.3f, reported[0], 0.001f);
    }

    @Test
    public void rotationDetectorMeasuresFromTheSecondFingerAndWrapsTheAngle() {
        float[] reported = new float[1];
        RotationDetector detector = new RotationDetector(d -> reported[0] = d.getAngle());
        detector.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 100));
        detector.onTouchEvent(fingers(Touches.SECOND_DOWN, 100, 100, 200, 100));
        // The finger line turns from pointing along x to pointing down y, which is 90 degrees.
        detector.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 100, 200));
        assertEquals(90f, reported[0], 0.01f);

        // A new second finger: the line's direction goes from 174 to -174 degrees, -349 wraps to 11.
        detector.onTouchEvent(fingers(Touches.SECOND_UP, 100, 100, 100, 200));
        // The angle is measured from this new second finger's line, not from the previous gesture.
        detector.onTouchEvent(fingers(Touches.SECOND_DOWN, 100, 100, 0, 110));
        detector.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 0, 90));
        // 2 × atan(0.1) ≈ 11.42 degrees, which is the −348.58 raw difference plus 360.
        assertEquals(Math.toDegrees(2 * Math.atan(0.1)), reported[0], 0.01f);
    }

    /**
     * Compares every pixel exactly, with no tolerance.
     */
    private static void assertUnchanged(Bitmap expected, Bitmap actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        for (int x = 0; x < expected.getWidth(); x++) {
            for (int y = 0; y < expected.getHeight(); y++) {
                assertEquals(expected.getPixel(x, y), actual.getPixel(x, y));
            }
        }
    }

    private static Bitmap shade(int shade) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The shade is stored in the red channel and must stay below 256.
        bitmap.eraseColor(Color.rgb(shade, 0, 0));
        return bitmap;
    }

    private static int shadeOf(Bitmap bitmap) {
        return Color.red(bitmap.getPixel(0, 0));
    }
}
