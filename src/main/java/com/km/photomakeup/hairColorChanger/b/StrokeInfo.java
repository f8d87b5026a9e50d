/*
 * Holds one stroke's path, brush size, paint and color. All four are set only in the constructor
 * and read through getters, and color has no getter.
 */
package com.km.photomakeup.hairColorChanger.b;

import android.graphics.Paint;
import android.graphics.Path;

public class StrokeInfo {
    private Path path;
    private int size;
    private Paint paint;
    private int color;

    public StrokeInfo(Path path, int size, int color, Paint paint) {
        this.path = path;
        this.size = size;
        this.paint = paint;
        this.color = color;
    }

    public Path getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    public Paint getPaint() {
        return paint;
    }
}
