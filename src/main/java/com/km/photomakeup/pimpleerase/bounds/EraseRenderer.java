/*
 * Erases marks by painting over them with nearby pixels. Each stroke's path is redrawn through a
 * bitmap shader that reads the photo at a fixed offset, so the brushed area takes the pixels one
 * rect's width or height away. The four option methods and renderOption only choose that offset,
 * then hand everything to render, which does all the drawing on a fresh ARGB_8888 bitmap.
 * renderOption also passes a cut rect, so only that window of the result is allocated and
 * returned.
 */
package com.km.photomakeup.pimpleerase.bounds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.km.photomakeup.pimpleerase.listener.DrawnStroke;

import java.util.List;

/**
 * Covers the area under the strokes with the pixels of the region of the same size beside the
 * erase rect: 1 left, 2 right, 3 top, 4 bottom. The given bitmap is never changed; each call
 * returns a new one.
 */
public class EraseRenderer {

	/**
	 * The region beside starts at left - width.
	 */
	public static Bitmap renderOptionOne(Context context, Bitmap bitmap, List<DrawnStroke> strokes, int width, int left, int top, int height){
		return render(bitmap, strokes, -width, 0, null);
	}
	/**
	 * The region beside starts at left + width.
	 */
	public static Bitmap renderOptionTwo(Context context, Bitmap bitmap, List<DrawnStroke> strokes, int width, int left, int top, int height){
		return render(bitmap, strokes, width, 0, null);
	}
	/**
	 * The region beside starts at top - height.
	 */
	public static Bitmap renderOptionThree(Context context, Bitmap bitmap, List<DrawnStroke> strokes, int width, int left, int top, int height){
		return render(bitmap, strokes, 0, -height, null);
	}
	/**
	 * The region beside starts at top + height.
	 */
	public static Bitmap renderOptionFour(Context context, Bitmap bitmap, List<DrawnStroke> strokes, int width, int left, int top, int height){
		return render(bitmap, strokes, 0, height, null);
	}
	
	/**
	 * The result of one choice cut to the rect, for the previews. Any other choice gives the rect
	 * unchanged.
	 */
	public static Bitmap renderOption(int choice, Context context, Bitmap bitmap, List<DrawnStroke> strokes, Rect rect){
		// Example: for choice 1 and a rect 40 wide, dx is -40 and dy is 0, so every brushed point
		// copies the pixel 40 to its left.
		int dx = choice == 1 ? -rect.width() : choice == 2 ? rect.width() : 0;
		int dy = choice == 3 ? -rect.height() : choice == 4 ? rect.height() : 0;
		return render(bitmap, strokes, dx, dy, rect);
	}
	
	/**
	 * Copies the part of source inside cut (all of it when cut is null), then draws each stroke's
	 * path at its own width with the pixels from dx, dy away. Sources past the edge repeat the
	 * edge pixels.
	 */
	private static Bitmap render(Bitmap source, List<DrawnStroke> strokes, int dx, int dy, Rect cut){
		// A null cut gives the full-size result the option methods want.
		if (cut == null) {
			cut = new Rect(0, 0, source.getWidth(), source.getHeight());
		}
		Bitmap result = Bitmap.createBitmap(cut.width(), cut.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// Moves the origin so source coordinates land inside the cut: with a cut left of 30,
		// source x 30 becomes result x 0. The stroke paths and the shader are in source
		// coordinates too, so they line up with no further mapping.
		canvas.translate(-cut.left, -cut.top);
		canvas.drawBitmap(source, 0, 0, null);
		
		// The shader shows the source moved by -dx, -dy, so a point gets the pixel from dx, dy away.
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix shift = new Matrix();
		// Worked: dx = -40 gives a translate of +40, so at x = 100 the shader shows source x 60.
		shift.setTranslate(-dx, -dy);
		shader.setLocalMatrix(shift);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		// Round caps and joins make each stroke a smooth band, with no square ends or spikes at
		// turns.
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setShader(shader);
		for (DrawnStroke stroke : strokes) {
			// The width is set for each stroke because one paint serves the whole list.
			paint.setStrokeWidth(stroke.getStrokeWidth());
			canvas.drawPath(stroke.getPath(), paint);
		}
		return result;
	}
}
