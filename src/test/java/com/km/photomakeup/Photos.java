/*
 * Builds test photos and drives the main screen the way a user would. withPatch and save create a
 * photo on the device's Pictures folder. pick presses a feature button with the storage permission
 * granted, answers the gallery request with that photo's path, and returns whatever the main
 * screen starts next. runTasksDirectly is called before any screen is built, so AsyncTask
 * background work finishes inside the call that starts it. idle flushes the main looper after each
 * step. lastSaved looks for the app's output in DCIM and Pictures.
 */
package com.km.photomakeup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The tests' photos, and the way from the main screen's buttons to a feature screen as the app
 * joins them: permission, gallery, the gallery's answer.
 */
public final class Photos {

    /**
     * Only static helpers, so no instances.
     */
    private Photos() {
    }

    /** A photo of one colour with a rectangle of another. */
    public static Bitmap withPatch(int width, int height, int background, int patch, Rect patchRect) {
        // ARGB_8888 keeps each channel exact, so getPixel returns the colours the tests compare
        // against. drawRect fills left and top inclusive but right and bottom exclusive, so
        // Rect(90, 90, 110, 110) covers pixels 90 to 109.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint();
        paint.setColor(patch);
        canvas.drawRect(patchRect, paint);
        return bitmap;
    }

    /** Writes the photo as a PNG into the device's Pictures folder and returns its path. */
    public static String save(Bitmap bitmap, String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result is ignored because false also means the folder already exists. If the folder
        // really is missing, the FileOutputStream below fails with an IOException.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel reads back with the colour it was drawn in.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // pick passes this absolute path back as the gallery's "path" extra.
        return file.getAbsolutePath();
    }

    /** AsyncTasks run their background part at once, on the calling thread. */
    public static void runTasksDirectly() {
        // Runnable::run executes the background part synchronously during execute, so no test has
        // to wait on a worker thread for it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        // The main looper is paused under Robolectric, so posted messages run only when this is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a feature button of the main screen with the storage permission held, answers the
     * gallery with the photo, and returns the intent that the main screen then starts, or null.
     */
    public static Intent pick(int buttonId, String photoPath) {
        // The permission is granted before the screen is built, so the screen sees it as already
        // held when the button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup drives the activity through create, start and resume, so its buttons are attached
        // and clickable.
        PhotoSelectorScreen main = Robolectric.buildActivity(PhotoSelectorScreen.class).setup().get();
        main.findViewById(buttonId).performClick();
        ShadowActivity shadow = shadowOf(main);
        // receiveResult needs this request intent to find the request code that the result
        // answers.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        // The queue is cleared so that the getNextStartedActivity below returns only what the
        // result handler starts, not the gallery intent again.
        shadow.clearNextStartedActivities();
        // The reply imitates the gallery by carrying the photo path under the "path" extra.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", photoPath));
        // Without this, a start that the result handler posts would not have happened yet.
        idle();
        return shadow.getNextStartedActivity();
    }

    /** The newest picture that the app saved (PhotoMakeup*.png under DCIM or Pictures), decoded. */
    public static Bitmap lastSaved() {
        // The same winner is carried through DCIM and then Pictures, so the result is the newest
        // match across both folders.
        File newest = null;
        for (String type : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            newest = newest(Environment.getExternalStoragePublicDirectory(type), newest);
        }
        // Returns null when no file matches. decodeFile also yields null for a file it cannot
        // decode.
        return newest == null ? null : BitmapFactory.decodeFile(newest.getAbsolutePath());
    }

    /**
     * Walks subfolders recursively. best is the winner found so far and comes back unchanged from
     * a folder with no listing.
     */
    private static File newest(File dir, File best) {
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is missing or is not a directory.
        if (files == null) {
            return best;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                best = newest(file, best);
            } else if (file.getName().startsWith("PhotoMakeup")
                    && (best == null || file.lastModified() >= best.lastModified())) {
                // Because the test compares with >=, a later-listed file with the same timestamp
                // replaces the earlier one. The tests' own "spot" and "skin" photos never match
                // the prefix.
                best = file;
            }
        }
        return best;
    }
}
