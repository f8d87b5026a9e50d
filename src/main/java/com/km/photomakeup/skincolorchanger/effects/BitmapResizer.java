/*
 * Scales a bitmap to a target size in one of two modes. CROP draws the centered part of the source
 * that matches the target aspect onto the whole target. FIT draws the whole source into a target
 * shrunk to the source aspect. resize recycles the source, so callers must not use it afterwards.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapResizer {

	public enum ScaleMode {
		CROP, FIT
	}

	public static Bitmap resize(Bitmap sourceBitmap, int width, int height,
			ScaleMode mode) {
		Rect srcRect = cropRect(sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), width, height, mode);
		Rect dstRect = fitRect(sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), width, height, mode);

		// The output takes dstRect's size, so in FIT mode one side can come out smaller than
		// requested.
		Bitmap bitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(sourceBitmap, srcRect, dstRect, new Paint(
				Paint.FILTER_BITMAP_FLAG));

		sourceBitmap.recycle();
		return bitmap;
	}

	// part of the source to draw; in CROP mode the centered part matching the target aspect
	public static Rect cropRect(int srcWidth, int srcHeight, int dstWidth,
			int dstHeight, ScaleMode mode) {
		if (mode == ScaleMode.CROP) {
			float sourceRatio = (float) srcWidth / (float) srcHeight;
			float targetRatio = (float) dstWidth / dstHeight;
			// Example: 400x200 into 100x100 gives ratios 2 and 1, so croppedWidth is 200, left is
			// 100 and the rect spans x 100..300 at full height.
			if (sourceRatio > targetRatio) {
				int croppedWidth = (int) (srcHeight * targetRatio);
				int left = (srcWidth - croppedWidth) / 2;
				return new Rect(left, 0, croppedWidth + left, srcHeight);
			}
			int croppedHeight = (int) (srcWidth / targetRatio);
			int top = (srcHeight - croppedHeight) / 2;
			return new Rect(0, top, srcWidth, croppedHeight + top);
		}
		return new Rect(0, 0, srcWidth, srcHeight);
	}

	// target area; in FIT mode shrunk to keep the source aspect
	public static Rect fitRect(int srcWidth, int srcHeight, int dstWidth,
			int dstHeight, ScaleMode mode) {
		if (mode == ScaleMode.FIT) {
			float sourceRatio = (float) srcWidth / srcHeight;
			float targetWidth = dstWidth;
			float targetHeight = dstHeight;
			// Example: 400x200 into 100x100 has source ratio 2 above 1, so the rect is 100 wide
			// and 50 high.
			if (sourceRatio > targetWidth / targetHeight) {
				return new Rect(0, 0, dstWidth, (int) (targetWidth / sourceRatio));
			}
			return new Rect(0, 0, (int) (targetHeight * sourceRatio), dstHeight);
		}
		return new Rect(0, 0, dstWidth, dstHeight);
	}

}
