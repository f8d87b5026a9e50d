/*
 * Image view that lets the user paint strokes over a bitmap to mark an area, or pan and pinch-zoom
 * it while the static zoom flag is set. Each stroke is kept as a Path plus int points, and
 * finishing a stroke folds its points into min/max bounds. confirmSelection makes later draws
 * build the bounding rectangle and notify the context. applyOperation then makes the next draw run
 * the chosen renderer on that rectangle, replace the bitmap and clear the strokes. setUri must run
 * before the first stroke finishes, because init creates the paints, bitmap and stroke list. init
 * sizes the bitmap from the view's current width and height.
 */
package com.km.photomakeup.pimpleerase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.km.photomakeup.EditingScreen;
import com.km.photomakeup.pimpleerase.bounds.EraseRenderer;
import com.km.photomakeup.pimpleerase.listener.DrawnStroke;
import com.km.photomakeup.pimpleerase.listener.PathPoint;
import com.km.photomakeup.pimpleerase.listener.RectReadyListener;
import com.km.photomakeup.pimpleerase.listener.SizeReadyListener;
import com.km.photomakeup.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjectEraseView extends ImageView {
	private Bitmap bitmap;
	/**
	 * Every x (and, below, y) touched since the last reset, as ints; updateBounds sorts these
	 * lists in place to read their extremes.
	 */
	private ArrayList<Integer> xPoints = new ArrayList<Integer>();
	private ArrayList<Integer> yPoints = new ArrayList<Integer>();
	/**
	 * Bounding box of the marked points in image coordinates. It is rebuilt on draws while the
	 * selection is confirmed, and the renderers read its origin and size.
	 */
	private Rect eraseRect;
	/**
	 * Set by confirmSelection and cleared by a new stroke or clearEdits; while true, each draw
	 * rebuilds eraseRect and calls the listener.
	 */
	private boolean selectionReady = false;
	/**
	 * Makes the next draw run pendingOp once; onDraw clears it before rendering.
	 */
	private boolean applyPending = false;
	private Paint brushPaint;
	private Paint committedPaint;
	private Paint dashedPaint;
	private Paint bitmapPaint;
	private Path currentPath;
	private float lastX;
	private float lastY;
	/**
	 * Points of the stroke in progress; every draw-mode touch event adds one, including down and
	 * up.
	 */
	private ArrayList<PathPoint> currentPoints = new ArrayList<PathPoint>();
	/**
	 * One point list per finished stroke since the last reset; these are the same list objects
	 * that the DrawnStroke entries hold.
	 */
	private ArrayList<ArrayList<PathPoint>> history = new ArrayList<ArrayList<PathPoint>>();
	private List<DrawnStroke> strokes;
	/**
	 * Values 1 to 4 pick a renderer in onDraw; any other value still clears the strokes but leaves
	 * the bitmap unchanged.
	 */
	private int pendingOp;
	/**
	 * Selection extremes written by updateBounds; they keep their old values when no points exist
	 * and are not cleared by reset.
	 */
	private int minX, minY, maxX, maxY;
	private Context context;
	
	/**
	 * Static, so every instance shares it; true routes touches to pan and zoom instead of drawing.
	 */
	public static boolean isZoomMode = false;
	private String uri;
	/**
	 * Static width read when init creates the paints and when each stroke is finished.
	 */
	public static int brushSize = 10;
	
	public static boolean showGuides = false;
	public static boolean resultApplied = true;
	public static boolean showHints = false;
	/**
	 * Constructor for view.
	 * @param context the context
	 */
	public ObjectEraseView(Context context) {
		// Unlike the other two constructors, this one leaves the view unclickable and does not
		// switch to matrix scaling.
		super(context);
		this.context = context;
	}
	
	public ObjectEraseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		super.setClickable(true);
		// Matrix scaling makes the ImageView draw through imageMatrix, which the zoom gestures
		// edit; it starts translated by one pixel on each axis.
		imageMatrix.setTranslate(1f, 1f);
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);
	}

	/**
	 * View constructor, called when declared in a layout file.
	 * @param context the calling context
	 * @param attrs the XML attributes
	 */
	public ObjectEraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		super.setClickable(true);
		imageMatrix.setTranslate(1f, 1f);
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);
		
	}
	
	private Canvas canvas;
	
	Matrix imageMatrix = new Matrix();
	/**
	 * Copy of imageMatrix taken when a drag or pinch starts, so each move applies one transform
	 * from that snapshot instead of accumulating.
	 */
	Matrix savedMatrix = new Matrix();
	/**
	 * 0 when idle, 1 while dragging with one finger, 2 while pinching.
	 */
	int touchMode = 0;
	
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger spacing at the last applied zoom step; it is reset each time a second finger goes
	 * down.
	 */
	float oldDist = 1f;
	 
	/**
	 * Distance between the first two pointers; for example, (0,0) and (30,40) give 50. It needs
	 * two pointers, and the single-pointer wrapper rejects index 1.
	 */
	private float spacing(SinglePointerEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Starts a new path at the touch point and drops any confirmed selection. The point joins the
	 * bounds lists, but the bounds are only recomputed in finishStroke.
	 */
	private void startStroke(float touchX, float touchY){
		selectionReady = false;
		hasMoved = false;
		currentPath = new Path();
		currentPath.moveTo(touchX, touchY);
		lastX = touchX; 
		lastY = touchY;
		xPoints.add((int)touchX);
		yPoints.add((int)touchY);
	}
	
	/**
	 * Set up drawing paints and load the bitmap for the current uri.
	 */
	private void init(Context context){
		//set up drawing path for current stroke
		currentPath = new Path();
		//paint for the stroke being drawn
		brushPaint = new Paint();
		//paint for the completed strokes
		committedPaint = new Paint();
		//dashed outline paint
		dashedPaint = new Paint();
		bitmapPaint = new Paint();
	
		dashedPaint.setPathEffect(new DashPathEffect(new float[]{5, 10, 15, 20}, 0));
		dashedPaint.setAntiAlias(true);
		dashedPaint.setDither(true);
		dashedPaint.setStrokeWidth(3);
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setColor(Color.BLUE);
		
		// brush
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStrokeWidth(brushSize);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setColor(Color.WHITE);
		// Alpha 127 is about half opacity, so the image shows through the strokes; the committed
		// paint below uses the same settings.
		brushPaint.setAlpha(127);
		
		committedPaint.setAntiAlias(true);
		committedPaint.setDither(true);
		committedPaint.setStrokeWidth(brushSize);
		committedPaint.setStyle(Paint.Style.STROKE);
		committedPaint.setColor(Color.WHITE);
		committedPaint.setAlpha(127);
		// The image is loaded and then resized to the view's size as it is right now, so at zoom 1
		// it is drawn at 0,0 filling the view.
		bitmap = BitmapUtils.loadSampledBitmap(getContext(), getWidth(), getHeight(), true, null, uri);
		bitmap = BitmapUtils.resizeBitmap(bitmap, getWidth(), getHeight());
		// A fresh list discards any strokes from a previous image.
		strokes = new ArrayList<DrawnStroke>();
	}
	
	/**
	 * Notify the context once the view has a size.
	 * @see android.widget.ImageView#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a nonzero size is reported, and only to a context that implements the listener.
		if (w>0 && h>0 && context instanceof SizeReadyListener) {
			((SizeReadyListener)context).onSizeReady();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	 /**
	  * Midpoint of the first two pointers, written into the given PointF; for example, (10,20) and
	  * (30,60) give (20,40).
	  */
	 private void computeMidpoint(PointF mid, SinglePointerEvent event) {
	        float x = event.getX(0) + event.getX(1);
	        float y = event.getY(0) + event.getY(1);
	        mid.set(x / 2, y / 2);
	 }
	
	/**
	 * Draw the bitmap, the completed strokes and the current stroke,
	 * and apply a pending operation if there is one.
	 * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
	 */
	 @Override
     protected void onDraw(Canvas canvas) {
         this.canvas = canvas;

         canvas.save();
         // Scaling then translating maps image point p to screen (p + offset) * zoom, the inverse
         // of the touch mapping; at zoom 2 and offsetX -50, image x 100 lands at screen x 100.
         canvas.scale(zoom, zoom);    	
         canvas.translate(offsetX, offsetY);
         if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		}
		if (strokes != null && strokes.size() > 0) {
			for (DrawnStroke stroke : strokes) {
				// The shared paint's width is set per stroke, because each stroke keeps the brush
				// size it was finished with.
				committedPaint.setStrokeWidth(stroke.getStrokeWidth());
				canvas.drawPath(stroke.getPath(), committedPaint);
			}
		}
		if (currentPath != null) {
			canvas.drawPath(currentPath, brushPaint);
		}
		
		// This block runs on every draw while the selection stays confirmed, rebuilding the
		// rectangle and calling the listener each frame. It stops only when a new stroke or
		// clearEdits resets the flag. It is skipped just on a draw that applies an operation.
		if (selectionReady && !applyPending) {
			eraseRect = new Rect(minX, minY, maxX, maxY);			
			notifyListener();
		}
		
		// This needs eraseRect, so an earlier draw must have built it from a confirmed selection.
		if (applyPending){
			// The flag is cleared first, so the operation runs once even though every draw passes
			// this point.
			applyPending = false;
			
			switch(pendingOp){
			// Each case hands the rectangle to its renderer as width, left, top, height and adopts
			// the returned bitmap as the image.
			case 1:
				bitmap = EraseRenderer.renderOptionOne(context, bitmap, strokes, eraseRect.width(), 
						eraseRect.left, eraseRect.top, eraseRect.height());
				resultApplied = false;
				EditingScreen.setEraseButtonVisible(false);
				break;
			case 2:
				bitmap = EraseRenderer.renderOptionTwo(context, bitmap, strokes, eraseRect.width(), 
						eraseRect.left, eraseRect.top, eraseRect.height());
				resultApplied = false;
				EditingScreen.setEraseButtonVisible(false);
				break;
			case 3:
				bitmap = EraseRenderer.renderOptionThree(context, bitmap, strokes, eraseRect.width(), 
						eraseRect.left, eraseRect.top, eraseRect.height());
				resultApplied = false;
				EditingScreen.setEraseButtonVisible(false);
				break;
			case 4:
				bitmap = EraseRenderer.renderOptionFour(context, bitmap, strokes, eraseRect.width(), 
						eraseRect.left, eraseRect.top, eraseRect.height());
				resultApplied = false;
				EditingScreen.setEraseButtonVisible(false);
				break;
			default:
				break;
			}
			// The new bitmap is drawn at once under the current zoom and offset, on top of the
			// strokes drawn earlier in this frame.
			canvas.drawBitmap(bitmap, 0, 0, null);
			// reset drops strokes and points but keeps the bounds, eraseRect and selectionReady.
			reset();
		}
         Log.e("scal", ""+zoom);

         // Restoring before super.onDraw means whatever the ImageView base draws uses only its
         // image matrix, not this zoom and offset.
         canvas.restore();	
         this.canvas = canvas;      
         super.onDraw(this.canvas);
     }
	
	private void continueStroke(float touchX, float touchY){
		// Each move adds a quadratic curve controlled by the previous point and ending midway to
		// the new one, which smooths the line. For example, last (0,0) and touch (10,20) end the
		// segment at (5,10).
		currentPath.quadTo(lastX, lastY, (touchX+lastX)/2, (touchY+lastY)/2);
		lastX = touchX; 
		lastY = touchY;
		
		xPoints.add((int)touchX);
		yPoints.add((int)touchY);
		// Marks the stroke as more than a tap, which finishStroke uses to decide on button
		// changes.
		hasMoved = true;
	}
	
	boolean hasMoved = false;

	/**
	 * Image offset in image units. Pan and zoom-out only ever raise it to at most zero, so it
	 * stays at or below zero and the image is shifted only left or up.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	/**
	 * Canvas scale, moved in 0.02 steps by pinching and kept from 1 up to just under 3.
	 */
	private float zoom = 1;
	/**
	 * Screen position of the previous drag event, used only to tell which way the finger moved.
	 */
	private float downXValue, downYValue;
	
	
	/**
	 * Respond to touch events.
	 * In draw mode, record the stroke points; otherwise pan and pinch-zoom the image.
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isZoomMode) {
			// Screen coordinates are mapped into image coordinates by undoing zoom and offset; at
			// zoom 2 and offsetX -50, screen x 100 gives image x 100.
			float touchX = event.getX() / zoom - offsetX;
			float touchY = event.getY() / zoom - offsetY;
			
			PathPoint pointToAdd = new PathPoint(touchX, touchY);
			currentPoints.add(pointToAdd);
			// The action is compared unmasked, so secondary-pointer actions fall to the default
			// and leave the stroke alone.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(touchX, touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				
				continueStroke(touchX, touchY);
				
				break;
			case MotionEvent.ACTION_UP:
				finishStroke();
				break;
			default:
				break;
			}
		} else {
			// In zoom mode imageMatrix follows the gesture, while the zoom and offsets that onDraw
			// applies move in fixed steps.
			SinglePointerEvent curr = SinglePointerEvent.wrap(event);
			logEvent(curr);
			switch (curr.getAction() & MotionEvent.ACTION_MASK) {
	        	case MotionEvent.ACTION_DOWN:
	        		savedMatrix.set(imageMatrix);
	        		startPoint.set(curr.getX(), curr.getY());
	        		Log.d("Touch", "mode=DRAG");
	        		touchMode = 1;
	        		downXValue = event.getX();
				    downYValue = event.getY();
	        		break;
	        	case MotionEvent.ACTION_UP:
					downXValue = 0;
					downYValue=0;
	        		int xDiff = (int) Math.abs(curr.getX() - startPoint.x);
	        		int yDiff = (int) Math.abs(curr.getY() - startPoint.y);
	        		// A release within 8 pixels of the press on both axes counts as a tap and runs
	        		// the view's click handling.
	        		if (xDiff < 8 && yDiff < 8)
	        		      performClick();
	        		// falls through to end the gesture
	        	case MotionEvent.ACTION_POINTER_UP:
	        		touchMode = 0;
	        		Log.d("Touch", "mode=NONE");
	        		break;
	            case MotionEvent.ACTION_POINTER_DOWN:
	            	oldDist = spacing(curr);
	            	Log.d("Touch", "oldDist=" + oldDist);
	            	// A pinch starts only if the fingers are more than 10 pixels apart, which
	            	// keeps oldDist well above zero when it later divides newDist.
	            	if (oldDist > 10f) {
	            		savedMatrix.set(imageMatrix);
	            		computeMidpoint(midPoint, curr);
	            		touchMode = 2;
	            		Log.d("Touch", "mode=ZOOM" );
	            	}
	            	break;
	            case MotionEvent.ACTION_MOVE:
	            	if (touchMode == 1) {
	            		imageMatrix.set(savedMatrix);
		                imageMatrix.postTranslate(curr.getX() - startPoint.x, curr.getY() - startPoint.y);
		                
		                // The offset steps 5 units per move event in the finger's direction, not
		                // by the distance moved. Leftward it stays above -width*(zoom-1)/zoom,
		                // where the image's right edge meets the view's edge; for width 1000 at
		                // zoom 2, that limit is -500. Rightward it stops at 0.
		                if (event.getX() - downXValue < 0.0f ){
			       			 if (-(getWidth()*(zoom-1f)/zoom)  < (offsetX-5f))
			       			 {
			       				 Log.e("translate X", -(getWidth()*(zoom-1f)/zoom)+"  "+(offsetX-5f));
			       				offsetX -= 5f;
			       			 }
			       		  } else if (event.getX() - downXValue > 0.0f){
			       			if ((offsetX+5f) <= 0.0f)
				       		{
				       			offsetX += 5f;
				       		}
			       		  }
			            // Same stepping and limits as above, vertically against the view height.
			            if (event.getY() - downYValue < 0.0f ){
			            	 if (-(getHeight()*(zoom-1f)/zoom)  < (offsetY-5f))
				       		 {
			            		 Log.e("translate Y", -(getHeight()*(zoom-1f)/zoom)+"  "+(offsetY-5f));
			            		 offsetY -= 5f;
				       		 }
			       		} else if (event.getY() - downYValue > 0.0f){
			       			if ((offsetY+5f) <= 0.0f)
				       		{
				       			offsetY += 5f;
				       		}
			       		}
			            // The next event's direction is measured from this one.
			            downXValue = event.getX();
			            downYValue = event.getY();
	            	}
		            else if (touchMode == 2) {
		                float newDist = spacing(curr);
		                Log.d("Touch", "newDist=" + newDist);
		                // Changes of 5 pixels or less are ignored. Zoom moves a fixed 0.02 per
		                // step whatever the ratio, so only whether newDist/oldDist is above or
		                // below 1 matters.
		                if (Math.abs(newDist - oldDist) > 5f) {
		                    imageMatrix.set(savedMatrix);
		                    float scale = newDist / oldDist;
		                    if((scale<1) && (zoom-(0.02f))>=1 )
		                   	{
		                   		zoom = zoom-(0.02f);
		                    	
		                   		// Zooming out pulls a negative offset toward zero by 1% of the
		                   		// view size per step, capped at 0; with width 1000, -300 becomes
		                   		// -290.
		                   		if (offsetX < 0)
		                    		offsetX = Math.min(0, offsetX + getWidth() * 0.01f);
		                    	
		                    	if (offsetY < 0)
		                    		offsetY = Math.min(0, offsetY + getHeight() * 0.01f);

		                   	} else if((scale>1) && (zoom+(0.02f))<3) {
		                   		zoom = zoom+(0.02f);
		                   	}
		                    
		                    // The absolute zoom is applied to the saved snapshot about the pinch
		                    // midpoint.
		                    imageMatrix.postScale(zoom, zoom, midPoint.x, midPoint.y);
		                    // The next step is compared against this spacing.
		                    oldDist = newDist;
		                }
		            }
	            	break;
	            default:
	            	break;
			}
            
            this.setImageMatrix(imageMatrix);
		}
		
		// Every event in either mode triggers a redraw and is consumed, so the rest of the gesture
		// keeps arriving here.
		invalidate();
		return true;
	}

	/**
	 * Set the brush size used for the current and new strokes.
	 * @param newBrush size to set for drawing
	 */
	public void setBrushSize(int newBrush){
		// Only the live paint changes. The stroke in progress is stored with the new size when it
		// finishes, and finished strokes keep their own width.
		if (brushPaint != null) {
			brushPaint.setStrokeWidth(newBrush);
		}
		brushSize = newBrush;
	}
	/**
	 * Add the current stroke to the completed strokes list and update the selection bounds.
	 */
	private void finishStroke(){
		//finish path
		history.add(currentPoints);
		// A straight line to the last point covers the half segment that the midpoint curves leave
		// undrawn.
		currentPath.lineTo(lastX, lastY);
		
		DrawnStroke stroke = new DrawnStroke();
		stroke.setPath(currentPath);
		stroke.setStrokeWidth(brushSize);
		stroke.setPoints(currentPoints);
		strokes.add(stroke);
		
		// A new list replaces the old one rather than clearing it, because history and the stroke
		// still hold the old list.
		currentPoints = new ArrayList<PathPoint>();
		// From now on onDraw draws this path through the stroke list, not with the brush paint.
		currentPath = null;
		
		// This repeats the last move's point, which cannot change the min or max.
		xPoints.add((int)lastX);
		yPoints.add((int)lastY);
		// The bounds cover every stroke since the last reset, since the lists are only emptied
		// there.
		updateBounds();
		// A tap without movement still becomes a stroke and widens the bounds, but leaves the
		// screen's buttons unchanged.
		if (hasMoved){
			EditingScreen.setResetButtonVisible(true);
			EditingScreen.setEraseButtonVisible(true);
			EditingScreen.setSaveButtonsVisible(false);
			
		}
	}
	
	/**
	 * Update the four edge points of the selection.
	 * Go through the collected points and find minimum and maximum x and y.
	 */
	public void updateBounds(){
		// x and y are sorted separately, which breaks their pairing; only the first and last
		// entries are read afterwards. Empty lists leave the previous bounds in place.
		Collections.sort(xPoints);
		Collections.sort(yPoints);
		int xSize = xPoints.size();
		int ySize = yPoints.size();
		if (xPoints.size() > 0 && yPoints.size() > 0)
		{
			//get first points on sorted lists as minimum values
			minX = xPoints.get(0);
			//get last points on sorted lists as maximum values
			maxX = xPoints.get(xSize-1);
			//get first points on sorted lists as minimum values
			minY = yPoints.get(0);
			//get last points on sorted lists as maximum values
			maxY = yPoints.get(ySize-1);
		}
	}

	/**
	 * Clean up used bitmaps.
	 */
	public void release() {
		if (bitmap != null) {
			bitmap.recycle();
			// With the field null, onDraw skips drawing the image.
			bitmap = null;
		}
	}
	
	/**
	 * Queue the given operation so it is applied to the selection on the next draw.
	 * @param op the operation to apply
	 */
	public void applyOperation(int op){
		// Nothing renders here; the next onDraw runs the operation and replaces the bitmap.
		pendingOp = op;
		applyPending = true;
		invalidate();
		EditingScreen.setResetButtonVisible(false);
		EditingScreen.setSaveButtonsVisible(true);
	}

	private void notifyListener(){
		// Called from onDraw, so it fires once per frame while the selection is confirmed.
		if (context instanceof RectReadyListener) {
			((RectReadyListener)context).onRectReady();
		}
	}
	/**
	 * Toggle the applyPending flag.
	 * @param choice set true if algorithm should be applied to selection.
	 */
	public void setApplyPending(boolean choice){
		applyPending = choice;
	}
	
	private void reset(){
		// Leaves the bounds, eraseRect, selectionReady and any path in progress as they were.
		strokes.clear();
		currentPoints.clear();
		history.clear();
		xPoints.clear();
		yPoints.clear();
	}
	public Bitmap renderResult(int processChoice){	
		// Unlike applyOperation, this returns the result directly without replacing the view's
		// bitmap or clearing strokes. eraseRect is passed as it stands, which is null until a
		// confirmed selection has been drawn.
		return EraseRenderer.renderOption(processChoice, context, bitmap, strokes, eraseRect);
	}
	/**
	 * Clear all strokes and collected points and the selection flag.
	 */
	public void clearEdits(){
		reset();
		selectionReady = false;
		invalidate();
	}
	
	/**
	 * Set flag for notifying activity of completed selection area.
	 */
	public void confirmSelection(){
		selectionReady=true;
		invalidate();
	}
	
	private void logEvent(SinglePointerEvent event)
	{
		// Index is the masked action code, so the table covers codes 0 to 9.
		String[] names = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
		      "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		StringBuilder sb = new StringBuilder();
	
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_" ).append(names[actionCode]);
	
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN
		   || actionCode == MotionEvent.ACTION_POINTER_UP) {
			// For pointer actions, the action bits above the pointer shift are appended as well.
			sb.append("(pid " ).append(
			action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			sb.append(")" );
		}
		sb.append("[" );
	
		// Each pointer is listed as its index, id and integer position, separated by semicolons.
		for (int idx = 0; idx < event.getPointerCount(); idx++) {
			sb.append("#" ).append(idx);
			sb.append("(pid " ).append(event.getPointerId(idx));
			sb.append(")=" ).append((int) event.getX(idx));
			sb.append("," ).append((int) event.getY(idx));
			if (idx + 1 < event.getPointerCount())
				sb.append(";" );
		}
		sb.append("]" );
		Log.d("Touch", sb.toString());
	}
	
	public ArrayList<ArrayList<PathPoint>> getDrawnPath(){
		// Returns the live list, so callers see later strokes and the clear done by reset.
		return history;
	}
	
	public Rect getEraseRect(){
		return eraseRect;
	}
	public void setUri(String stringUri) {
		// Calling init here reloads the image, recreates the paints with the current brushSize and
		// starts an empty stroke list.
		this.uri = stringUri;
		init(getContext());
	}
}
