package com.km.photomakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.photomakeup.eyecolorchanger.FaceTrackerActivity;
import com.km.photomakeup.eyecolorchanger.resources.EyeBallResources;
import com.km.photomakeup.hairColorChanger.utils.SaveImageTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 5, eye colour, and SaveImageTask's trim of what it saves. */
@RunWith(RobolectricTestRunner.class)
public class EyeColorTest {

    private static final int SKIN = 0xffc08060;

    @Before
    public void setUp() {
        Photos.runTasksDirectly();
    }

    @Test
    public void savesTheChosenEyeBallOverBothEyes() throws Exception {
        FaceTrackerActivity activity = placeBothEyes();
        ViewGroup eyeBalls = activity.findViewById(R.id.linearLayout_stickers2);
        assertEquals(14, eyeBalls.getChildCount());
        int eyeBall = EyeBallResources.eyeBallIds[5];
        activity.findViewById(eyeBall).performClick();
        ViewGroup tools = activity.findViewById(R.id.layout_tools);
        tools.getChildAt(2).performClick(); // Save, android:onClick="onSaveClick"
        Photos.idle();

        // The face that the view builds for itself has its eyes at a quarter of the width and
        // height from either side; the saved picture is the photo fitted to the view.
        Bitmap saved = Photos.lastSaved();
        int eyeColour = BitmapFactory.decodeResource(activity.getResources(), eyeBall).getPixel(64, 64);
        int w = saved.getWidth();
        int h = saved.getHeight();
        assertNear(eyeColour, saved.getPixel(w / 4, h / 4));
        assertNear(eyeColour, saved.getPixel(w * 3 / 4, h / 4));
        assertNear(SKIN, saved.getPixel(w / 2, h / 4));
        assertNear(SKIN, saved.getPixel(w / 4, h * 7 / 8));
        assertEquals(activity.getString(R.string.image_saved_toast_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void holdingCompareShowsTheOriginal() throws Exception {
        FaceTrackerActivity activity = placeBothEyes();
        int eyeBall = EyeBallResources.eyeBallIds[9];
        activity.findViewById(eyeBall).performClick();
        int eyeColour = BitmapFactory.decodeResource(activity.getResources(), eyeBall).getPixel(64, 64);
        View view = activity.findViewById(R.id.customView);
        View compare = activity.findViewById(R.id.textview_compare);

        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(0, count(eyeColour, draw(view)));
        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertTrue(count(eyeColour, draw(view)) > 1000);
    }

    @Test
    public void saveTrimsTransparentEdges() throws Exception {
        FaceTrackerActivity activity = open();
        Bitmap block = Photos.withPatch(60, 40, Color.TRANSPARENT, Color.BLUE, new Rect(10, 5, 40, 25));
        new SaveImageTask(activity, block).execute();
        Photos.idle();

        // The trim's width is right - left without + 1, so the last column and row of the block
        // may be left out too; no transparent border is kept.
        Bitmap saved = Photos.lastSaved();
        int w = saved.getWidth();
        int h = saved.getHeight();
        assertTrue(w <= 30 && h <= 20);
        for (int[] corner : new int[][]{{0, 0}, {w - 1, 0}, {0, h - 1}, {w - 1, h - 1}}) {
            assertEquals(Color.BLUE, saved.getPixel(corner[0], corner[1]));
        }
    }

    /** The eye screen for a face photo, with both eye circles placed (Next, Next). */
    private static FaceTrackerActivity placeBothEyes() throws Exception {
        FaceTrackerActivity activity = open();
        draw(activity.getWindow().getDecorView());
        View next = activity.findViewById(R.id.btn_next);
        next.performClick();
        // The second Next starts ApplyEditsTask and shows the eye ball list and tools. As on a
        // device, the window lays out and draws the shrunk view before the task's background
        // part has run.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        next.performClick();
        Photos.idle();
        draw(activity.getWindow().getDecorView());
        background.forEach(Runnable::run);
        Photos.runTasksDirectly();
        Photos.idle();
        return activity;
    }

    /** A skin-coloured face with a dark mouth, picked for the eye button. */
    private static FaceTrackerActivity open() throws Exception {
        String path = Photos.save(Photos.withPatch(200, 160, SKIN, 0xff402818, new Rect(80, 100, 120, 130)), "face");
        return Robolectric.buildActivity(FaceTrackerActivity.class, Photos.pick(R.id.buttonEyeChanger, path))
                .setup().visible().get();
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    private static int count(int colour, Bitmap bitmap) {
        int found = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == colour) {
                    found++;
                }
            }
        }
        return found;
    }

    private static void assertNear(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 2
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 2
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
    }
}
