/*
 * Lets the user paint a colour over a picked picture and undo or redo each finished stroke. With
 * zoom off, touches build a smoothed path in screen coordinates; on release, getErasedBitmap maps
 * that path back into bitmap space and bakes it into a new work bitmap, which is pushed to
 * history. With zoom on, one-finger moves pan the picture, while the pinch and rotation detectors
 * set the zoom and a live twist that is added to the stored angle on release. setPickedBitmap and
 * getErasedBitmap size their bitmaps from the view, so they need a laid-out view; the one-shot
 * load listener signals when that size first arrives.
 */
package com.km.photomakeup.hairColorChanger.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.photomakeup.hairColorChanger.b.StrokeFinishListener;
import com.km.photomakeup.hairColorChanger.b.StrokeInfo;
import com.km.photomakeup.hairColorChanger.b.StrokeStartListener;
import com.km.photomakeup.hairColorChanger.c.PinchGestureDetector;
import com.km.photomakeup.hairColorChanger.c.RotationGestureDetector;
import com.km.photomakeup.hairColorChanger.utils.BitmapUtils;
import com.km.photomakeup.hairColorChanger.utils.ImageHistory;

import java.util.ArrayList;

public class EraseView extends View implements
		RotationGestureDetector.OnRotationListener,
		PinchGestureDetector.OnPinchListener {

	/**
	 * One-shot callback, run on the first positive size and then cleared.
	 */
	private StrokeFinishListener loadListener;
	private RotationGestureDetector rotationDetector;
	private PinchGestureDetector scaleDetector;
	private Context context;
	private int strokeWidth = 80;

	/**
	 * brushPaint lays down the colour, eraserPaint clears pixels along a path, and layerPaint
	 * draws only under pixels that are already there.
	 */
	private Paint brushPaint, eraserPaint, layerPaint;
	private Path currentPath;
	private float lastX, lastY;
	/**
	 * After setPickedBitmap both fields hold the same bitmap until the first finished stroke
	 * replaces workBitmap.
	 */
	private Bitmap workBitmap, sourceBitmap;
	private boolean isDrawing;

	private PorterDuffXfermode clearMode, multiplyMode;
	/**
	 * Area the picture fills inside the view after centre-fitting; all drawing of the work bitmap
	 * is clipped to it.
	 */
	private RectF pickedBounds;

	private ImageHistory history;

	private float scale;
	private float xTranslate;
	private float yTranslate;
	
	int mode = 0;
	/**
	 * Holds the stroke being baked; finishStroke adds and clears it in the same call.
	 */
	private ArrayList<StrokeInfo> strokes = new ArrayList<StrokeInfo>();
	private StrokeStartListener viewTouchListener;
	int pointerCount = 0;

	private float downX = 0;
	private float downY = 0;
	public boolean autoMode = false;

	public boolean zoomEnabled = false;
	private float zoom = 1f; // Initial zoom
	/**
	 * rotationAngle is the committed angle and gestureRotation the live twist; onDraw uses their
	 * sum, and touch-up folds the twist into rotationAngle.
	 */
	private float rotationAngle = 0; // Angle in degrees
	private float gestureRotation = 0; // Angle in degrees

	/**
	 * Pan accumulates finger travel in view pixels and is applied before zoom and rotation.
	 */
	private float panX = 0; // Horizontal pan
	private float panY = 0; // Vertical pan
	private boolean drawSourceOverlay = false;
	private int paintColor = 0;
	/**
	 * Brush opacity out of 255, so 127 paints at about half strength.
	 */
	int alpha = 127;

	private float deltaX = 0, deltaY = 0;
	private boolean isPanning = false;

	public EraseView(Context context) {
		super(context);
		this.context = context;

		initPaints(context);
		rotationDetector = new RotationGestureDetector(this); // Initialize
																// gesture
																// detector
		scaleDetector = new PinchGestureDetector(this); // Initialize gesture
														// detector
	}

	public EraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initPaints(context);
		rotationDetector = new RotationGestureDetector(this); // Initialize
																// gesture
																// detector
		scaleDetector = new PinchGestureDetector(this); // Initialize gesture
														// detector
	}

	public EraseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		initPaints(context);
		rotationDetector = new RotationGestureDetector(this); // Initialize
																// gesture
																// detector
		scaleDetector = new PinchGestureDetector(this); // Initialize gesture
														// detector
	}

	public void setZoom(boolean isZoom) {
		this.zoomEnabled = isZoom;
	}

	/**
	 * The detector's factor becomes the zoom as-is rather than being multiplied into the old
	 * value; panning stops so a pinch does not also drag.
	 */
	private void setZoomLevel(float scale) {
		isPanning = false;
		this.zoom = scale; // Apply zoom scale
	}

	private void startStroke(float x, float y) {
		currentPath.reset();
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
		isDrawing = true;
	}

	@SuppressLint("NewApi")
	private void initPaints(Context context) {
		// Each constructor goes through here, so every instance starts with its own empty history.
		history = new ImageHistory();
		this.context = context;
		currentPath = new Path();

		brushPaint = new Paint();
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setStrokeWidth(strokeWidth);
		brushPaint.setAlpha(alpha);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		eraserPaint = new Paint();
		eraserPaint.setAntiAlias(true);
		eraserPaint.setDither(true);
		eraserPaint.setStyle(Paint.Style.STROKE);
		eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		eraserPaint.setStrokeCap(Paint.Cap.ROUND);
		eraserPaint.setStrokeWidth(strokeWidth);
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraserPaint.setColor(Color.TRANSPARENT);

		layerPaint = new Paint();
		layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

		clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Uses the same pan, zoom and rotation order as onDraw so the overlay lines up, and draws the
	 * source only where nothing has been drawn yet.
	 */
	private void drawTransformedSource(Canvas canvas) {
		canvas.save();
		canvas.translate(panX, panY); // Apply pan
		canvas.scale(zoom, zoom, canvas.getWidth() / 2, canvas.getHeight()
				/ 2); // Apply zoom
		canvas.rotate(rotationAngle + gestureRotation, canvas.getWidth()
				/ 2, canvas.getHeight() / 2); // Apply rotation
		canvas.drawBitmap(sourceBitmap, 0, 0, layerPaint);
		canvas.restore();
	}

	/**
	 * Changes the path in place: pan offset first, then rotation and scale about the centre.
	 * getErasedBitmap passes the inverse of the view transform, e.g. view 1000 wide, zoom 2, no
	 * pan or rotation: a touch at x=700 maps to 500+(700-500)/2 = 600 in the bitmap.
	 */
	private void transformPath(Path path, float rotationAngle, float panX,
			float panY, float zoom, float centerX, float centerY) {
		path.offset(panX, panY, path);

		// Apply rotation
		Matrix rotationMatrix = new Matrix();
		rotationMatrix.postRotate(rotationAngle, centerX, centerY); // Rotate
																	// around
																	// center

		// Apply scaling
		rotationMatrix.postScale(zoom, zoom, centerX, centerY); // Scale around
																// center

		// Transform the path using the matrix
		path.transform(rotationMatrix);
	}

	/**
	 * Each move is measured from the previous event, not from the first touch, so moves of 10 then
	 * 5 pixels add 15 to the pan.
	 */
	private void handlePan(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			isPanning = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPanning) {
				deltaX = event.getX() - downX;
				deltaY = event.getY() - downY;
				panX += deltaX; // Update pan offset
				panY += deltaY;
				downX = event.getX();
				downY = event.getY();
				invalidate(); // Redraw with updated pan
			}
			break;
		case MotionEvent.ACTION_UP:

			downX = 0;
			downY = 0;
			isPanning = false;
			deltaX = 0;
			deltaY = 0;
			break;
		}
	}

	/**
	 * Curves to the midpoint of the last and new touch, with the last touch as control point,
	 * which smooths the line; from (0,0) to (10,20) the curve ends at (5,10).
	 */
	private void extendStroke(float x, float y) {
		currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
		lastX = x;
		lastY = y;
		isDrawing = false;
		
	}

	/**
	 * The final lineTo reaches the last touch, since each curve only ends at a midpoint. The width
	 * is stored as strokeWidth*zoom and divided by zoom when baked, so 80 at zoom 2 is stored as
	 * 160 and baked at 80. A new Path is created so the stored stroke keeps its own.
	 */
	private void finishStroke() {
		currentPath.lineTo(lastX, lastY);
		strokes.add(new StrokeInfo(currentPath, (int) (strokeWidth * zoom),
				paintColor,brushPaint));
		currentPath = new Path();

		workBitmap = getErasedBitmap();
		history.push(workBitmap);
		
		isDrawing = false;
		strokes.clear();
		
		invalidate();

	}

	/**
	 * Does nothing when history has no earlier bitmap; redo below works the same way in the other
	 * direction.
	 */
	public void undo() {
		if (history.canUndo()) {
			workBitmap = history.undo();
			invalidate();
		}
	}

	/**
	 * setColor also replaces the paint's alpha with the colour's own, so the alpha must be set
	 * again after it.
	 */
	public void setColorAlpha(int alpha) {
		this.alpha=alpha;
		brushPaint.setColor(paintColor);
		brushPaint.setAlpha(alpha);
	}

	@Override
	public void onRotation(RotationGestureDetector detector) {
		if (isZoomEnabled()) {
			isPanning = false;
			gestureRotation = detector.getRotation(); // Store temporary rotation
														// angle

			invalidate();
		}
	}

	@Override
	public void onScale(PinchGestureDetector detector) {
		if (isZoomEnabled()) {
			setZoomLevel(detector.getScaleFactor()); // Apply zoom level
			invalidate(); // Redraw view
		}
	}

	public void redo() {
		if (history.canRedo()) {
			workBitmap = history.redo();
			invalidate();
		}
	}

	public void setBrushSize(int w) {
		strokeWidth = w;
		brushPaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	/**
	 * Hands bitmap clean-up to the history.
	 */
	public void release() {
		history.recycleAll(context);
	}

	/**
	 * Rebuilds the work bitmap before the brush colour changes, so any listed strokes are baked in
	 * the previous colour.
	 */
	public void applyColor(int paintColor) {
		this.paintColor = paintColor;
		drawSourceOverlay = false;
		
		workBitmap=getErasedBitmap();
		
		
		Log.e("Color Code : ", "" + paintColor);
		brushPaint.setColor(paintColor);
		brushPaint.setAlpha(alpha);
		invalidate();
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	/**
	 * Throws if the view has no size, since Bitmap.createBitmap rejects zero dimensions. For each
	 * stroke, the path is mapped into bitmap space and cleared, the source is drawn under the
	 * cleared hole, and the colour is painted on top. Repainting an area therefore replaces the
	 * old tint instead of stacking alpha on it.
	 */
	public Bitmap getErasedBitmap() {
		Bitmap myBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);

		if (pickedBounds != null) {
			myCanvas.clipRect(pickedBounds);
		}

		myCanvas.drawBitmap(workBitmap, 0, 0, null);

		for (StrokeInfo stroke : strokes) {
			Path path = stroke.getPath();

			stroke.getPaint().setStrokeWidth(
					stroke.getSize() * (1f / zoom));
			eraserPaint.setStrokeWidth(stroke.getSize() * (1f / zoom));
			transformPath(path, 360 - rotationAngle, -panX, -panY,
					1f / zoom, myCanvas.getWidth() / 2,
					myCanvas.getHeight() / 2);
			myCanvas.drawPath(path, eraserPaint);
			myCanvas.drawBitmap(sourceBitmap, 0, 0, layerPaint);
			myCanvas.drawPath(path, brushPaint);
		}
		return myBitmap;
	}

	public float getRotationAngle() {
		return rotationAngle;
	}

	/**
	 * The source goes down first, so it shows through wherever the work bitmap is transparent.
	 */
	public Bitmap getSavedBitmap() {
		Bitmap myBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);

		myCanvas.drawBitmap(sourceBitmap, 0, 0, null);
		myCanvas.drawBitmap(workBitmap, 0, 0, null);
		return myBitmap;
	}

	public float getScale() {
		return scale;
	}

	public float getXTranslate() {
		return xTranslate;
	}

	public float getYTranslate() {
		return yTranslate;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * After this both fields are null, so onDraw draws nothing until setPickedBitmap runs again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (workBitmap != null && !workBitmap.isRecycled()) {
			workBitmap.recycle();
			workBitmap = null;
		}

		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}

		System.gc();

		super.onDetachedFromWindow();
	}

	/**
	 * In drawing mode only the work bitmap is transformed; strokes and the live path stay in touch
	 * coordinates. The live width strokeWidth*zoom matches the on-screen size of a baked stroke:
	 * 80 at zoom 1.5 is 120 pixels either way.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (!isZoomEnabled()) {

			if (workBitmap != null && !workBitmap.isRecycled()) {
				canvas.save();
				canvas.translate(panX, panY); // Apply pan
				canvas.scale(zoom, zoom, canvas.getWidth() / 2,
						canvas.getHeight() / 2); // Apply zoom
				canvas.rotate(rotationAngle + gestureRotation,
						canvas.getWidth() / 2, canvas.getHeight() / 2); // Apply
																		// rotation
				if (pickedBounds != null) {
					canvas.clipRect(pickedBounds);
				}

				canvas.drawBitmap(workBitmap, 0, 0, null);
				canvas.restore();
				// This second layer is drawn in plain view coordinates, so the path sits under the
				// finger.
				canvas.save();
				canvas.translate(0,0 ); // Apply pan
				canvas.scale(1f, 1f, canvas.getWidth() / 2,
						canvas.getHeight() / 2); // Apply zoom
				canvas.rotate(0, canvas.getWidth() / 2, canvas.getHeight() / 2); // Apply
																					// rotation

				for (StrokeInfo stroke : strokes) {
					Path path = stroke.getPath();
					canvas.drawPath(path, eraserPaint);
					canvas.drawBitmap(sourceBitmap, 0, 0, layerPaint);
					brushPaint.setColor(paintColor);
					brushPaint.setAlpha(alpha);
					canvas.drawPath(path, brushPaint);

				}
				brushPaint.setStrokeWidth((int) (strokeWidth * zoom));
				canvas.drawPath(currentPath, brushPaint);
				canvas.restore();
			}
		} else {
			// In zoom mode the live path is drawn inside the same transform as the bitmap.
			if (workBitmap != null && !workBitmap.isRecycled()) {
				canvas.save();
				canvas.translate(panX, panY); // Apply pan
				canvas.scale(zoom, zoom, canvas.getWidth() / 2,
						canvas.getHeight() / 2); // Apply zoom
				canvas.rotate(rotationAngle + gestureRotation,
						canvas.getWidth() / 2, canvas.getHeight() / 2); // Apply
																		// rotation
				if (pickedBounds != null) {
					canvas.clipRect(pickedBounds);
				}

				canvas.drawBitmap(workBitmap, 0, 0, null);

				for (StrokeInfo stroke : strokes) {
					Path path = stroke.getPath();

					stroke.getPaint().setStrokeWidth(stroke.getSize());

					canvas.drawPath(path, stroke.getPaint());
				}

				brushPaint.setStrokeWidth((int) (strokeWidth * zoom));
				canvas.drawPath(currentPath, brushPaint);
				canvas.restore();

				if (drawSourceOverlay) {
					drawTransformedSource(canvas); // Apply the same
													// transformation to
													// sourceBitmap
				}

			}
		}

		super.onDraw(canvas);
	}

	/**
	 * A positive size means getWidth and getHeight can now size bitmaps; the listener is nulled so
	 * it fires only once.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if ((w > 0) && (h > 0)) {
			if (loadListener != null) {
				loadListener.onStrokeFinished();
				loadListener = null;
			}
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * getAction is not masked, so extra-pointer events fall to the default branch and are ignored
	 * in drawing mode. The stroke-start listener is called without a null check, so it must be set
	 * before the first touch. ACTION_UP returns early because finishStroke invalidates by itself.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		pointerCount = event.getPointerCount();
		if (!isZoomEnabled()) {
			float touchX = event.getX();
			float touchY = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				viewTouchListener.onStrokeStarted();
				startStroke(touchX, touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				extendStroke(touchX, touchY);
				break;
			case MotionEvent.ACTION_UP:
				finishStroke();
				return true;
			default:
				return true;
			}
			invalidate(); // Redraw the canvas
			return true;

		} else {
			// Both detectors see every event before the pan logic, so they keep their own pointer
			// state.
			rotationDetector.onTouchEvent(event);
			scaleDetector.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				gestureRotation = 0;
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
				rotationAngle += gestureRotation;
				gestureRotation = 0;
				return true;
			default:
				return true;
			}
			handlePan(event);
			return true;
		}
	}

	public void setAutoMode(boolean autoMode) {
		this.autoMode = autoMode;
	}

	public void setLoadListener(StrokeFinishListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Fits the picture centred while keeping its aspect ratio: 2000×1000 into a 1000×1000 view
	 * scales by 0.5, giving bounds (0,250)–(1000,750).
	 */
	public void setPickedBitmap(Bitmap originalBitmap) {
		if (originalBitmap == null) {
			return;
		}

		RectF src = new RectF(0f, 0f, originalBitmap.getWidth(),
				originalBitmap.getHeight());
		RectF dst = new RectF(0f, 0f, getWidth(), getHeight());

		Matrix matrix = new Matrix();
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

		pickedBounds = new RectF(src);
		matrix.mapRect(pickedBounds);
		
		sourceBitmap = BitmapUtils.createCenteredBitmap(originalBitmap,
				getWidth(), getHeight());
		// The first history entry is the untouched picture, so undo can go back to it.
		workBitmap = sourceBitmap;
		history.push(workBitmap);
		invalidate();
	}
	
	public void setViewTouchListener(StrokeStartListener viewTouchListener) {
		this.viewTouchListener = viewTouchListener;
	}
}
