/*
 * Tests the pimple-erase screen from start to finish. setUp draws a 200x200 grey photo with a red
 * spot in the middle and four coloured bands around it. It picks the photo through the main
 * screen's pimple button and starts EditingScreen with the resulting intent. The tests then mark
 * the spot with a touch stroke, erase it, choose one of four replacement previews, and either save
 * or cancel. Each step is checked through the previews, the view's drawn frame, the saved file and
 * whether the screen finishes. cx and cy hold the view centre, where the spot is drawn.
 */
package com.km.photomakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photomakeup.pimpleerase.view.ObjectEraseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 9: a red spot in a grey photo, green to its left, blue right, yellow above, cyan below.
 * The photo is fitted into the view, so the spot sits at the view's centre.
 */
@RunWith(RobolectricTestRunner.class)
public class PimpleRemoverTest {

    /**
     * Kept so that tearDown can take the same activity through pause, stop and destroy.
     */
    private ActivityController<EditingScreen> controller;
    private EditingScreen screen;
    private ObjectEraseView view;
    private int cx;
    private int cy;

    @Before
    public void setUp() throws Exception {
        // This must run before the activity is built, so that loading work started during setup
        // completes inside it.
        Photos.runTasksDirectly();
        Bitmap photo = Photos.withPatch(200, 200, Color.GRAY, Color.RED, new Rect(90, 90, 110, 110));
        Canvas canvas = new Canvas(photo);
        int[] colours = {Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
        // The bands run left x 0–89, right x 110–199, above y 0–89 and below y 110–199. Each is 20
        // pixels across, the same span (90–109) as the spot, so each side holds a patch the same
        // size as the spot.
        Rect[] sides = {new Rect(0, 90, 90, 110), new Rect(110, 90, 200, 110),
                new Rect(90, 0, 110, 90), new Rect(90, 110, 110, 200)};
        for (int i = 0; i < 4; i++) {
            Paint paint = new Paint();
            paint.setColor(colours[i]);
            canvas.drawRect(sides[i], paint);
        }
        // The photo is saved as spot.png. Its name does not start with PhotoMakeup, so lastSaved
        // never returns the input photo.
        String path = Photos.save(photo, "spot");
        // EditingScreen receives exactly the intent and extras that the main screen built after
        // the gallery answer.
        controller = Robolectric.buildActivity(EditingScreen.class, Photos.pick(R.id.buttonPimpleRemover, path)).setup();
        // Posted loading work runs before the view's size is read.
        Photos.idle();
        screen = controller.get();
        view = screen.findViewById(R.id.objectView);
        // The view was laid out during setup, and the photo is fitted into it, so this centre
        // falls on the spot.
        cx = view.getWidth() / 2;
        cy = view.getHeight() / 2;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Marking and erasing offers each side as a preview. Choosing left replaces the spot with
     * green, and saving writes the whole photo with only the spot changed.
     */
    @Test
    public void erasesTheSpotWithTheChosenSideAndSaves() {
        scribble();
        click(R.id.imageView_erase);
        shot();
        // The order pairs each preview with the band it should show: left with green, right with
        // blue, top with yellow and bottom with cyan.
        int[] previews = {R.id.previewLeft, R.id.previewRight, R.id.previewTop, R.id.previewBottom};
        int[] colours = {Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
        for (int i = 0; i < 4; i++) {
            Bitmap preview = ((BitmapDrawable) ((ImageView) screen.findViewById(previews[i])).getDrawable()).getBitmap();
            // Each preview's centre pixel shows the colour of the band on its own side, so the
            // previews are cut from the areas beside the spot.
            assertEquals(colours[i], preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
        }

        click(R.id.previewLeft);
        shot();
        click(R.id.imageView_save);
        // Runs the save work that the button posted, before the file system is searched.
        Photos.idle();

        Bitmap saved = Photos.lastSaved();
        int w = saved.getWidth();
        int h = saved.getHeight();
        // At w/2, h/2 (100, 100) the spot is now green. The corner (2, 2) is still grey and (197,
        // 100) in the right band is still blue, so pixels outside the spot were left alone.
        assertEquals(Color.GREEN, saved.getPixel(w / 2, h / 2));
        assertEquals(Color.GRAY, saved.getPixel(2, 2));
        assertEquals(Color.BLUE, saved.getPixel(w - 3, h / 2));
        // A successful save closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resetDropsTheMarkingZoomDrawsNothingCancelLeaves() {
        TextView setting = screen.findViewById(R.id.TextView_setting);
        View erase = screen.findViewById(R.id.imageView_erase);
        scribble();
        // Reset drops the marking. The frame still shows red at the centre, and erase is hidden
        // again because nothing is marked.
        click(R.id.imageView_reset);
        assertEquals(Color.RED, shot().getPixel(cx, cy));
        assertEquals(View.GONE, erase.getVisibility());

        // The setting button switches between brush and zoom, and its label shows the current
        // mode.
        click(R.id.imageView_setting);
        assertEquals(screen.getString(R.string.txt_zoom), setting.getText().toString());
        // A stroke in zoom mode does not mark anything. The spot stays red and erase stays hidden.
        scribble();
        assertEquals(Color.RED, shot().getPixel(cx, cy));
        assertEquals(View.GONE, erase.getVisibility());
        click(R.id.imageView_setting);
        assertEquals(screen.getString(R.string.txt_brush), setting.getText().toString());

        // Back in brush mode, the stroke marks the spot again, which makes erase usable.
        scribble();
        click(R.id.imageView_erase);
        // A frame is drawn between steps, as the window would draw one, so any work done while
        // drawing has happened before the next click.
        shot();
        click(R.id.previewTop);
        shot();
        // Choosing a preview brings up the cancel button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView_savecancel).getVisibility());
        click(R.id.imageView_savecancel);
        assertTrue(screen.isFinishing());
        // Cancelling writes no PhotoMakeup file to DCIM or Pictures.
        assertNull(Photos.lastSaved());
    }

    /**
     * Every click is followed by idle, so the next assertion sees the results the click posted.
     */
    private void click(int id) {
        screen.findViewById(id).performClick();
        Photos.idle();
    }

    /** A stroke over the spot: corner to corner, along the bottom, corner to corner. */
    private void scribble() {
        // The stroke is a Z-shaped path through the centre, reaching 20 view pixels each way.
        // Because it crosses the spot from several directions, it covers the whole spot.
        touch(MotionEvent.ACTION_DOWN, cx - 20, cy - 20);
        touch(MotionEvent.ACTION_MOVE, cx + 20, cy + 20);
        touch(MotionEvent.ACTION_MOVE, cx - 20, cy + 20);
        touch(MotionEvent.ACTION_MOVE, cx + 20, cy - 20);
        touch(MotionEvent.ACTION_UP, cx + 20, cy - 20);
        Photos.idle();
    }

    private void touch(int action, float x, float y) {
        // The times are all zero; the arguments are downTime, eventTime, action, x, y and
        // metaState.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws the view as its window does on the next frame, and returns what it shows. */
    private Bitmap shot() {
        // The bitmap has the view's size, so frame pixels use the same coordinates as cx and cy.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        Photos.idle();
        return frame;
    }
}
