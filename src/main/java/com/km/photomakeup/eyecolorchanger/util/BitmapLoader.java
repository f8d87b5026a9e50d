/*
 * Loads the eye screen's photo by passing the display's width and height in pixels to
 * BitmapUtils.loadSampledBitmap, so the decoded bitmap is sized against what the screen can show
 * rather than the file's full size.
 */
package com.km.photomakeup.eyecolorchanger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.km.photomakeup.util.BitmapUtils;

/**
 * Loads the photo for the eye screen.
 */
public class BitmapLoader {

    /**
     * Decodes the file at path sampled down to about the screen size and turned upright by its
     * EXIF orientation.
     */
    public static Bitmap loadBitmap(String path, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return BitmapUtils.loadSampledBitmap(context, displayMetrics.widthPixels, displayMetrics.heightPixels, true, null, path);
    }
}
