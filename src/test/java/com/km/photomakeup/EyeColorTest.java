/*
 * Drives the eye colour screen through Robolectric on a skin-toned face with two dark eyes, placed
 * away from where the screen first puts its circles. placeBothEyes drags each circle onto an eye,
 * with Next between them. It holds back the background part of the task the second Next starts
 * until the window has laid out and drawn, then lets it run. The tests then pick an eye ball and
 * save, reading the saved picture, or draw the view and count pixels of the eye ball's colour
 * under the transparency bar and the compare button. The last test hands a block on a transparent
 * field straight to SaveImageTask to check its trim.
 */
package com.km.photomakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.km.photomakeup.eyecolorchanger.FaceTrackerActivity;
import com.km.photomakeup.eyecolorchanger.resources.EyeBallResources;
import com.km.photomakeup.eyecolorchanger.view.EyeChangerView;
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

    /**
     * Face colour; it is also expected where the screen first placed its circles, since no eye
     * ball lands there.
     */
    private static final int SKIN = 0xffc08060;
    /**
     * Real eye centres, in photo pixels of the 200x160 face.
     */
    private static final PointF[] EYES = {new PointF(60, 110), new PointF(140, 110)};

    @Before
    public void setUp() {
        Photos.runTasksDirectly();
    }

    @Test
    public void savesTheChosenEyeBallOnTheCirclesWhereTheUserPutThem() throws Exception {
        FaceTrackerActivity activity = placeBothEyes();
        ViewGroup eyeBalls = activity.findViewById(R.id.linearLayout_stickers2);
        // One child per eye ball choice.
        assertEquals(14, eyeBalls.getChildCount());
        int eyeBall = EyeBallResources.eyeBallIds[5];
        activity.findViewById(eyeBall).performClick();
        ViewGroup tools = activity.findViewById(R.id.layout_tools);
        // Save is the third child of the tool bar.
        tools.getChildAt(2).performClick(); // Save, android:onClick="onSaveClick"
        Photos.idle();

        // The saved picture is the photo fitted to the view, 1.6 times its size; the eye balls
        // sit where the user dragged the circles, and the built face's eye spots keep the skin.
        Bitmap saved = Photos.lastSaved();
        // The 200x160 photo times 1.6 gives 320x256.
        assertEquals(320, saved.getWidth());
        assertEquals(256, saved.getHeight());
        // The colour at pixel (64, 64) of the eye ball image stands for the ball in the pixel
        // checks.
        int eyeColour = BitmapFactory.decodeResource(activity.getResources(), eyeBall).getPixel(64, 64);
        for (PointF eye : EYES) {
            // Eye (60, 110) is read at (96, 176) of the saved picture.
            assertNear(eyeColour, saved.getPixel((int) (eye.x * 1.6f), (int) (eye.y * 1.6f)));
        }
        // (50, 40) and (150, 40) of the photo times 1.6; the circles started there before being
        // dragged away.
        assertNear(SKIN, saved.getPixel(80, 64));
        assertNear(SKIN, saved.getPixel(240, 64));
        assertEquals(activity.getString(R.string.image_saved_toast_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterEditAndBackTheEyeBallsBarAndCompareWork() throws Exception {
        FaceTrackerActivity activity = placeBothEyes();
        ViewGroup tools = activity.findViewById(R.id.layout_tools);
        tools.getChildAt(0).performClick(); // Edit, android:onClick="onEditClick"
        layOutAndDraw(activity);
        // Back from editing returns to the eye ball bar rather than leaving the screen.
        activity.onBackPressed();
        layOutAndDraw(activity);

        int eyeBall = EyeBallResources.eyeBallIds[9];
        activity.findViewById(eyeBall).performClick();
        int eyeColour = BitmapFactory.decodeResource(activity.getResources(), eyeBall).getPixel(64, 64);
        View view = activity.findViewById(R.id.customView);
        SeekBar transparency = activity.findViewById(R.id.seekbar_transparancy);
        // At 0, the eye ball's colour must not appear anywhere in the drawn view.
        transparency.setProgress(0);
        assertEquals(0, count(eyeColour, draw(view)));
        transparency.setProgress(255);
        View compare = activity.findViewById(R.id.textview_compare);

        // While compare is held, no eye ball shows; on release, more than 1000 pixels of its
        // colour come back at full strength.
        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(0, count(eyeColour, draw(view)));
        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertTrue(count(eyeColour, draw(view)) > 1000);
    }

    /**
     * Transparency down to 0, Edit, Next, Next on the built face's spots, transparency back up:
     * the eye colour was sampled from the ring round the spot, skin, so the skin beside the eye
     * ball's circle takes the eye ball too. Back then leaves, editing being over.
     */
    @Test
    public void editSamplesTheRingAtFullStrengthAndNextEndsEditing() throws Exception {
        FaceTrackerActivity activity = placeBothEyes();
        int eyeBall = EyeBallResources.eyeBallIds[5];
        activity.findViewById(eyeBall).performClick();
        SeekBar transparency = activity.findViewById(R.id.seekbar_transparancy);
        // The transparency is down while the edit runs, and is raised again before Save.
        transparency.setProgress(0);
        ViewGroup tools = activity.findViewById(R.id.layout_tools);
        tools.getChildAt(0).performClick(); // Edit
        layOutAndDraw(activity);
        View next = activity.findViewById(R.id.btn_next);
        // Two Nexts step through editing both circles; the screen's pending work is then drained.
        next.performClick();
        layOutAndDraw(activity);
        next.performClick();
        Photos.idle();
        transparency.setProgress(255);
        tools.getChildAt(2).performClick(); // Save
        Photos.idle();

        // The built face's left eye is at (50, 40) of the photo; 36 pixels below lies outside the
        // eye ball's circle (33) and inside its disc (39). The saved picture is 1.6 times the photo.
        int eyeColour = BitmapFactory.decodeResource(activity.getResources(), eyeBall).getPixel(64, 64);
        // (50, 76) of the photo is (80, 121) in the saved picture.
        assertNear(eyeColour, Photos.lastSaved().getPixel(80, (int) (76 * 1.6f)));
        // With editing over, a single back leaves the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveKeepsTheWholeBlockAndTrimsTheTransparentEdges() throws Exception {
        FaceTrackerActivity activity = open();
        // A 60x40 transparent bitmap with a blue 30x20 block at (10, 5).
        Bitmap block = Photos.withPatch(60, 40, Color.TRANSPARENT, Color.BLUE, new Rect(10, 5, 40, 25));
        new SaveImageTask(activity, block).execute();
        Photos.idle();

        Bitmap saved = Photos.lastSaved();
        int w = saved.getWidth();
        int h = saved.getHeight();
        // The trim leaves exactly the block, so all four corners must be blue.
        assertEquals(30, w);
        assertEquals(20, h);
        for (int[] corner : new int[][]{{0, 0}, {w - 1, 0}, {0, h - 1}, {w - 1, h - 1}}) {
            assertEquals(Color.BLUE, saved.getPixel(corner[0], corner[1]));
        }
    }

    /**
     * The eye screen for a face photo, with the left circle dragged onto the left eye, Next, the
     * right circle onto the right eye, Next.
     */
    private static FaceTrackerActivity placeBothEyes() throws Exception {
        FaceTrackerActivity activity = open();
        layOutAndDraw(activity);
        View next = activity.findViewById(R.id.btn_next);
        // The built face puts the eyes a quarter of the photo's width and height from its sides.
        dragCircle(activity, EYES[0].x - 50, EYES[0].y - 40);
        next.performClick();
        // The right circle starts at (150, 40), so the drag to (140, 110) is (-10, 70).
        dragCircle(activity, EYES[1].x - 150, EYES[1].y - 40);
        // The second Next starts ApplyEditsTask and shows the eye ball list and tools. As on a
        // device, the window lays out and draws before the task's background part has run.
        List<Runnable> background = new ArrayList<>();
        // Background runnables are queued here rather than run, so the layout pass below comes
        // first.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        next.performClick();
        layOutAndDraw(activity);
        background.forEach(Runnable::run);
        // Restores the direct running the later steps rely on, then drains what the task posted
        // back.
        Photos.runTasksDirectly();
        Photos.idle();
        return activity;
    }

    /** A finger drags the selected circle by (dx, dy) photo pixels, as the photo is shown. */
    private static void dragCircle(FaceTrackerActivity activity, float dx, float dy) {
        EyeChangerView view = activity.findViewById(R.id.customView);
        // Converts photo pixels to view pixels: at a scale of 2, a drag of 10 photo pixels moves
        // the finger 20.
        float scale = view.getAdjustmentScaleFactor();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx * scale, y + dy * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx * scale, y + dy * scale, 0));
        layOutAndDraw(activity);
    }

    private static void layOutAndDraw(FaceTrackerActivity activity) {
        // Runs pending main-thread work, then draws the whole window so the views' drawing code
        // runs as it would on a device.
        Photos.idle();
        draw(activity.getWindow().getDecorView());
    }

    /** A skin-coloured face with dark eyes lower than the built face's, picked for the eye button. */
    private static FaceTrackerActivity open() throws Exception {
        // An empty patch rect leaves the whole bitmap in the skin colour.
        Bitmap face = Photos.withPatch(200, 160, SKIN, SKIN, new Rect());
        Paint dark = new Paint();
        dark.setColor(0xff402818);
        for (PointF eye : EYES) {
            // Dark discs of radius 8 at each real eye.
            new Canvas(face).drawCircle(eye.x, eye.y, 8, dark);
        }
        // visible() attaches the window so its views get a size before the circles are dragged.
        return Robolectric.buildActivity(FaceTrackerActivity.class, Photos.pick(R.id.buttonEyeChanger, Photos.save(face, "face")))
                .setup().visible().get();
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // A press at (10, 10) of the view, timed at the current uptime.
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    private static int count(int colour, Bitmap bitmap) {
        int found = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only an exact match counts, so blended pixels of the eye ball are left out.
                if (bitmap.getPixel(x, y) == colour) {
                    found++;
                }
            }
        }
        return found;
    }

    private static void assertNear(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each channel may differ by at most 2.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 2
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 2
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
    }
}
