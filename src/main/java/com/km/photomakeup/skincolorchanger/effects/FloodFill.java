/*
 * Scanline flood fill on a width-by-height ARGB_8888 copy of the source. A pixel matches when its
 * packed int lies between the bounds derived from the seed and is not zero. Each queued point
 * extends left and right over matching pixels on its row, paints that run, and queues matching
 * pixels directly above and below each painted one. A seed outside the copy or not matching
 * returns the unpainted copy, and an OutOfMemoryError returns whatever was painted so far.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {

	/**
	 * Copies the input into an ARGB_8888 bitmap and scanline-fills from (x, y) with
	 * replacementColor. The input is left unchanged.
	 */
	public static Bitmap fill(final Bitmap source, final int x, final int y,
			final int width, final int height, final int replacementColor) {

		Bitmap bmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(source, 0, 0, null);

		try {
			if (x >= bmp.getWidth() || x < 0 || y >= bmp.getHeight()
					|| y < 0)
				return bmp;

			int w = bmp.getWidth();
			int h = bmp.getHeight();

			int baseColor = bmp.getPixel(x, y);
			// opaque colors are negative ints, so "max" lies below "min"
			int max = (int) (baseColor * 1.2f);
			int min = (int) (baseColor * .8f);

			Queue<Point> solutionSet = new LinkedList<Point>();
			if (!(bmp.getPixel(x, y) >= max && bmp.getPixel(x, y) <= min && bmp.getPixel(x, y) != 0))
			{
				if (solutionSet != null) solutionSet.clear();
				return bmp;
			}

			solutionSet.add(new Point(x, y));

			while (!solutionSet.isEmpty()) {
				Point pt = solutionSet.poll();

				if (bmp.getPixel(pt.x, pt.y) >= max && bmp.getPixel(pt.x,
						pt.y) <= min && bmp.getPixel(pt.x, pt.y) != 0) {
					int x0 = pt.x;
					int x1 = pt.x + 1;

					// Skipping pixels already set to replacementColor keeps painted runs from
					// being scanned again. x0 and x1 stop one step outside the run, hence the
					// painting loop from x0 + 1 to x1 - 1.
					while (x0 >= 0 && bmp.getPixel(x0, pt.y) >= max && bmp.getPixel(x0, pt.y) <= min
							&& bmp.getPixel(x0, pt.y) != 0 && bmp.getPixel(x0, pt.y) != replacementColor) {
						x0--;
					}

					while (x1 <= (w - 1) && bmp.getPixel(x1, pt.y) >= max && bmp.getPixel(x1, pt.y) <= min
							&& bmp.getPixel(x1, pt.y) != 0 && bmp.getPixel(x1, pt.y) != replacementColor) {
						x1++;
					}

					for (int i = x0 + 1; i < x1; i++) {
						bmp.setPixel(i, pt.y, replacementColor);

						if (pt.y - 1 >= 0 && bmp.getPixel(i, pt.y - 1) >= max
								&& bmp.getPixel(i, pt.y - 1) <= min
								&& bmp.getPixel(i, pt.y - 1) != 0
								&& bmp.getPixel(i, pt.y - 1) != replacementColor) {
							solutionSet.add(new Point(i, pt.y - 1));
						}

						if (pt.y + 1 < h && bmp.getPixel(i, pt.y + 1) >= max
								&& bmp.getPixel(i, pt.y + 1) <= min
								&& bmp.getPixel(i, pt.y + 1) != 0
								&& bmp.getPixel(i, pt.y + 1) != replacementColor) {
							solutionSet.add(new Point(i, pt.y + 1));
						}
					}
				}
			}
			if (solutionSet != null) solutionSet.clear();
		} catch (OutOfMemoryError e) {
		}

		return bmp;
	}
}
