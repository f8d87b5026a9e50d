/*
 * Pins down the sample-size and rect arithmetic the photo screens use. The sample-size cases call
 * the shared BitmapUtils and the hair screen's copy with hand-built bounds. The crop and fit cases
 * call BitmapResizer and BitmapScaler with fixed sizes. Both sample-size copies run through the
 * same sources, so their shared halving rule shows, and so does their different handling of very
 * large sources. One case feeds a file of plain text to the loader to fix what a failed decode
 * returns.
 */
package com.km.photomakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.km.photomakeup.eyecolorchanger.util.BitmapScaler;
import com.km.photomakeup.skincolorchanger.effects.BitmapResizer;
import com.km.photomakeup.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The sizing rules that loading and scaling the photos rest on. */
@RunWith(RobolectricTestRunner.class)
public class BitmapRulesTest {

    /**
     * EXIF orientation values for a quarter turn each way; the sample-size code swaps the
     * requested sides for these.
     */
    private static final int ROTATE_90 = 6;
    private static final int ROTATE_270 = 8;

    /**
     * Only the bounds are set, as a bounds-only decode would leave them; that is all the
     * sample-size calculation is told about the source.
     */
    private static BitmapFactory.Options source(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    private static int util(int width, int height, int reqWidth, int reqHeight, int orientation) {
        return BitmapUtils.calculateInSampleSize(source(width, height), reqWidth, reqHeight, orientation);
    }

    private static int hair(int width, int height, int reqWidth, int reqHeight, int orientation) {
        return com.km.photomakeup.hairColorChanger.utils.BitmapUtils.calculateInSampleSize(
                source(width, height), reqWidth, reqHeight, orientation);
    }

    @Test
    public void utilSampleSize() {
        assertEquals(1, util(100, 100, 200, 200, 0));
        // Halving goes on while both half sides divided by the size still reach the request: 300
        // gives a half of 150, 150/1 >= 100 so 2, then 150/2 = 75 stops.
        assertEquals(2, util(300, 300, 100, 100, 0));
        assertEquals(4, util(600, 600, 100, 100, 0));
        assertEquals(8, util(1200, 1200, 100, 100, 0));
        assertEquals(16, util(1900, 1900, 100, 100, 0));
        // A sideways photo is measured against the swapped request.
        assertEquals(1, util(800, 400, 200, 400, 0));
        assertEquals(2, util(800, 400, 200, 400, ROTATE_90));
        assertEquals(2, util(800, 400, 200, 400, ROTATE_270));
        // A source of 2000 pixels on a side is halved even where it fits, one of 4000 quartered.
        assertEquals(2, util(2000, 1000, 5000, 5000, 0));
        assertEquals(4, util(4000, 3000, 5000, 5000, 0));
        assertEquals(4, util(400, 400, 100, 100, 0));
    }

    @Test
    public void aFileThatIsNoPictureLoadsAsNull() throws Exception {
        // A .png name with text inside: the loader has to give null rather than throw.
        File file = File.createTempFile("notes", ".png");
        Files.write(file.toPath(), "no picture".getBytes());
        assertNull(BitmapUtils.loadSampledBitmap(RuntimeEnvironment.getApplication(), 100, 100, true, null, file.getPath()));
    }

    @Test
    public void hairSampleSize() {
        assertEquals(1, hair(100, 100, 200, 200, 0));
        assertEquals(2, hair(300, 300, 100, 100, 0));
        assertEquals(4, hair(600, 600, 100, 100, 0));
        assertEquals(8, hair(1200, 1200, 100, 100, 0));
        assertEquals(16, hair(2000, 2000, 100, 100, 0));
        assertEquals(1, hair(800, 400, 200, 400, 0));
        assertEquals(2, hair(800, 400, 200, 400, ROTATE_90));
        assertEquals(2, hair(800, 400, 200, 400, ROTATE_270));
        assertEquals(1, hair(2000, 1000, 5000, 5000, 0));
    }

    @Test
    public void resizerCropAndFitRects() {
        BitmapResizer.ScaleMode crop = BitmapResizer.ScaleMode.CROP;
        BitmapResizer.ScaleMode fit = BitmapResizer.ScaleMode.FIT;
        // CROP takes the centred part of the source with the target's shape: 400x200 into a square
        // gives the 200x200 window from x 100 to 300.
        assertEquals(new Rect(100, 0, 300, 200), BitmapResizer.cropRect(400, 200, 100, 100, crop));
        assertEquals(new Rect(0, 100, 200, 300), BitmapResizer.cropRect(200, 400, 100, 100, crop));
        assertEquals(new Rect(0, 0, 400, 200), BitmapResizer.cropRect(400, 200, 100, 100, fit));
        // FIT scales the whole source into the target and keeps its shape: 400x200 into 100x100 by
        // a quarter is 100x50. CROP fills the target instead.
        assertEquals(new Rect(0, 0, 100, 50), BitmapResizer.fitRect(400, 200, 100, 100, fit));
        assertEquals(new Rect(0, 0, 50, 100), BitmapResizer.fitRect(200, 400, 100, 100, fit));
        assertEquals(new Rect(0, 0, 100, 100), BitmapResizer.fitRect(400, 200, 100, 100, crop));
    }

    @Test
    public void scalerCropAndFitRects() {
        BitmapScaler.ScaleMode crop = BitmapScaler.ScaleMode.CROP;
        BitmapScaler.ScaleMode fit = BitmapScaler.ScaleMode.FIT;
        // The eye screen's scaler must agree with the resizer case for case.
        assertEquals(new Rect(100, 0, 300, 200), BitmapScaler.computeCropRect(400, 200, 100, 100, crop));
        assertEquals(new Rect(0, 100, 200, 300), BitmapScaler.computeCropRect(200, 400, 100, 100, crop));
        assertEquals(new Rect(0, 0, 400, 200), BitmapScaler.computeCropRect(400, 200, 100, 100, fit));
        assertEquals(new Rect(0, 0, 100, 50), BitmapScaler.computeFitRect(400, 200, 100, 100, fit));
        assertEquals(new Rect(0, 0, 50, 100), BitmapScaler.computeFitRect(200, 400, 100, 100, fit));
        assertEquals(new Rect(0, 0, 100, 100), BitmapScaler.computeFitRect(400, 200, 100, 100, crop));
    }
}
