/*
 * Drives the hair, lipstick and eyebrow screen through Robolectric. A plain grey photo goes
 * through Photos.save and Photos.pick, and the activity is built from the resulting intent. Touch
 * events then draw strokes across the drawing view, and onSave writes the result that
 * Photos.lastSaved reads back. Pixels under a stroke are compared with the chosen colour blended
 * at the starting transparency; pixels off the strokes must stay the untouched grey.
 * Photos.runTasksDirectly is set before each test, ahead of any screen being built.
 */
package com.km.photomakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.km.photomakeup.hairColorChanger.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 6, 7 and 8: hair colour, lipstick and eyebrow colour (UserActivity). The photo is plain
 * grey; strokes run across the view, and the saved picture (the photo's area of the view) is read
 * at the matching spots.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorChangerTest {

    /**
     * Every untouched pixel of the saved picture must equal this exactly, and blend mixes the
     * chosen colours over it.
     */
    private static final int PHOTO = Color.rgb(200, 200, 200);

    @Before
    public void setUp() {
        Photos.runTasksDirectly();
    }

    @Test
    public void hairColourPaintsTheTappedColour() throws Exception {
        // Index 7 of the hair list; the expected code is what that item paints.
        assertPainted("#2e5e9e", paintTapped(R.id.buttonHairChanger, R.id.btn_ChangeColor, R.id.listView_hair_colors, 7));
    }

    /** Index 1 is raspberry on the lipstick list and chestnut on the hair list. */
    @Test
    public void lipstickPaintsTheTappedLipColour() throws Exception {
        assertPainted("#e0115f", paintTapped(R.id.buttonLipstick, R.id.btn_lipcolor, R.id.listView_lip_colors, 1));
    }

    /** Index 5 is grey on the eyebrow list and burgundy on the hair list. */
    @Test
    public void eyebrowPaintsTheTappedEyebrowColour() throws Exception {
        assertPainted("#5e5e5e", paintTapped(R.id.buttonEyeBrow, R.id.btn_Eyebrowcolor, R.id.listView_eyebrow_colors, 5));
    }

    @Test
    public void undoTakesBackTheLastStrokeAndRedoPutsItBack() throws Exception {
        UserActivity activity = open(R.id.buttonHairChanger);
        int height = activity.findViewById(R.id.hairEyeview).getHeight();
        // Two strokes 100 view pixels apart, above and below the middle, so each can be read on
        // its own.
        stroke(activity, height / 2 - 50);
        stroke(activity, height / 2 + 50);
        // Two undos clear both strokes. One redo brings back only the stroke undone last, which is
        // the first one.
        activity.onUndoClick(null);
        activity.onUndoClick(null);
        activity.onRedoClick(null);
        Bitmap saved = save(activity);

        // The first stroke is back in the hair list's first colour; the second is gone.
        int x = saved.getWidth() / 2;
        int middle = saved.getHeight() / 2;
        // No colour was tapped, so the stroke uses the list's first entry.
        assertNear(blend(Color.parseColor("#2c1b10")), saved.getPixel(x, middle - 50));
        assertEquals(PHOTO, saved.getPixel(x, middle + 50));
    }

    @Test
    public void closeLeavesWithoutSaving() throws Exception {
        UserActivity activity = open(R.id.buttonHairChanger);
        stroke(activity, activity.findViewById(R.id.hairEyeview).getHeight() / 2);
        // Closing finishes the screen and leaves no saved picture.
        activity.onCross(null);
        assertTrue(activity.isFinishing());
        assertNull(Photos.lastSaved());
    }

    /**
     * Opens the feature's screen, zooms (which hides the open colour list), opens the list again
     * with the feature's colour button, taps the colour at index, strokes, saves.
     */
    private Bitmap paintTapped(int button, int colourButton, int listId, int index) throws Exception {
        UserActivity activity = open(button);
        SeekBar transparency = activity.findViewById(R.id.seekBarColorTransperacy);
        // The blend helper assumes this starting value of 127 out of 255.
        assertEquals(127, transparency.getProgress());
        assertEquals(255, transparency.getMax());
        View listLayout = (View) activity.findViewById(listId).getParent();
        assertEquals(View.VISIBLE, listLayout.getVisibility());
        // Zoom hides the colour list; the colour button must show it again before an item can be
        // tapped.
        activity.findViewById(R.id.btn_Zoom).performClick();
        assertEquals(View.INVISIBLE, listLayout.getVisibility());
        activity.findViewById(colourButton).performClick();
        assertEquals(View.VISIBLE, listLayout.getVisibility());
        ((ListView) activity.findViewById(listId)).performItemClick(null, index, index);
        stroke(activity, activity.findViewById(R.id.hairEyeview).getHeight() / 2);
        return save(activity);
    }

    private UserActivity open(int button) throws Exception {
        // 200x150 plain grey, so any change in the saved picture comes from the strokes.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        return Robolectric.buildActivity(UserActivity.class, Photos.pick(button, Photos.save(photo, "face")))
                .setup().get();
    }

    /** A stroke across the view at height y. */
    private static void stroke(UserActivity activity, float y) {
        View view = activity.findViewById(R.id.hairEyeview);
        // Down at x 40, moves to 160 and 280, up at 280, all at the same y and with rising event
        // times.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 280, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 280, y, 0));
    }

    private static Bitmap save(UserActivity activity) {
        activity.onSave(null);
        // Lets the save finish before the result is read; the screen finishes once it has saved.
        Photos.idle();
        assertTrue(activity.isFinishing());
        return Photos.lastSaved();
    }

    /** The stroke's middle holds the colour over the photo; the top of the photo is untouched. */
    private static void assertPainted(String code, Bitmap saved) {
        // The test relies on the middle of the saved picture lying under the stroke drawn at half
        // the view's height.
        assertNear(blend(Color.parseColor(code)), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // Ten pixels from the top is well above that stroke.
        assertEquals(PHOTO, saved.getPixel(saved.getWidth() / 2, 10));
    }

    /** The colour at the screen's starting transparency (127 of 255) over the photo. */
    private static int blend(int colour) {
        // a is about 0.498. For #e0115f red: 224 x 0.498 + 200 x 0.502 = 111.6 + 100.4, which
        // rounds to 212.
        float a = 127 / 255f;
        return Color.rgb(Math.round(Color.red(colour) * a + Color.red(PHOTO) * (1 - a)),
                Math.round(Color.green(colour) * a + Color.green(PHOTO) * (1 - a)),
                Math.round(Color.blue(colour) * a + Color.blue(PHOTO) * (1 - a)));
    }

    private static void assertNear(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each channel may differ from the computed blend by up to 6.
        assertEquals(message, Color.red(expected), Color.red(actual), 6);
        assertEquals(message, Color.green(expected), Color.green(actual), 6);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 6);
    }
}
