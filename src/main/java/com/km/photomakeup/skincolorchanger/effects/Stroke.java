package com.km.photomakeup.skincolorchanger.effects;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Holds a drawn path with its color and paint.
 */
public class Stroke {
	private Path path;
	private int color;
	private Paint paint;
	private int strokeWidth;

	public Stroke(Path path, int color, int strokeWidth, Paint paint) {
		this.path = path;
		this.color = color;
		this.paint = paint;
		this.strokeWidth = strokeWidth;
	}

	public Path getPath() {
		return path;
	}

	public int getColor() {
		return color;
	}

	public Paint getPaint() {
		return paint;
	}

}
