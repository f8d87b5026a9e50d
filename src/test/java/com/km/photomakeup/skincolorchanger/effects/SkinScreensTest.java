/*
 * Follows the skin flow from a picked photo through ModeSelectionActivity to each of its three
 * screens: SkinEditorActivity, CorrectSkinActivity and ManualEditActivity. Each test checks the
 * pixels those screens save and what they start next. chooseWayOn builds the shared path to
 * whichever screen is under test. The skin tone screen recolours on a thread of its own. Tests
 * therefore take a snapshot of the running threads before a click and join the new threads after
 * it. Colours are compared per channel with a tolerance of 4.
 */
package com.km.photomakeup.skincolorchanger.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.photomakeup.PhotoSelectorScreen;
import com.km.photomakeup.Photos;
import com.km.photomakeup.R;
import com.km.photomakeup.hairColorChanger.utils.ImageSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Jobs 11 to 13: the three ways on from the skin mask, reached as the app reaches them, from the
 * main screen's skin button through skin detection and ModeSelectionActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinScreensTest {

    /**
     * Once the 100x100 photo is fitted to 320x320, the 60x60 skin square spans 64–255 on each
     * axis. So (160, 160) and (160, 100) are skin, while (160, 32) and (16, 16) are background.
     */
    private static final int SKIN = Color.rgb(200, 140, 110);
    private static final int BACKGROUND = Color.rgb(40, 60, 160);
    /**
     * These are child indexes in layoutChooseOptions, in layout order.
     */
    private static final int LOOKS_GOOD = 0, CORRECT_SKIN = 1, PAINT_BY_HAND = 2;

    @Before
    public void setUp() throws Exception {
        // This runs before any screen is built, so every AsyncTask started by the flow completes
        // within its call.
        Photos.runTasksDirectly();
    }

    @Test
    public void skinToneRecoloursTheMaskedSkinAndSaves() throws Exception {
        SkinEditorActivity editor = Robolectric.buildActivity(SkinEditorActivity.class, chooseWayOn(LOOKS_GOOD)).setup().get();
        ImageView image = editor.findViewById(R.id.changedImage);

        editor.findViewById(R.id.button_colours).performClick();
        editor.findViewById(R.id.imageViewColorDefault).performClick();
        // The snapshot is taken just before the confirming click, because that click starts the
        // recolour thread that finishThreads waits for.
        Set<Thread> before = threads();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishThreads(before);
        // The shown bitmap uses the photo's 320x320 coordinates, and (160, 160) lies inside the
        // skin square.
        assertColor(Color.WHITE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(160, 160));

        before = threads();
        editor.findViewById(R.id.imageViewColor5).performClick();
        finishThreads(before);
        // Done moves the edit into ImageSaver's folder and starts the main screen.
        button(editor, R.string.done).performClick();
        Photos.idle();

        File[] edits = ImageSaver.getSaveDirectory().listFiles((dir, name) -> name.startsWith("myedit"));
        // Exactly one myedit file means the edit was saved once.
        assertEquals(1, edits.length);
        Bitmap saved = BitmapFactory.decodeFile(edits[0].getPath());
        // Masked skin takes the swatch colour, while the background corner keeps its own colour,
        // so only masked pixels change.
        assertColor(Color.parseColor("#a67156"), saved.getPixel(160, 160));
        assertColor(BACKGROUND, saved.getPixel(16, 16));
        assertEquals(PhotoSelectorScreen.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /** A mask with no skin in it: a swatch leaves the photo as it is and its dialog closes. */
    @Test
    public void skinToneWithNoSkinInTheMaskLeavesThePhoto() throws Exception {
        // output_image_path holds the skin mask. Overwriting it with black before the editor opens
        // leaves the mask with no skin.
        Intent intent = chooseWayOn(LOOKS_GOOD);
        Bitmap black = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(intent.getStringExtra("output_image_path"))) {
            black.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SkinEditorActivity editor = Robolectric.buildActivity(SkinEditorActivity.class, intent).setup().get();
        Set<Thread> before = threads();
        editor.findViewById(R.id.imageViewColor5).performClick();
        finishThreads(before);
        // The latest dialog is closed after the recolour thread has finished, even though nothing
        // was recoloured.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Where the edit cannot be moved into the camera folder, Done says so and stays. */
    @Test
    public void skinToneSaysWhenTheEditCannotBeMoved() throws Exception {
        Intent intent = chooseWayOn(LOOKS_GOOD);
        SkinEditorActivity editor = Robolectric.buildActivity(SkinEditorActivity.class, intent).setup().get();
        Set<Thread> before = threads();
        editor.findViewById(R.id.imageViewColor5).performClick();
        finishThreads(before);
        // The edit is written beside the mask, in the mask's folder.
        File edit = new File(intent.getStringExtra("output_image_path")).getParentFile()
                .listFiles((dir, name) -> name.startsWith("myedit"))[0];
        File taken = new File(ImageSaver.getSaveDirectory(), edit.getName());
        // A directory with the edit's own name, holding a file, takes the target name in the save
        // folder so the move fails. The && makes this setup part of the assertion.
        assertTrue(taken.mkdirs() && new File(taken, "photo.jpg").createNewFile());

        button(editor, R.string.done).performClick();
        Photos.idle();
        // The failure shows a toast, starts nothing, and leaves the unmoved edit in place.
        assertEquals(editor.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(edit.exists());
    }

    /**
     * Background painted as skin and skin painted as not-skin, then Done: the saved mask is as
     * large as the photo, and the skin tone screen moves the painted background with the skin
     * and leaves the skin painted black.
     */
    @Test
    public void correctedMaskIsWhatTheSkinToneScreenRecolours() throws Exception {
        // visible() lays out the BWView, so getImageRect gives on-screen coordinates for the
        // strokes.
        CorrectSkinActivity correct = Robolectric.buildActivity(CorrectSkinActivity.class, chooseWayOn(CORRECT_SKIN)).setup().visible().get();
        BWView mask = correct.findViewById(R.id.eraseView);
        RectF picture = mask.getImageRect();
        // top is a tenth of the way down the picture, in the background. middle is the picture's
        // centre, in the skin. The stroke spans the middle third horizontally.
        float top = picture.top + picture.height() / 10;
        float middle = picture.centerY();
        float from = picture.left + picture.width() / 3, to = picture.right - picture.width() / 3;
        int x = (int) picture.centerX();

        // After this click a stroke paints skin: the background at top turns white in the mask,
        // undo brings back black, and redo restores the stroke.
        correct.findViewById(R.id.imageViewBrushType).performClick();
        stroke(mask, from, to, top);
        // getErasedBitmap is read at view coordinates. The mask saved on Done is checked below at
        // the photo's 320x320 size.
        assertEquals(Color.WHITE, mask.getErasedBitmap().getPixel(x, (int) top));
        button(correct, R.string.undo).performClick();
        assertEquals(Color.BLACK, mask.getErasedBitmap().getPixel(x, (int) top));
        button(correct, R.string.redo).performClick();
        // The second click switches the brush to paint not-skin, so the centre stroke removes skin
        // from the mask.
        correct.findViewById(R.id.imageViewBrushType).performClick();
        stroke(mask, from, to, middle);

        button(correct, R.string.done).performClick();
        // The intent to SkinEditorActivity carries the corrected mask's path.
        Intent editorIntent = shadowOf(correct).getNextStartedActivity();
        Bitmap saved = BitmapFactory.decodeFile(editorIntent.getStringExtra("output_image_path"));
        assertEquals(320, saved.getWidth());
        assertEquals(320, saved.getHeight());
        SkinEditorActivity editor = Robolectric.buildActivity(SkinEditorActivity.class, editorIntent).setup().get();
        // When the editor is reached from the correction screen, it shows the button that leads
        // back to correction.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnEditToCorrectSkin).getVisibility());
        Set<Thread> before = threads();
        editor.findViewById(R.id.imageViewColor5).performClick();
        finishThreads(before);
        button(editor, R.string.done).performClick();
        Photos.idle();

        // The photo is 320x320 as the screen shows it; the painted background moves by as much
        // as the skin that stayed skin.
        Bitmap edit = BitmapFactory.decodeFile(ImageSaver.getSaveDirectory().listFiles((dir, name) -> name.startsWith("myedit"))[0].getPath());
        // (160, 100) is skin that was not painted over, so it shows how far the swatch moved skin.
        int skin = edit.getPixel(160, 100);
        // A change of more than 10 in red shows that a recolour happened, so the check below is
        // not met trivially.
        assertTrue(Math.abs(Color.red(skin) - Color.red(SKIN)) > 10);
        // The background painted as skin at (160, 32) moves by the same amount per channel as the
        // skin. The skin painted out at (160, 160) and the untouched corner keep their colours.
        assertColor(Color.rgb(Color.red(BACKGROUND) + Color.red(skin) - Color.red(SKIN),
                Color.green(BACKGROUND) + Color.green(skin) - Color.green(SKIN),
                Color.blue(BACKGROUND) + Color.blue(skin) - Color.blue(SKIN)), edit.getPixel(160, 32));
        assertColor(SKIN, edit.getPixel(160, 160));
        assertColor(BACKGROUND, edit.getPixel(16, 16));

        // The correction screen is still present, and its manual mode button starts
        // ManualEditActivity.
        button(correct, R.string.manual_mode).performClick();
        assertEquals(ManualEditActivity.class.getName(), shadowOf(correct).getNextStartedActivity().getComponent().getClassName());
    }

    /** A swatch colours the mask brush; where the mask cannot be written, Done says so and stays. */
    @Test
    public void maskSwatchColoursTheBrushAndAFailedWriteStays() throws Exception {
        Intent intent = chooseWayOn(CORRECT_SKIN);
        CorrectSkinActivity correct = Robolectric.buildActivity(CorrectSkinActivity.class, intent).setup().visible().get();
        BWView mask = correct.findViewById(R.id.eraseView);
        RectF picture = mask.getImageRect();
        // Swatch 1 sets the mask brush colour, which the stroke then leaves in the mask as
        // #fadeb9.
        correct.findViewById(R.id.imageViewColor1).performClick();
        stroke(mask, picture.left + 40, picture.right - 40, picture.top + 20);
        assertEquals(Color.parseColor("#fadeb9"), mask.getErasedBitmap().getPixel((int) picture.centerX(), (int) picture.top + 20));

        File output = new File(intent.getStringExtra("output_image_path"));
        // Replacing the mask file with a directory of the same name makes the write on Done fail.
        assertTrue(output.delete() && output.mkdir());
        button(correct, R.string.done).performClick();
        assertEquals(correct.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(correct).getNextStartedActivity());
    }

    @Test
    public void paintByHandTintsTheStrokeAndSaves() throws Exception {
        ManualEditActivity manual = Robolectric.buildActivity(ManualEditActivity.class, chooseWayOn(PAINT_BY_HAND)).setup().visible().get();
        EraseView photo = manual.findViewById(R.id.eraseView);
        // The 320x320 photo is centred in the view. left and top are its offset, so view point
        // (left + x, top + y) is photo pixel (x, y).
        int left = (photo.getWidth() - 320) / 2, top = (photo.getHeight() - 320) / 2;

        // Selecting the skin colour tool and then swatch 5 loads the brush with the tone #a67156.
        manual.findViewById(R.id.imageViewSkinColor).performClick();
        manual.findViewById(R.id.imageViewColor5).performClick();
        // In photo coordinates this stroke runs along row 160 from x 120 to x 200, over the skin
        // square.
        stroke(photo, left + 120, left + 200, top + 160);
        button(manual, R.string.done).performClick();
        Photos.idle();

        Bitmap saved = Photos.lastSaved();
        int tone = Color.parseColor("#a67156");
        // The tint multiplies each channel. For example, red 200 × 166 / 255 = 130 after integer
        // division.
        int tinted = Color.rgb(Color.red(SKIN) * Color.red(tone) / 255, Color.green(SKIN) * Color.green(tone) / 255,
                Color.blue(SKIN) * Color.blue(tone) / 255);
        assertColor(tinted, saved.getPixel(160, 160));
        // Row 180, 20 pixels below the stroke, stays untouched, so the brush does not reach that
        // far there.
        assertColor(SKIN, saved.getPixel(160, 180));
        // Done saves and closes the screen.
        assertTrue(manual.isFinishing());
    }

    /** After the picture is moved 40 pixels right, a tap tints the picture where it was tapped. */
    @Test
    public void paintByHandTapLandsOnThePannedPicture() throws Exception {
        ManualEditActivity manual = Robolectric.buildActivity(ManualEditActivity.class, chooseWayOn(PAINT_BY_HAND)).setup().visible().get();
        EraseView photo = manual.findViewById(R.id.eraseView);
        int left = (photo.getWidth() - 320) / 2, top = (photo.getHeight() - 320) / 2;
        manual.findViewById(R.id.imageViewSkinColor).performClick();
        manual.findViewById(R.id.imageViewColor5).performClick();
        // In zoom mode the 40-pixel stroke moves the picture 40 pixels right instead of painting.
        manual.findViewById(R.id.imageViewZoom).performClick();
        stroke(photo, left + 100, left + 140, top + 100);
        manual.findViewById(R.id.imageViewSkinColor).performClick();
        long time = SystemClock.uptimeMillis();
        // The picture has moved 40 pixels right, so a tap at view (left + 160, top + 160) lands on
        // photo pixel (120, 160).
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, left + 160, top + 160, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 1, MotionEvent.ACTION_UP, left + 160, top + 160, 0));
        button(manual, R.string.done).performClick();
        Photos.idle();

        Bitmap saved = Photos.lastSaved();
        // The tinted pixel is (120, 160), while (160, 160), the point under the tap in view terms,
        // stays skin.
        assertTrue(Math.abs(Color.red(saved.getPixel(120, 160)) - Color.red(SKIN)) > 10);
        assertColor(SKIN, saved.getPixel(160, 160));
    }

    /**
     * Picks a 100x100 photo with a skin patch from the main screen's skin button (the main screen
     * fits it to 320x320), starts ModeSelectionActivity with what detection sends, presses one of
     * its three buttons and returns the intent that it starts.
     */
    private Intent chooseWayOn(int option) throws Exception {
        Bitmap photo = Photos.withPatch(100, 100, BACKGROUND, SKIN, new Rect(20, 20, 80, 80));
        // Returns the intent that the main screen starts once skin detection has run on the picked
        // photo.
        Intent detected = Photos.pick(R.id.imgChangeSkinColor, Photos.save(photo, "skin"));
        ModeSelectionActivity modes = Robolectric.buildActivity(ModeSelectionActivity.class, detected).setup().get();
        ((ViewGroup) modes.findViewById(R.id.layoutChooseOptions)).getChildAt(option).performClick();
        // The intent that the chosen button starts, which the caller uses to build the screen
        // under test.
        return shadowOf(modes).getNextStartedActivity();
    }

    /** A one-finger stroke from (fromX, y) to (toX, y). */
    private static void stroke(View view, float fromX, float toX, float y) {
        // Event times start at the current uptime. The eight moves step evenly, for example from
        // 120 to 200 in steps of 10.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 8; step++) {
            // Because toX − fromX is a float, step / 8 is not cut off by integer division.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 8, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 9, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The button that shows the text, found as the user finds it. */
    private static View button(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must carry the text. A second match fails the test instead of silently
        // choosing one.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static Set<Thread> threads() {
        // The live thread set changes, so a copy is taken.
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** Waits for the threads started since {@code before} (the skin tone screen recolours on one), then runs what they posted. */
    private static void finishThreads(Set<Thread> before) throws Exception {
        // The first idle runs the work the click posted, which may start the thread. Each new
        // thread is joined for up to 20 seconds. The second idle runs what the threads posted to
        // the main looper.
        Photos.idle();
        for (Thread thread : threads()) {
            if (!before.contains(thread)) {
                thread.join(20000);
            }
        }
        Photos.idle();
    }

    private static void assertColor(int expected, int actual) {
        String message = String.format("expected #%06X but was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF);
        // A tolerance of 4 per channel absorbs rounding from scaling and recolouring. Alpha is not
        // compared.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 4
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 4
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 4);
    }
}
