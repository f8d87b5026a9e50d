/*
 * Resizes a bitmap to a target size in one of two ways. CROP cuts a centred source region with the
 * target's aspect ratio and stretches it over the whole target. FIT draws the whole source into a
 * top-left rectangle that keeps the source aspect ratio inside the target. createFittedBitmap
 * takes its source rectangle from computeCropRect and its destination from computeFitRect, and
 * each of these acts only for its own mode, returning the full rectangle otherwise.
 */
package com.km.photomakeup.eyecolorchanger.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

    public enum ScaleMode {
        CROP, FIT,

    }


    public static Bitmap createFittedBitmap(Bitmap source, int newWidth, int newHeight, ScaleMode mode) {

        Rect srcRect = computeCropRect(source.getWidth(), source.getHeight(), newWidth, newHeight, mode);
        Rect dstRect = computeFitRect(source.getWidth(), source.getHeight(), newWidth, newHeight, mode);

        // The output takes the destination rectangle's size, so FIT can come out smaller than
        // requested: a 400x200 source fitted to 100x100 has ratio 2 > 1, giving 100x50.
        Bitmap result = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // FILTER_BITMAP_FLAG turns on filtering, which smooths the pixels when the bitmap is
        // scaled.
        canvas.drawBitmap(source, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;

    }


    public static Rect computeCropRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScaleMode mode) {
        Rect cropRect = null;
        if (mode == ScaleMode.CROP) {
            float srcAspectRatio = (float)srcWidth / (float)srcHeight;
            float dstAspectRatio = (float)dstWidth / (float)dstHeight;


            // Example: a 400x200 source cropped for 100x100 is wider (2 > 1), so croppedWidth =
            // 200, half = 100, and the kept region is (100,0)-(300,200).
            if (srcAspectRatio > dstAspectRatio) {

                int croppedWith = (int)(srcHeight * dstAspectRatio);
                int halfCroppedWidth = (srcWidth - croppedWith) / 2;

                cropRect = new Rect(halfCroppedWidth, 0, croppedWith + halfCroppedWidth, srcHeight);
            } else {

                int croppedHeight = (int)(srcWidth / dstAspectRatio);
                int halfCroppedHeight = (srcHeight - croppedHeight) / 2;

                cropRect = new Rect(0, halfCroppedHeight, srcWidth, croppedHeight + halfCroppedHeight);
            }
        }

        else {
            cropRect = new Rect(0, 0, srcWidth, srcHeight);
        }

        return cropRect;

    }


    public static Rect computeFitRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScaleMode mode) {
        Rect fitRect = null;

        if (mode == ScaleMode.FIT) {

            float srcAspectRatio = (float)srcWidth / (float)srcHeight;
            float dstAspectRatio = (float)dstWidth / (float)dstHeight;


            if (srcAspectRatio > dstAspectRatio) {
                fitRect = new Rect(0, 0, dstWidth, (int)(dstWidth / srcAspectRatio));
            } else {
                fitRect = new Rect(0, 0, (int)(dstHeight * srcAspectRatio), dstHeight);
            }
        } else {
            fitRect = new Rect(0, 0, dstWidth, dstHeight);
        }

        return fitRect;

    }
}
