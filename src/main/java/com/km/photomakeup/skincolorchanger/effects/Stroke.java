/*
 * Value holder built once through its constructor, with private fields and no setters. The getters
 * hand back the same Path and Paint objects, so changes made to them show through the Stroke.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Holds a drawn path with its width, color and paint.
 */
public class Stroke {
	private Path path;
	private int strokeWidth;
	private Paint paint;
	private int color;

	public Stroke(Path path, int strokeWidth, int color, Paint paint) {
		this.path = path;
		this.color = color;
		this.paint = paint;
		this.strokeWidth = strokeWidth;
	}

	public Path getPath() {
		return path;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public Paint getPaint() {
		return paint;
	}

}
