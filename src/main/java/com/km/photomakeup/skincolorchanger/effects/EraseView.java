/*
 * Shows a picture fitted into the view and lets the user tint it with finger strokes, erase those
 * strokes, flood-fill from a tap, or pan, rotate and scale it with gestures. onTouchEvent picks a
 * path by mode: auto mode starts a background fill, zoom mode feeds the rotation and scale
 * detectors and the pan handler, and otherwise a stroke is built in strokePath. When a stroke
 * ends, getErasedBitmap maps it from screen coordinates back into picture coordinates and draws it
 * into a new workBitmap. Each new workBitmap is pushed onto BitmapHistory, which undo and redo
 * walk. setPickedBitmap must run after the view has a size, because it fits the picture to
 * getWidth and getHeight.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.photomakeup.R;
import com.km.photomakeup.hairColorChanger.utils.BitmapUtils;

import java.util.ArrayList;

/**
 * Implements both detector listeners so the detectors built in every constructor can call back
 * onRotate and onScale on this view.
 */
public class EraseView extends View implements RotationDetector.RotationListener, ScaleDetector.ScaleListener {

    /**
     * Brush width in screen pixels at zoom 1: it is shown as brushSize*scaleFactor and baked as
     * brushSize/scaleFactor.
     */
    private int brushSize = 5;
    private Paint maskPaint;
    private Bitmap workBitmap;
    private BitmapHistory history;
    private Path strokePath;
    private Paint strokePaint;
    private float lastX;
    private float lastY;
    /**
     * Strokes waiting to be baked; finishStroke adds one and clears the list in the same call, so
     * the list is empty between touch events.
     */
    private ArrayList<Stroke> strokes = new ArrayList<>();
    int pointerCount = 0;
    private float downX = 0;
    private float downY = 0;
    public boolean autoMode = false;
    public boolean zoomEnabled = false;
    private float scaleFactor = 1f;
    /**
     * Committed rotation; gestureRotation holds the angle of a rotation gesture in progress and is
     * added to this on ACTION_UP.
     */
    private float rotationAngle = 0f;
    private float gestureRotation = 0f;
    private float translateX = 0f;
    private float translateY = 0f;
    private boolean eraseMode = true;
    /**
     * Field initialisers run after the View super constructor, so getResources is already usable
     * here; this colour is the default paint colour.
     */
    private int color = Color.parseColor(getResources().getString(
            R.color.skintone1));
    private float deltaX = 0;
    private float deltaY = 0;
    private RotationDetector rotationDetector;
    private ScaleDetector scaleDetector;
    private Bitmap originalBitmap;
    private CompletionListener loadListener;
    /**
     * lookGoodMode makes onTouchEvent consume every touch and sends onDraw to its second branch.
     */
    private boolean lookGoodMode, isTouching = false;
    /**
     * True from ACTION_DOWN until the first ACTION_MOVE, marking a tap that left the path with no
     * segments.
     */
    private boolean hasPendingPoint;
    /**
     * Area the fitted picture covers inside the view, set by setPickedBitmap; output outside it is
     * clipped away.
     */
    private RectF clipRect;
    private RefreshListener viewTouchListener;
    private float xTranslate;
    private float yTranslate;
    private float scale;

    /**
     * Raw AsyncTask: execute receives an Integer[] as its varargs array, so the cast to Integer[]
     * in doInBackground holds.
     */
    private class EffectTask extends AsyncTask {

        private ProgressDialog progressDialog;

        protected Bitmap applyEffect(Integer... params) {

            // Tap point goes from screen to picture coordinates by undoing translate, scale and
            // rotate, including any gesture rotation still in progress.
            float[] pos = mapPoint(params[0], params[1], rotationAngle + gestureRotation, translateX, translateY,
                    scaleFactor, getWidth() / 2, getHeight() / 2);

            // Apply effect
            workBitmap = FloodFill.fill(workBitmap, (int) pos[0], (int) pos[1],
                    getWidth(), getHeight(), color);
            return null;
        }

        protected void finishEffect(Bitmap b) {
            invalidate();
            // The filled bitmap is pushed only after the background work ends, so undo goes back
            // to the state before the fill.
            history.push(workBitmap);
            progressDialog.dismiss();
            super.onPostExecute(b);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return applyEffect((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishEffect((Bitmap) result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fill; the dialog can't be cancelled, so it covers
            // the view until finishEffect dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context
                    .getString(R.string.applying_effects));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    private Context context;

    /**
     * Each constructor calls init before building the detectors, which take this view as their
     * listener.
     */
    public EraseView(Context context) {
        super(context);
        this.context = context;
        init(context);
        rotationDetector = new RotationDetector(this);
        scaleDetector = new ScaleDetector(this);

    }

    public EraseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
        rotationDetector = new RotationDetector(this);
        scaleDetector = new ScaleDetector(this);
    }

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
        rotationDetector = new RotationDetector(this);
        scaleDetector = new ScaleDetector(this);

    }

    /**
     * Clearing isTouching stops later ACTION_MOVE events from panning until a fresh ACTION_DOWN
     * sets a new anchor, so the image doesn't jump after a pinch.
     */
    private void setScale(float factor) {
        isTouching = false;
        scaleFactor = factor;
    }

    /**
     * The path starts at the touch point with no segments; hasPendingPoint lets getErasedBitmap
     * still draw a dot for a tap.
     */
    private void beginStroke(float x, float y) {
        strokePath.reset();
        strokePath.moveTo(x, y);
        lastX = x;
        lastY = y;
        hasPendingPoint = true;
    }

    @SuppressLint("NewApi")
    private void init(Context context) {

        history = new BitmapHistory();

        this.context = context;
        strokePath = new Path();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(brushSize);

        // At construction eraseMode still holds its initial true, so this is the branch taken from
        // every constructor.
        if (eraseMode) {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokePaint.setColor(Color.TRANSPARENT);
        } else {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            strokePaint.setColor(color);
            strokePaint.setAlpha(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A software layer makes the CLEAR, MULTIPLY and DST_OVER modes below draw into this
            // view's own pixels.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // mask paint
        maskPaint = new Paint();
        // DST_OVER draws the source beneath what is already on the canvas, so the original picture
        // shows only where pixels are transparent, as after CLEAR.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    }

    /**
     * Uses the same translate, scale and rotate order as onDraw so the original lines up exactly
     * under workBitmap.
     */
    private void drawTransformed(Canvas canvas) {
        canvas.save();

        // apply the same transform used in onDraw
        canvas.translate(translateX, translateY);
        canvas.scale(scaleFactor, scaleFactor, canvas.getWidth() / 2,
                canvas.getHeight() / 2);
        canvas.rotate(rotationAngle + gestureRotation, canvas.getWidth() / 2,
                canvas.getHeight() / 2);
        canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);

        // restore
        canvas.restore();
    }

    /**
     * Mutates the path in place: offset first, then rotate and scale about the centre; a uniform
     * scale and a rotation about one centre commute, so their order here doesn't change the
     * result. Callers pass the negated translation, 360 minus the angle and 1/scale to undo
     * onDraw. Example with scale 2, translateX 50: screen x cx+150 goes to cx+100, then to cx+50
     * in the picture.
     */
    private void transformPath(Path path, float rotation, float translateX,
                               float translateY, float scale, float centerX, float centerY) {
        path.offset(translateX, translateY, path);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, centerX, centerY);
        matrix.postScale(scale, scale, centerX, centerY);
        path.transform(matrix);
    }

    /**
     * Pans by increments: each ACTION_MOVE adds the change since the previous event, then moves
     * the anchor. Example: down at (100,100), move to (110,95) adds 10 to translateX and -5 to
     * translateY.
     */
    private void handlePanTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN /* 0 */:
                downX = event.getX();
                downY = event.getY();
                isTouching = true;
                return;
            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    deltaX = event.getX() - downX;
                    deltaY = event.getY() - downY;

                    translateX += deltaX;
                    translateY += deltaY;

                    downX = event.getX();
                    downY = event.getY();
                    invalidate();
                    return;
                }
                return;
            case MotionEvent.ACTION_UP /* 1 */:
                downX = 0;
                downY = 0;
                deltaX = 0;
                deltaY = 0;
                isTouching = false;
                return;
            default:
                return;
        }
    }

    /**
     * Inverts onDraw's transform in reverse order: untranslate, unscale, then unrotate about the
     * centre. Example with scale 2 and tx 50: screen x cx+150 becomes cx+100, then cx+50.
     */
    private float[] mapPoint(float x, float y, float rotationDegrees, float tx, float ty, float scale, float cx, float cy) {
        Matrix inverse = new Matrix();
        inverse.postTranslate(-tx, -ty);

        float inverseScale = 1.0f / scale;
        inverse.postScale(inverseScale, inverseScale, cx, cy);

        inverse.postRotate(-rotationDegrees, cx, cy);

        float[] pos = {x, y};
        inverse.mapPoints(pos);
        return pos;
    }

    /**
     * Example: last point (0,0), new touch (10,20) gives quadTo(0,0,5,10), so the curve ends
     * halfway to the newest touch.
     */
    private void extendStroke(float x, float y) {
        // to smooth path we use a quadratic bezier, using the half-points method
        strokePath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        lastX = x;
        lastY = y;
        hasPendingPoint = false;
    }

    private void finishStroke() {
        //  when we get the ACTION_UP event, we must finish the path with a line to the last point to assure an exact stroke
        strokePath.lineTo(lastX, lastY);
        // Width is recorded in screen pixels at the current zoom; getErasedBitmap divides it by
        // scaleFactor. Example: brushSize 5 at scale 2 stores 10 and bakes 5 picture pixels.
        strokes.add(new Stroke(strokePath, (int) (brushSize * scaleFactor), color,
                strokePaint));
        strokePath = new Path();
        // With no picture set, nothing is baked and the stroke is dropped by the clear below.
        if (workBitmap != null) {
            workBitmap = getErasedBitmap();
            history.push(workBitmap);
        }
        hasPendingPoint = false;
        strokes.clear();
        invalidate();
    }

    /**
     * Does nothing when history has no earlier state; otherwise workBitmap becomes that stored
     * bitmap.
     */
    public void undo() {
        if (history.hasUndo()) {
            workBitmap = history.undo();
            invalidate();
        }
    }

    public void setBrushSize(int size) {
        brushSize = size;

    }

    /**
     * TOOL_PAINT selects painting with paintColor and TOOL_ERASE selects erasing. Any other value keeps the
     * current mode but still applies paintColor in paint mode. Pending strokes are baked first so
     * they keep the old paint.
     */
    public void setPaintMode(int mode, int paintColor) {
        // The baked result replaces workBitmap without a history push.
        workBitmap = getErasedBitmap();
        switch (mode) {
            case BWView.TOOL_PAINT:
                eraseMode = false;
                color = paintColor;
                break;
            case BWView.TOOL_ERASE:
                eraseMode = true;
                color = Color.TRANSPARENT;
                break;

            default:
                break;
        }
        if (eraseMode) {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokePaint.setColor(Color.TRANSPARENT);

        } else {
            // MULTIPLY multiplies the colour into the existing pixels, so the picture's shading
            // stays visible under the tint.
            strokePaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.MULTIPLY));
            strokePaint.setColor(paintColor);
        }
        invalidate();
    }

    @Override
    public void onRotate(RotationDetector detector) {
        // Ignored unless zoom is on; the detector's angle replaces gestureRotation and is only
        // committed to rotationAngle on ACTION_UP.
        if (isZoomEnabled()) {
            isTouching = false;
            gestureRotation = detector.getAngle();
            invalidate();
        }

    }

    @Override
    public void onScale(ScaleDetector detector) {
        if (isZoomEnabled()) {
            // The detector's value replaces scaleFactor outright rather than multiplying it.
            setScale(detector.getScale());
            invalidate();
        }
    }

    public void redo() {
        if (history.hasRedo()) {
            workBitmap = history.redo();
            invalidate();
        }
    }

    /**
     * Frees history storage and recycles workBitmap; afterwards onDraw draws nothing because
     * workBitmap is null.
     */
    public void release() {
        history.release(context);
        if (workBitmap != null) {
            workBitmap.recycle();
            workBitmap = null;
        }

    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * Produces a view-sized bitmap of workBitmap plus the pending strokes mapped into picture
     * coordinates. In paint mode each path is first cleared, the original is restored beneath it
     * with DST_OVER, and the path is then drawn with MULTIPLY, so painting over a painted area
     * tints the original again instead of stacking colour.
     */
    public Bitmap getErasedBitmap() {

        // draw the erased bitmap
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (clipRect != null)
            canvas.clipRect(clipRect);
        canvas.drawBitmap(workBitmap, 0, 0, null);
        for (Stroke stroke : strokes) {
            Path path = stroke.getPath();
            stroke.getPaint().setStrokeWidth(stroke.getStrokeWidth()
                    * (1f / scaleFactor));
            transformPath(path, 360 - rotationAngle, -translateX,
                    -translateY, 1f / scaleFactor, canvas.getWidth() / 2,
                    canvas.getHeight() / 2);
            if (!eraseMode) {
                strokePaint
                        .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                strokePaint.setColor(Color.TRANSPARENT);

                canvas.drawPath(path, strokePaint);
                canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);
                strokePaint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.MULTIPLY));
                strokePaint.setColor(color);
            }
            canvas.drawPath(path, strokePaint);
        }

        // Converts the live brush width from screen pixels to picture pixels, matching the stored
        // strokes above.
        strokePaint.setStrokeWidth(brushSize * (1f / scaleFactor));
        // Mutates strokePath in place into picture coordinates; after finishStroke it is a new
        // empty path, so only the strokes loop draws anything.
        transformPath(strokePath, 360 - rotationAngle, -translateX,
                -translateY, 1f / scaleFactor, canvas.getWidth() / 2,
                canvas.getHeight() / 2);

        // A tap without a move leaves the path empty, so a single point is drawn in its place,
        // mapped into the picture as the path is.
        if (hasPendingPoint) {
            float[] point = mapPoint(lastX, lastY, rotationAngle, translateX, translateY, scaleFactor,
                    canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawPoint(point[0], point[1], strokePaint);
        }
        if (!eraseMode) {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokePaint.setColor(Color.TRANSPARENT);

            canvas.drawPath(strokePath, strokePaint);
            canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);
            strokePaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.MULTIPLY));
            strokePaint.setColor(color);
        }
        canvas.drawPath(strokePath, strokePaint);

        return bitmap;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Flattens the picture: the original first, then workBitmap over it, so erased areas show the
     * original, all limited to the picture area.
     */
    public Bitmap getSavedBitmap() {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.clipRect(clipRect);
        canvas.drawBitmap(originalBitmap, 0, 0, null);
        canvas.drawBitmap(workBitmap, 0, 0, null);
        return b;
    }

    public float getScale() {
        return scaleFactor;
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

    /**
     * Both bitmaps are recycled but workBitmap is not nulled, so onDraw's isRecycled check is what
     * keeps it from being drawn again.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (workBitmap != null)
            workBitmap.recycle();
        if (originalBitmap != null)
            originalBitmap.recycle();
        System.gc();
        super.onDetachedFromWindow();
    }

    /**
     * The first branch is drawing mode: the picture is drawn transformed, while the live stroke is
     * drawn untransformed because strokePath is still in touch coordinates. In erase mode the
     * original is drawn last with DST_OVER so it shows through cleared pixels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isZoomEnabled() && workBitmap != null && !workBitmap.isRecycled() && !lookGoodMode) {
            canvas.save();

            canvas.translate(translateX, translateY);
            canvas.scale(scaleFactor, scaleFactor, canvas.getWidth() / 2,
                    canvas.getHeight() / 2);
            canvas.rotate(rotationAngle + gestureRotation,
                    canvas.getWidth() / 2, canvas.getHeight() / 2);
            if (clipRect != null)
                canvas.clipRect(clipRect);
            canvas.drawBitmap(workBitmap, 0, 0, null);
            canvas.restore();
            canvas.save();

            // These three calls leave the canvas unchanged; the stroke below is drawn in plain
            // view coordinates.
            canvas.translate(0, 0);
            canvas.scale(1, 1, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(0, canvas.getWidth() / 2, canvas.getHeight() / 2);

            // draw the current stroke
            strokePaint.setStrokeWidth((int) (brushSize * scaleFactor));
            if (!eraseMode) {
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                strokePaint.setColor(Color.TRANSPARENT);
                canvas.drawPath(strokePath, strokePaint);
                // Paint mode restores the original under the cleared path before the MULTIPLY
                // pass, as getErasedBitmap does.
                drawTransformed(canvas);
                strokePaint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.MULTIPLY));
                strokePaint.setColor(color);
            }
            canvas.drawPath(strokePath, strokePaint);
            canvas.restore();

            if (eraseMode)
                drawTransformed(canvas);
        } else {
            // Zoom and lookGood mode draw the pending strokes inside the transformed canvas,
            // together with the picture.
            if (workBitmap != null && !workBitmap.isRecycled()) {
                canvas.save();

                canvas.translate(translateX, translateY);
                canvas.scale(scaleFactor, scaleFactor, canvas.getWidth() / 2,
                        canvas.getHeight() / 2);
                canvas.rotate(rotationAngle + gestureRotation,
                        canvas.getWidth() / 2, canvas.getHeight() / 2);
                if (clipRect != null)
                    canvas.clipRect(clipRect);
                canvas.drawBitmap(workBitmap, 0, 0, null);

                for (Stroke stroke : strokes) {
                    Path path = stroke.getPath();
                    stroke.getPaint().setStrokeWidth(stroke.getStrokeWidth());
                    canvas.drawPath(path, stroke.getPaint());
                }

                // draw the current stroke
                strokePaint.setStrokeWidth((int) (brushSize * scaleFactor));
                canvas.drawPath(strokePath, strokePaint);

                canvas.restore();

                if (eraseMode)
                    drawTransformed(canvas);
            }

        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fires the load listener once, on the first size change with a non-zero size, then
        // switches to paint mode with the current colour.
        if (w > 0 && h > 0) {
            if (loadListener != null) {
                loadListener.onComplete();
                loadListener = null;
                setPaintMode(BWView.TOOL_PAINT, color);
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Modes are checked in order: auto fill, then zoom or lookGood, then drawing.
        pointerCount = event.getPointerCount();
        if (isAutoMode()) {
            // Only ACTION_DOWN starts a fill; every other action is consumed without effect.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Integer[] params = new Integer[]{(int) event.getX(),
                        (int) event.getY()};
                new EffectTask().execute(params);
                return true;
            }
            return true;
        } else if (isZoomEnabled() || lookGoodMode) {
            // lookGoodMode consumes touches without moving the image.
            if (!lookGoodMode) {
                rotationDetector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new gesture begins with no pending rotation.
                        gestureRotation = 0;
                        if (pointerCount > 1) {
                            return true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        downX = 0;
                        downY = 0;
                        // Commits the gesture angle so later frames and getErasedBitmap use it.
                        rotationAngle += gestureRotation;
                        gestureRotation = 0;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        pointerCount = event.getPointerCount();
                        // Moves with two or more fingers are left to the detectors, so only
                        // one-finger moves pan.
                        if (pointerCount > 1) {
                            return true;
                        }
                        break;
                    default:
                        // Other actions, such as a second finger going down, return before
                        // handlePanTouch.
                        return true;
                }
                handlePanTouch(event);
                return true;
            }
            return true;
        } else {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // setViewTouchListener must have been called before the first stroke, since
                    // this call has no null check.
                    viewTouchListener.refresh();
                    beginStroke(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendStroke(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    // Returns without the invalidate below because finishStroke already calls it.
                    finishStroke();
                    return true;
                default:
                    return true;
            }
            invalidate();
            return true;
        }
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public void setLoadListener(CompletionListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setLookGoodMode(boolean lookGoodMode) {
        this.lookGoodMode = lookGoodMode;
    }

    /**
     * Fits the picture centred in the view. Example: 1000x500 in an 800x800 view scales by
     * min(0.8, 1.6)=0.8 to 800x400, giving clipRect (0,200,800,600).
     */
    public void setPickedBitmap(Bitmap pickedBitmap) {
        if (pickedBitmap != null) {
            RectF src = new RectF(0, 0, pickedBitmap.getWidth(),
                    pickedBitmap.getHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());

            Matrix mat = new Matrix();
            mat.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            clipRect = new RectF(src);
            mat.mapRect(clipRect);

            originalBitmap = BitmapUtils.scaleToFit(pickedBitmap, getWidth(),
                    getHeight());
            // workBitmap starts as the same object as originalBitmap and is the first history
            // entry; getErasedBitmap always draws into a fresh bitmap.
            workBitmap = originalBitmap;

            history.push(workBitmap);
            invalidate();
        }
    }

    public void setViewTouchListener(RefreshListener viewTouchListener) {
        this.viewTouchListener = viewTouchListener;
    }

    /**
     * While zoom is on, touches drive gestures instead of strokes and onDraw takes its second
     * branch.
     */
    public void setZoom(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }
}
