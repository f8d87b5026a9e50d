/*
 * Shows a picked photo that the user either draws on with a round-capped brush or pans, pinches
 * and rotates. In drawing mode, touches build a smoothed Path. On release the Path becomes a
 * Stroke, getErasedBitmap bakes it into editedBitmap, and the result is pushed onto a
 * BitmapHistory that undo and redo step through. In zoom mode the rotation and scale detectors
 * call onRotate and onScale, and one-finger drags move translateX and translateY. onDraw applies
 * all of these to the bitmap. setPickedBitmap sizes everything from getWidth and getHeight, so it
 * needs the view laid out first.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.photomakeup.R;
import com.km.photomakeup.util.BitmapUtils;

import java.util.ArrayList;

public class BWView extends View implements RotationDetector.RotationListener, ScaleDetector.ScaleListener {
	private static final float MIN_ZOOMLEVEL = 1;
	// Tool ids accepted by applyColor
	static final int TOOL_PAINT = 938;
	static final int TOOL_ERASE = 939;
	/**
	 * Stroke width in pixels, first read from the brush_size1 resource; finishStroke stores it
	 * with each Stroke, and onDraw scales it by zoomLevel for the live stroke.
	 */
	private int brushSize;

	private Paint paint;
	private Path strokePath;
	/**
	 * finishStroke adds to this list and clears it on every call, so between touches it is empty.
	 */
	private ArrayList<Stroke> strokes = new ArrayList<Stroke>();

	/**
	 * editedBitmap is the picture shown and drawn into; savedBitmap keeps the picture as picked,
	 * and getSavedBitmap draws it underneath editedBitmap.
	 */
	private Bitmap editedBitmap, savedBitmap;
	private float lastX, lastY, scale, yTranslate, xTranslate;

	private RotationDetector rotateDetector;
	private ScaleDetector scaleDetector;
	int pointerCount = 0;
	private float downX = 0, downY = 0;

	public boolean autoMode = false;

	public boolean zoomEnabled = false;
	private float zoomLevel = MIN_ZOOMLEVEL;
	/**
	 * rotationAngle is the committed rotation; gestureRotation is the angle of the gesture in
	 * progress, added on top in onDraw until ACTION_UP folds it into rotationAngle.
	 */
	private float rotationAngle = 0;
	private float gestureRotation = 0;
	/**
	 * Pan offset in view pixels, changed by trackDrag and applied before zoom and rotation in
	 * onDraw.
	 */
	private float translateX = 0, translateY = 0;
	private int paintColor = Color.BLACK;
	private float dragDeltaX = 0, dragDeltaY = 0;
	private boolean dragging = false;
	private RefreshListener viewTouchListener;
	private CompletionListener loadListener;
	private BitmapHistory history;
	private boolean lookGoodMode;
	/**
	 * Bounds of the fitted picture inside the view, set by setPickedBitmap; onDraw and
	 * getErasedBitmap clip to it.
	 */
	private RectF imageRect;
	private Context context;

	public BWView(Context context) {
		super(context);
		brushSize = getResources().getInteger(R.integer.brush_size1);
		this.context = context;
		initialize(context);
		rotateDetector = new RotationDetector(this);
		scaleDetector = new ScaleDetector(this);
	}

	public BWView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		brushSize = getResources().getInteger(R.integer.brush_size1);
		this.context = context;
		initialize(context);
		rotateDetector = new RotationDetector(this);
		scaleDetector = new ScaleDetector(this);
	}

	public BWView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		brushSize = getResources().getInteger(R.integer.brush_size1);
		this.context = context;
		initialize(context);
		rotateDetector = new RotationDetector(this);
		scaleDetector = new ScaleDetector(this);
	}

	private void setZoomLevel(float zoom) {
		dragging = false;
		zoomLevel = zoom;
	}

	private void startStroke(float x, float y) {
		strokePath.reset();
		strokePath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	@SuppressLint("NewApi")
	private void initialize(Context context) {
		history = new BitmapHistory();
		this.context = context;
		strokePath = new Path();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(brushSize);
		paint.setColor(Color.BLACK);
	}

	/**
	 * Changes path in place: it offsets the path, then rotates it and scales it about (centerX,
	 * centerY), with rotation applied before scaling. Callers pass the inverse of the view
	 * transform. With rotationAngle 30 and zoom 2, a point is turned by 330 degrees and halved
	 * about the centre.
	 */
	private void transformPath(Path path, float rotation,
			float translateX,
			float translateY, float scale,
			float centerX, float centerY) {
		path.offset(translateX, translateY, path);
		Matrix m = new Matrix();
		m.postRotate(rotation, centerX, centerY);
		m.postScale(scale, scale, centerX, centerY);
		path.transform(m);
	}

	private void trackDrag(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				dragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					// Deltas are measured from the previous event, not from the first touch. Down
					// at x 100, then moves to 130 and 140, add 30 and then 10 to translateX.
					dragDeltaX = event.getX() - downX;
					dragDeltaY = event.getY() - downY;
					translateX += (dragDeltaX);
					translateY += (dragDeltaY);
					downX = event.getX();
					downY = event.getY();
				} else break;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				downX = 0;
				downY = 0;
				dragDeltaX = 0;
				dragDeltaY = 0;
				dragging = false;
				break;
		}
	}

	private void continueStroke(float x, float y) {
		// Each segment ends at the midpoint between touches and uses the previous touch as its
		// control point, which smooths the line. From (0,0) to (10,20), the curve runs to (5,10).
		float cX = (lastX + x) / 2;
		float cY = (lastY + y) / 2;
		strokePath.quadTo(lastX, lastY, cX, cY);
		lastX = x;
		lastY = y;
	}

	private void finishStroke() {
		// Closes the gap from the last midpoint to the final touch point.
		strokePath.lineTo(lastX, lastY);
		strokes.add(new Stroke(strokePath, brushSize, paintColor, paint));
		// Replaced rather than reset, so the next startStroke cannot clear the Path object already
		// handed to the Stroke.
		strokePath = new Path();

		// With no picture, the stroke is dropped by the clear below and no history entry is made.
		if (null != editedBitmap) {
			editedBitmap = getErasedBitmap();
			history.push(editedBitmap);
		}
		strokes.clear();
		invalidate();
	}

	public void undo() {
		if (history.hasUndo()) {
			editedBitmap = history.undo();
			invalidate();
		}
	}

	public void setBrushSize(int size) {
		brushSize = size;
	}

	/**
	 * Bakes pending strokes first, so editedBitmap must already be set. An unknown tool id leaves
	 * paintColor unchanged. Later strokes paint with paintColor.
	 */
	public void applyColor(int tool, int color) {
		// Pending strokes are baked before the colour changes, and getErasedBitmap reads
		// editedBitmap, so a picture must be set first.
		editedBitmap = getErasedBitmap();
		switch (tool) {
			case TOOL_PAINT:
				paintColor = color;
				break;
			case TOOL_ERASE:
				paintColor = Color.TRANSPARENT;
				break;
		}
		paint.setColor(paintColor);
		invalidate();
	}

	@Override
	public void onRotate(RotationDetector rotationDetector) {
		if (isZoomEnabled()) {
			dragging = false;
			float angle = rotationDetector.getAngle();
			// This replaces the angle rather than adding to it, because the detector reports the
			// angle for the whole gesture.
			gestureRotation = angle;
			invalidate();
		}
	}

	@Override
	public void onScale(ScaleDetector scaleDetector) {
		if (isZoomEnabled()) {
			// setZoomLevel also ends any drag, so a pinch does not pan the picture as well.
			setZoomLevel(scaleDetector.getScale());
			invalidate();
		}
	}

	public void redo() {
		if (history.hasRedo()) {
			editedBitmap = history.redo();
			invalidate();
		}
	}

	public void release() {
		history.release(context);
		if (null != editedBitmap) {
			editedBitmap.recycle();
			editedBitmap = null;
		}
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public Bitmap getErasedBitmap() {
		// Draws editedBitmap at the origin of a new view-sized bitmap, clips to imageRect, then
		// maps each pending stroke back into bitmap coordinates before drawing it. transformPath
		// changes each stroke's own Path, so repeated calls on the same list would move the
		// strokes again.
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawBitmap(editedBitmap, 0, 0, null);
		if (null != imageRect)
			canvas.clipRect(imageRect);
		for (Stroke stroke : strokes) {
			Path path = stroke.getPath();
			Paint paint = stroke.getPaint();
			paint.setStrokeWidth(stroke.getStrokeWidth() * (1f / zoomLevel));
			transformPath(path, 360 - rotationAngle, -translateX, -translateY, 1f / zoomLevel,
					canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			this.paint.setStrokeWidth(stroke.getStrokeWidth());
			canvas.drawPath(path, this.paint);
		}
		return b;
	}

	public RectF getImageRect() {
		return imageRect;
	}

	public float getRotationAngle() {
		return rotationAngle;
	}

	public Bitmap getSavedBitmap() {
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		// Both bitmaps must be non-null. Transparent pixels in editedBitmap, such as erased ones,
		// let savedBitmap show through.
		canvas.drawBitmap(savedBitmap, 0, 0, null);
		canvas.drawBitmap(editedBitmap, 0, 0, null);
		return b;
	}

	public float getScale() {
		return zoomLevel;
	}

	public float getXTranslate() {
		return translateX;
	}

	public float getYTranslate() {
		return translateY;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Recycling here means the picture cannot be drawn after the view is reattached; onDraw
		// skips recycled bitmaps for this reason.
		if (null != editedBitmap)
			editedBitmap.recycle();
		if (null != savedBitmap)
			savedBitmap.recycle();
		System.gc();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null != editedBitmap && !editedBitmap.isRecycled() && null != imageRect) {
			canvas.clipRect(imageRect);
		}
		// Drawing mode: the bitmap gets the pan, zoom and rotation, but strokes are drawn in view
		// coordinates after transformPath maps them.
		if (!isZoomEnabled() && null != editedBitmap && !editedBitmap.isRecycled() && !lookGoodMode) {
			canvas.save();
			canvas.translate(translateX, translateY);

			canvas.scale(zoomLevel, zoomLevel,
					canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.rotate(rotationAngle + gestureRotation,
					canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.drawBitmap(editedBitmap, 0, 0, null);
			canvas.restore();

			// The translate, scale and rotate calls below use identity values, so the canvas stays
			// in plain view coordinates.
			canvas.save();
			canvas.translate(0, 0);
			canvas.scale(1, 1, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.rotate(0, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			for (Stroke stroke : strokes) {
				Path path = stroke.getPath();
				transformPath(path, 360 - rotationAngle, -translateX, -translateY, 1f / zoomLevel,
						canvas.getWidth() / 2,
						canvas.getHeight() / 2);
				paint.setStrokeWidth(stroke.getStrokeWidth());
				canvas.drawPath(path, paint);
			}
			// The live stroke is still in raw touch coordinates, so its width is multiplied by
			// zoomLevel to match the zoomed picture.
			paint.setStrokeWidth(brushSize * zoomLevel);
			canvas.drawPath(strokePath, paint);
			canvas.restore();

		} else if (null != editedBitmap && !editedBitmap.isRecycled()) {
			canvas.save();
			canvas.translate(translateX, translateY);
			canvas.scale(zoomLevel, zoomLevel, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.rotate(rotationAngle + gestureRotation, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.drawBitmap(editedBitmap, 0, 0, null);
			for (Stroke stroke : strokes) {
				Path path = stroke.getPath();
				Paint paint = stroke.getPaint();
				paint.setStrokeWidth(stroke.getStrokeWidth());
				canvas.drawPath(path, paint);
			}
			paint.setStrokeWidth(brushSize * zoomLevel);
			canvas.drawPath(strokePath, paint);
			canvas.restore();
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Runs once, at the first non-zero size, because the listener is then cleared.
		if (w > 0 && h > 0 && null != loadListener) {
			loadListener.onComplete();
			loadListener = null;
			// This calls getErasedBitmap, so editedBitmap must be set by the time the listener
			// returns.
			applyColor(TOOL_PAINT, Color.BLACK);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pointerCount = event.getPointerCount();
		if (isZoomEnabled() || lookGoodMode) {
			// In lookGood mode every touch is consumed and nothing moves.
			if (lookGoodMode)
				return true;

			this.rotateDetector.onTouchEvent(event);
			this.scaleDetector.onTouchEvent(event);
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					gestureRotation = 0;
					// Multi-finger events return before trackDrag, so a pinch or rotation is not
					// also treated as a pan.
					if (pointerCount > 1) {
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					pointerCount = event.getPointerCount();
					if (pointerCount > 1) {
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					downX = 0;
					downY = 0;
					// Folds the finished gesture angle into the lasting rotation.
					rotationAngle += (gestureRotation);
					gestureRotation = 0;
					return true;
			}
			trackDrag(event);
			return true;
		}

		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// viewTouchListener must be set before the first touch in drawing mode.
				viewTouchListener.refresh();
				startStroke(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(x, y);
				break;
			case MotionEvent.ACTION_UP:
				finishStroke();
				return true;
			default:
				// Other actions return without invalidating, so the view is not redrawn for them.
				return true;
		}
		invalidate();
		return true;
	}

	public void setAutoMode(boolean auto) {
		autoMode = auto;
	}

	public void setLoadListener(CompletionListener completionListener) {
		this.loadListener = completionListener;
	}

	public void setLookGoodMode(boolean lookGoodMode) {
		this.lookGoodMode = lookGoodMode;
	}

	public void setPaintColor(int color) {
		paintColor = color;
		paint.setColor(paintColor);
	}

	public void setPickedBitmap(Bitmap b) {
		if (null != b) {
			// The CENTER fit keeps the aspect ratio. A 400x200 picture in an 800x800 view scales
			// by 2 to 800x400, giving imageRect (0,200,800,600).
			RectF src = new RectF(0, 0, b.getWidth(), b.getHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			Matrix matrix = new Matrix();
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			imageRect = new RectF(src);
			matrix.mapRect(imageRect);
			// editedBitmap and savedBitmap start as the same object.
			editedBitmap = savedBitmap = BitmapUtils.resizeBitmap(b, getWidth(), getHeight());
			history.push(editedBitmap);
			invalidate();
		}
	}

	public void setViewTouchListener(RefreshListener viewTouchListener) {
		this.viewTouchListener = viewTouchListener;
	}

	public void setZoom(boolean zoomgestures) {
		zoomEnabled = zoomgestures;
	}
}
