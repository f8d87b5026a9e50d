package com.km.photomakeup.skincolorchanger.bitmaps;

import android.graphics.Bitmap;

/**
 * Process-wide holder for the picture being edited and for the last result, ManualEditActivity's
 * picture to save; each is null until some caller assigns it.
 */
public class EditResult {
	public static Bitmap bitmap = null;
	public static Bitmap result = null;
}
