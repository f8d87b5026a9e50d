package com.km.photomakeup.skincolorchanger.bitmaps;

import android.graphics.Bitmap;

/**
 * Process-wide holder for one bitmap; null until some caller assigns it.
 */
public class EditResult {
	public static Bitmap bitmap = null;
}
