/*
 * Loads images into memory-bounded, upright bitmaps. loadSampledBitmap resolves a file path, reads
 * only the image bounds and the EXIF orientation, and picks a sample size with
 * calculateInSampleSize. It then decodes and passes the result to rotateBitmapByExif, which reads
 * EXIF again and rotates. resizeBitmap separately fits a bitmap, centered, into a fixed-size
 * ARGB_8888 bitmap. resizeBitmap, and rotateBitmapByExif when it rotates, recycle their input, so
 * callers must keep only the returned bitmap.
 */
package com.km.photomakeup.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class BitmapUtils {

    /**
     * Returns 16, 8, 4 or 2 from the snapping below, or the unsnapped value when it is 0 or 1. A
     * zero request size divides to infinity, which Math.round turns into Integer.MAX_VALUE and
     * which is then capped at 16.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight, final int orientation) {
        int inSampleSize = 1;
        int origWidth = options.outWidth;
        int origHeight = options.outHeight;

        // For images rotated by 90/270 degrees the requested width and height are swapped
        if (((origHeight > reqWidth || origWidth > reqHeight)) && (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
            // Example: a stored 4000x3000 image marked ROTATE_90 and a 1000x750 request give
            // 3000/1000 = 3 and 4000/750 ≈ 5.
            final int heightRatio = Math.round(origHeight / (float) reqWidth);
            final int widthRatio = Math.round(origWidth / (float) reqHeight);
            // The smaller ratio is kept so that at least one side stays near the requested size.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else if (origHeight > reqHeight || origWidth > reqWidth) {
            final int heightRatio = Math.round(origHeight / (float) reqHeight);
            final int widthRatio = Math.round(origWidth / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Ratios that round to 1 (for example 1.4) still get downsampled when the source is large.
        // A ratio that rounds to 0 skips this step.
        if (inSampleSize == 1) {
            if (options.outWidth >= 4000 || options.outHeight >= 4000) {
                inSampleSize = 4;
            } else if (options.outWidth >= 2000 || options.outHeight >= 2000) {
                inSampleSize = 2;
            }
        }
        // Snaps to a power of two, rounding down: 3 becomes 2, 5 to 7 become 4, 9 to 15 become 8,
        // and anything from 16 up becomes 16.
        if (inSampleSize >= 16) {
            inSampleSize = 16;
        } else if (inSampleSize >= 8) {
            inSampleSize = 8;
        } else if (inSampleSize >= 4) {
            inSampleSize = 4;
        } else if (inSampleSize > 2) {
            inSampleSize = 2;
        }
        return inSampleSize;
    }

    /**
     * A non-null path is used as given, and the Uri is then ignored.
     */
    public static Bitmap loadSampledBitmap(final Context context, final int width, final int height, final boolean getPathFromGallery, final Uri imageUri, String path) {

        if (path == null) {
            if (getPathFromGallery) {

                final String[] projection = {MediaStore.Images.Media.DATA};
                final Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);

                // If the query returns no rows, path stays null.
                if (cursor.moveToFirst()) {
                    final int columnIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(columnIndex);

                }
                cursor.close();
            } else {
                path = imageUri.getPath();
            }
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read into outWidth and outHeight, and no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // If EXIF cannot be read, orientation stays 0, which matches neither rotated case, so the
        // unrotated ratios are used.
        int orientation = 0;
        try {
            final ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (final Exception e) {
        }

        options.inSampleSize = calculateInSampleSize(options, width, height, orientation);
        options.inJustDecodeBounds = false;

        Log.v("KM", "options.inSampleSize =" + options.inSampleSize);
        // decodeFile returns null for an undecodable file, and rotateBitmapByExif passes that null
        // through.
        return rotateBitmapByExif(BitmapFactory.decodeFile(path, options), path);
    }

    public static Bitmap resizeBitmap(final Bitmap oldBitmap, final int width, final int height) {
        final RectF src = new RectF(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight());
        final RectF dst = new RectF(0, 0, width, height);
        final Matrix matrix = new Matrix();

        // CENTER keeps the aspect ratio. Example: 200x100 into 100x100 scales by 0.5 to 100x50 at
        // y 25, leaving the rest transparent.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        final Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(oldBitmap, matrix, null);

        if (oldBitmap != null) {
            // The caller's oldBitmap is unusable after this, and only newBitmap remains valid.
            oldBitmap.recycle();
        }

        return newBitmap;
    }

    /**
     * Only the three plain rotations are applied. Mirrored orientations, or any exception, return
     * the input unchanged. When a rotation happens, bmp is recycled and only the returned bitmap
     * is usable. A null bmp, from a file that does not decode, is returned as null.
     */
    public static Bitmap rotateBitmapByExif(final Bitmap bmp, final String path) {
        if (bmp == null) {
            return null;
        }
        Log.v("KM", "rotateImage w =" + bmp.getWidth() + " , H=" + bmp.getHeight());

        Bitmap temp = bmp;
        try {
            // The orientation is read again from the file here, independently of any earlier read
            // in loadSampledBitmap.
            final ExifInterface ei = new ExifInterface(path);
            final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            final Matrix matrix = new Matrix();

            float rotate = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            if (rotate != 0) {
                matrix.postRotate(rotate);
                // For 90 and 270 the new bitmap has width and height swapped, and filtering
                // smooths the transformed pixels.
                temp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                bmp.recycle();
            }
        } catch (final Exception e) {
        }

        return temp;
    }

}
