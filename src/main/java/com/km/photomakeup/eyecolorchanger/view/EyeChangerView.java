/*
 * Shows a photo scaled so a detected or synthetic face fills the view, lets the user fit oval
 * outlines to both eyes, and previews recolored eyes. setup stores the bitmap and face; applyFace,
 * rerun on each plain or adjustment draw, derives scale and offset and builds controlPoints once,
 * in view coordinates. onTouchEvent moves those shared points in place. setEditModeDone maps them
 * back to image pixels, samples each eye's ring color off the main thread, then renders
 * zoomOutBitmap, which onDraw shows with pinch zoom and pan once zoomMode is set.
 */
package com.km.photomakeup.eyecolorchanger.view;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.km.photomakeup.R;
import com.km.photomakeup.eyecolorchanger.listener.NoFaceListener;
import com.km.photomakeup.eyecolorchanger.util.BitmapScaler;
import com.km.photomakeup.eyecolorchanger.util.ScaleGestureHandler;
import com.km.photomakeup.skincolorchanger.utils.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo view that places eye outlines from a face's landmarks, lets the user move them, and draws
 * recolored eye bitmaps over each eye. adjustmentMode moves outline points, the plain mode drags
 * the eye landmarkPoints, and zoomMode shows a prerendered bitmap that can be pinched and panned.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EyeChangerView extends View implements ScaleGestureHandler.OnScaleListener, SimpleCallback {
    /**
     * Last per-move pan step in view pixels, computed by handlePan and zeroed on its ACTION_UP
     * case; panX and panY hold the running total.
     */
    private float deltaX = 0;
    private float deltaY = 0;
    /**
     * Translation applied by onDraw to zoomOutBitmap before zoomScale in zoomMode. It keeps
     * accumulating across gestures because ACTION_DOWN does not reset it.
     */
    private float panX = 0;
    private float panY = 0;
    /**
     * Pan and zoom saved by getBitmap while it renders an unpanned, unzoomed snapshot; onFinished
     * copies them back.
     */
    private float savedPanX = 0;
    private float savedPanY = 0;
    /**
     * The controlPoints element grabbed on ACTION_DOWN in adjustmentMode. It is the list's own
     * PointF, so offsetting it edits the outline directly.
     */
    private PointF activePoint;
    /**
     * Always the ten points built by buildEyeOutline. Indices 0-3 and 4-7 are the left, top, right
     * and bottom points of the two outlines, and the last two (size-2 and size-1) are the outline
     * landmarkPoints used by drawLeftEye and drawRightEye. They are held in view coordinates.
     */
    private List<PointF> controlPoints;
    /**
     * Set between ACTION_DOWN and ACTION_UP in adjustmentMode; drawTouchLine draws only while it
     * is set and activePoint is not null.
     */
    boolean touching;
    /**
     * Updated on every adjustment-mode touch event, not just the first, so it holds the current
     * finger position; drawTouchLine uses it as the line's start.
     */
    private int downX;
    private int downY;
    /**
     * Position of the previous event. Each move offsets the grabbed point by the difference, so
     * the point follows the finger step by step rather than snapping to it.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * View pixels per sourceBitmap pixel, recomputed by applyFace; setAdjustmentScaleFactor
     * overwrites it only until the next applyFace.
     */
    private float adjustmentScaleFactor;
    /**
     * Image-space shift that puts landmark 2 at the view center before the image is scaled about
     * that center.
     */
    private float offsetX;
    private float offsetY;
    /**
     * When true, touches move outline handles and the selected outline is filled.
     * setAdjustmentMode sets it; reset, restoreEdit, showLeftEditing and showRightEditing clear
     * it.
     */
    private boolean adjustmentMode = true;
    private SparseArray<Face> faces;
    private Paint mPaint;
    private Bitmap sourceBitmap;
    private Bitmap leftEyeBitmap;
    private Bitmap rightEyeBitmap;
    private Bitmap rightHandle;
    private Bitmap leftHandle;
    private Bitmap upHandle;
    private Bitmap downHandle;
    private Context context;
    private Face face;
    /**
     * 1 selects the left outline (points 0-3) and the size-2 center, 2 the right outline (4-7) and
     * the size-1 center. restoreEdit sets 0, for which drawHandles draws nothing and
     * findNearestPoint searches every point.
     */
    private int currentSelection = 1;
    /**
     * Multiplies radius for the left circle and the left crop size. setLeftEyeBallRadius maps
     * slider value 10 to 1.0, while setEyeRadii maps 9 to 1.0.
     */
    private float leftRadiusScale = 1;
    private float rightRadiusScale = 1;
    private boolean leftEyeEnabled;
    private boolean zoomMode = false;
    /**
     * The controlPoints list object itself, parked by reset and put back by restoreEdit.
     */
    private List<PointF> savedControlPoints;
    private boolean rightEyeEnabled = false;
    /**
     * sourceBitmap with the eyes drawn in, fitted to the view by updateZoomOutBitmap; zoomOutLeft
     * and zoomOutTop center it in the view.
     */
    private Bitmap zoomOutBitmap;
    /**
     * When false, updateZoomOutBitmap skips drawing the eyes, so zoomMode shows the unedited
     * photo.
     */
    private boolean compareMode = true;
    private PointF dragPoint = null;
    /**
     * Ring radii for color sampling, as fractions of half the sample width: the sampled ring spans
     * 0.3 to 0.8 of it.
     */
    private float outerRatio = 0.8f;
    private float innerRatio = 0.3f;
    /**
     * Fraction of a reference channel used as the half-width of isInTolerance's band.
     */
    private float colorTolerance = 0.6f;
    /**
     * Ring averages from computeLeftEyeColor; applyColorMask uses them as reference channels. They
     * stay 0 until applyEdits runs.
     */
    private int leftAvgRed;
    private int leftAvgGreen;
    private int leftAvgBlue;
    private int rightAvgRed;
    private int rightAvgGreen;
    private int rightAvgBlue;
    /**
     * Base eye circle radius in view pixels, scaled per eye by leftRadiusScale or
     * rightRadiusScale.
     */
    private int radius = 50;
    /**
     * The overlay's eye circle radius is scaleRatio times the crop width before overlayCircle's
     * 0.8 factor, so 0.4 of the width in total.
     */
    private float scaleRatio = 0.5F;
    /**
     * Scale applied about the view center to zoomOutBitmap; onScale only accepts factors of at
     * least 1.
     */
    private float zoomScale = 1.0f;
    private float savedZoomScale = 1.0f;
    private int zoomOutLeft;
    private int zoomOutTop;
    /**
     * Last touch position seen by handlePan, replaced after each move so each delta covers one
     * step only.
     */
    private float mTouchStartX = 0;
    private float mTouchStartY = 0;
    /**
     * handlePan pans only while this is set; onScale clears it, so after a pinch, moves don't pan
     * until the next ACTION_DOWN.
     */
    private boolean dragging = false;
    private int pointerCount = 0;
    private ScaleGestureHandler scaleDetector;
    private NoFaceListener detectionCallback;
    /**
     * Resource reset uses to redecode both eye images; only setEyeBall changes it.
     */
    private int mEyeBallResId = 0;

  public EyeChangerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    this.context = context;
    // Both eyes start with the same default eye image; setEyeBall and reset replace them.
    leftEyeBitmap =
      BitmapFactory.decodeResource(this.context.getResources(), R.drawable.eye1);
    rightEyeBitmap =
      BitmapFactory.decodeResource(this.context.getResources(), R.drawable.eye1);
    this.mPaint = new Paint();
    this.mPaint.setAlpha(255);
    this.mPaint.setAntiAlias(true);
    this.mPaint.setDither(true);
    this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    this.scaleDetector = new ScaleGestureHandler(this);
    // Handle images that drawHandles centers on the outline points; releaseBitmaps recycles them
    // and nothing decodes them again.
    leftHandle =
      BitmapFactory.decodeResource(this.context.getResources(), R.drawable.handle_left);
    rightHandle =
      BitmapFactory.decodeResource(this.context.getResources(), R.drawable.handle_right);
    upHandle =
      BitmapFactory.decodeResource(this.context.getResources(), R.drawable.handle_up);
    downHandle =
      BitmapFactory.decodeResource(this.context.getResources(), R.drawable.handle_down);
  }

  private int distance(PointF a, PointF b) {
    // Straight-line distance truncated to an int: points 3 and 4 apart on the two axes give 5, and
    // points 1.9 apart give 1.
    return ((int) Math.sqrt((double) ((a.x - b.x) * (a.x - b.x)) + (a.y - b.y) * (a.y - b.y)));
  }

  /**
   * Returns a same-size ARGB_8888 bitmap that keeps only the pixels inside a centered circle of
   * radius. SRC_IN turns the rest transparent.
   */
  private Bitmap cropCircle(Bitmap bitmap, float radius) {
    Bitmap localBitmap =
      Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(localBitmap);
    Paint localPaint = new Paint();
    localPaint.setAntiAlias(true);
    localPaint.setDither(true);
    localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    // The circle is drawn opaque with the paint's default color; SRC_IN then keeps the bitmap only
    // where that circle is. The center uses integer halves, so a 61-px bitmap centers at 30.
    localCanvas.drawCircle(bitmap.getWidth() / 2,
      bitmap.getHeight() / 2, radius, localPaint);
    localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    localCanvas.drawBitmap(bitmap, 0.0F, 0.0F, localPaint);
    return localBitmap;
  }

  private Bitmap overlayCircle(Bitmap base, Bitmap eyeBall,
    float radius) {
    int width = base.getWidth();
    int height = base.getHeight();
    Paint localPaint = new Paint();
    localPaint.setAntiAlias(true);
    localPaint.setDither(true);
    localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    Bitmap localBitmap =
      Bitmap.createBitmap(base.getWidth(), base.getHeight(),
        Bitmap.Config.ARGB_8888);
    // The eye image is clipped to a circle of 0.8 times radius and centered on the base image.
    eyeBall = cropCircle(eyeBall, 0.8f * radius);
    Canvas localCanvas = new Canvas(localBitmap);
    // Base first, then the circular eye on top, so the eye covers the base's center and the rest
    // of the base shows around it.
    localCanvas.drawBitmap(base, 0.0F, 0.0F, localPaint);
    localCanvas.drawBitmap(eyeBall,
      (width - eyeBall.getWidth()) / 2,
      (height - eyeBall.getHeight()) / 2, localPaint);
    return localBitmap;
  }

  // Replaces every pixel whose channels lie near the sampled eye color with the eye ball pixel.
  private Bitmap applyColorMask(Bitmap crop, Bitmap eyeBall,
    int red, int green, int blue) {
    if (crop == null)
      return null;
    // Converts to a mutable ARGB_8888 copy; the result bitmap below inherits this config.
    crop = crop.copy(Bitmap.Config.ARGB_8888, true);
    int width = crop.getWidth();
    int height = crop.getHeight();
    int[] cropPixels = new int[width * height];
    int[] eyeBallPixels =
      new int[eyeBall.getWidth() * eyeBall.getHeight()];
    crop.getPixels(cropPixels, 0, width, 0, 0, width, height);
    eyeBall.getPixels(eyeBallPixels, 0, eyeBall.getWidth(), 0, 0,
      eyeBall.getWidth(), eyeBall.getHeight());
    for (int index = 0; index < cropPixels.length; index++) {
      int pixelRed = Color.red(cropPixels[index]);
      int pixelGreen = Color.green(cropPixels[index]);
      int pixelBlue = Color.blue(cropPixels[index]);
      // Any one channel in range is enough; all three are not required. Pixels are paired by flat
      // index, so eyeBall needs the same width and at least as many pixels as crop.
      if ((isInTolerance(pixelRed, red)) || (isInTolerance(pixelGreen, green))
        || (isInTolerance(pixelBlue, blue)))
        cropPixels[index] = eyeBallPixels[index];
    }
    // The pixels go into a new bitmap, so the crop passed in is left as it was.
    Bitmap localBitmap = Bitmap.createBitmap(width, height, crop.getConfig());
    localBitmap.setPixels(cropPixels, 0, width, 0, 0, width, height);
    return localBitmap;
  }

  private PointF toImageCoords(PointF pointForFit) {
    // Scales about the origin, not the view center, so it converts lengths and sizes, not
    // positions. It overwrites and returns its argument: (100,100) with factor 2 becomes (50,50).
    Matrix viewToImage = new Matrix();
    viewToImage.postScale(1.0F / this.adjustmentScaleFactor,
      1.0F / this.adjustmentScaleFactor);
    float[] arrayOfFloat = new float[2];
    arrayOfFloat[0] = pointForFit.x;
    arrayOfFloat[1] = pointForFit.y;
    viewToImage.mapPoints(arrayOfFloat);
    pointForFit.x = arrayOfFloat[0];
    pointForFit.y = arrayOfFloat[1];
    return pointForFit;
  }

  private PointF findNearestPoint(MotionEvent event) {
    PointF nearest = null;
    if (this.controlPoints != null && this.controlPoints.size() > 0) {
      int end = this.controlPoints.size();
      int index = 0;
      // The switch limits the search to the selected outline: 1 gives indices 0-3, 2 gives 4-7,
      // and any other value leaves the full range, eye centers included.
      switch (this.currentSelection) {
        case 1:
          end = 4;
          break;
        case 2:
          end = 8;
          index = 4;
          break;
        default:
          break;
      }
      // Starts larger than any on-screen distance, so the first point checked becomes the
      // candidate; a later point must be strictly closer, so ties keep the earlier index.
      int nearestDistance = 1000000;
      while (index < end) {
        int pointDistance = distance(new PointF(event.getX(),
          event.getY()), this.controlPoints.get(index));
        if (pointDistance < nearestDistance) {
          nearestDistance = pointDistance;
          // Returns the list's own PointF, not a copy, so the caller moves the stored point in
          // place.
          nearest = this.controlPoints.get(index);
        }
        index++;
      }
    }
    return nearest;
  }

  private List<PointF> buildEyeOutline(List<PointF> landmarkPoints, boolean unused) {
    ArrayList<PointF> localArrayList = new ArrayList<PointF>();
    PointF leftCenter = landmarkPoints.get(0);
    PointF rightCenter = landmarkPoints.get(1);
    // Eye spacing truncated to an int: centers 215.7 px apart give 215.
    float eyeGap = (int) Math.sqrt((double) ((leftCenter.x - rightCenter.x)
      * (leftCenter.x - rightCenter.x)) + (leftCenter.y - rightCenter.y)
      * (leftCenter.y - rightCenter.y));

    RectF leftEye = new RectF();
    // Half sizes use integer division after truncation: gap 215 gives (int)68.8 = 68, halved to 34
    // px, and (int)51.6 = 51, halved to 25 px, so each eye box is 68 x 50.
    leftEye.left = leftCenter.x - (int) (eyeGap * 0.32f) / 2;
		leftEye.top = leftCenter.y - (int) (eyeGap * 0.24f) / 2;
		leftEye.right = leftCenter.x + (int) (eyeGap * 0.32f) / 2;
		leftEye.bottom = leftCenter.y + (int) (eyeGap * 0.24f) / 2;

    RectF rightEye = new RectF();
		rightEye.left = rightCenter.x - (int) (eyeGap * 0.32f) / 2;
		rightEye.top = rightCenter.y - (int) (eyeGap * 0.24f) / 2;
		rightEye.right = rightCenter.x + (int) (eyeGap * 0.32f) / 2;
		rightEye.bottom = rightCenter.y + (int) (eyeGap * 0.24f) / 2;

    // Callers pick the outline points by index and the landmarkPoints as the last two entries, so this
    // order must be kept.
    localArrayList.add(new PointF(leftEye.left, leftEye.centerY()));
		localArrayList.add(new PointF(leftEye.centerX(), leftEye.top));
		localArrayList.add(new PointF(leftEye.right, leftEye.centerY()));
		localArrayList.add(new PointF(leftEye.centerX(), leftEye.bottom));
		localArrayList.add(new PointF(rightEye.left, rightEye.centerY()));
		localArrayList.add(new PointF(rightEye.centerX(), rightEye.top));
		localArrayList.add(new PointF(rightEye.right, rightEye.centerY()));
		localArrayList.add(new PointF(rightEye.centerX(), rightEye.bottom));
		// The centers are copied into new PointF objects, so dragging them later leaves the input
		// list unchanged.
		localArrayList.add(new PointF(landmarkPoints.get(0).x, landmarkPoints.get(0).y));
		localArrayList.add(new PointF(landmarkPoints.get(1).x, landmarkPoints.get(1).y));

    return localArrayList;
  }

  private void drawTouchLine(Canvas paramCanvas) {
    Paint localPaint = new Paint();
    // The STROKE set below replaces this FILL style; the line is 10 px wide.
    localPaint.setStrokeWidth(10.0F);
    localPaint.setAntiAlias(true);
    localPaint.setStyle(Paint.Style.FILL);
    localPaint.setAlpha(80);
    localPaint.setStyle(Paint.Style.STROKE);
    // Because downX/downY follow the finger and activePoint moves by the same steps, the line
    // keeps roughly the length it had at ACTION_DOWN, linking the finger to the grabbed handle.
    if ((this.touching) && (this.activePoint != null)) {
      localPaint.setColor(Color.RED);
      paramCanvas.drawLine(this.downX, this.downY, this.activePoint.x,
        this.activePoint.y, localPaint);
    }
  }

  private void drawHandles(Canvas paramCanvas, List<PointF> paramList) {
    Paint localPaint = new Paint();
    localPaint.setStrokeWidth(3.0F);
    // Each handle image is centered on its point by subtracting half its size; selections other
    // than 1 and 2 draw none.
    switch (this.currentSelection) {
        default:
            return;
        case 1:
            paramCanvas.drawBitmap(this.leftHandle, (paramList.get(0)).x
                - this.leftHandle.getWidth() / 2,
            (paramList.get(0)).y - this.leftHandle.getHeight() / 2,
                    localPaint);
            paramCanvas.drawBitmap(this.upHandle, (paramList.get(1)).x
                - this.upHandle.getWidth() / 2, (paramList.get(1)).y
                - this.upHandle.getHeight() / 2, localPaint);
            paramCanvas.drawBitmap(this.rightHandle, (paramList.get(2)).x
                - this.rightHandle.getWidth() / 2,
            (paramList.get(2)).y - this.rightHandle.getHeight() / 2,
                    localPaint);
            paramCanvas.drawBitmap(this.downHandle, (paramList.get(3)).x
                - this.downHandle.getWidth() / 2,
            (paramList.get(3)).y - this.downHandle.getHeight() / 2,
                    localPaint);
        break;
        case 2:
            paramCanvas.drawBitmap(this.leftHandle, (paramList.get(4)).x
                - this.leftHandle.getWidth() / 2,
            (paramList.get(4)).y - this.leftHandle.getHeight() / 2,
                    localPaint);
            paramCanvas.drawBitmap(this.upHandle, (paramList.get(5)).x
                - this.upHandle.getWidth() / 2, (paramList.get(5)).y
                - this.upHandle.getHeight() / 2, localPaint);
            paramCanvas.drawBitmap(this.rightHandle, (paramList.get(6)).x
                - this.rightHandle.getWidth() / 2,
            (paramList.get(6)).y - this.rightHandle.getHeight() / 2,
                    localPaint);
            paramCanvas.drawBitmap(this.downHandle, (paramList.get(7)).x
                - this.downHandle.getWidth() / 2,
            (paramList.get(7)).y - this.downHandle.getHeight() / 2,
                    localPaint);
        break;
      }
  }

  private void applyFace(Face face) {
    List<Landmark> landmarks = face.getLandmarks();
    Path localPath = new Path();
    // Reads landmarks 0, 1, 2 and 7 and builds eight points, so it needs more than seven; with
    // fewer it only notifies detectionCallback.
    if (landmarks.size() > 7) {
            // Triangle through landmarks 0, 1 and 7; its bounding width sets the zoom.
            localPath.moveTo((landmarks.get(0)).getPosition().x,(landmarks.get(0)).getPosition().y);
      localPath.lineTo((landmarks.get(1)).getPosition().x, (landmarks.get(1)).getPosition().y);
      localPath.lineTo((landmarks.get(7)).getPosition().x, (landmarks.get(7)).getPosition().y);
      localPath.lineTo((landmarks.get(0)).getPosition().x,(landmarks.get(0)).getPosition().y);
      RectF localBounds = new RectF();
      localPath.computeBounds(localBounds, true);
      // Chosen so the triangle's width fills half the view: bounds 270 px wide in a 1080-px view
      // give 1080 / 540 = 2.
      this.adjustmentScaleFactor = (getWidth() / (localBounds.width() * 2.0F));
      // Uses integer halves of the view size: width 1080 and landmark 2 at x 300 give offsetX 540
      // - 300 = 240.
      this.offsetX = getWidth() / 2 - (landmarks.get(2)).getPosition().x;
      this.offsetY = getHeight() / 2 - (landmarks.get(2)).getPosition().y;
      // Points are built only once, and only after layout gives a width; onSizeChanged and reset
      // clear the list so the next call rebuilds it from the face, discarding user moves.
      if ((this.controlPoints == null) && (getWidth() > 0)) {
        List<PointF> arrayList = new ArrayList<PointF>();
        for (int i = 0; i < landmarks.size() && i < 8; i++) {
                    // Each landmark goes from image to view: shift by the offset, then scale by
                    // the factor about the view center. With factor 2, center x 540 and offset
                    // 240, x 400 maps to (640 - 540) * 2 + 540 = 740.
                    PointF localPointF = new PointF((landmarks.get(i)).getPosition().x + this.offsetX,
                            (landmarks.get(i)).getPosition().y + this.offsetY);
          Matrix localMatrix = new Matrix();
          localMatrix.postScale(this.adjustmentScaleFactor,
            this.adjustmentScaleFactor, getWidth() / 2,
            getHeight() / 2);
          float[] arrayOfFloat = new float[2];
          arrayOfFloat[0] = localPointF.x;
          arrayOfFloat[1] = localPointF.y;
          localMatrix.mapPoints(arrayOfFloat);
          localPointF.x = arrayOfFloat[0];
          localPointF.y = arrayOfFloat[1];
          arrayList.add(localPointF);
        }
        // Only points 0 and 1 feed the outline, taken as the two eye centers.
        this.controlPoints = buildEyeOutline(arrayList, true);
      }
    } else {
        detectionCallback.onNoFaceDetected();
    }
  }

  private void drawLeftEye(Canvas paramCanvas, List<PointF> paramList) {
    Paint localPaint = new Paint();
    Path localPath = new Path();
    // Returns on null or fewer than four points; the size-2 center read below needs the full
    // ten-point layout.
    if (paramList == null || paramList.size() <= 3)
        return;
    localPath.moveTo((paramList.get(0)).x, paramList.get(0).y);
    // Two cubics whose first control point equals their start: left to right bowing toward the top
    // point, then back bowing toward the bottom point, giving a closed eye-shaped loop.
    localPath.cubicTo(paramList .get(0).x,paramList .get(0).y,
            paramList.get(1).x,paramList .get(1).y ,
            paramList.get(2).x, paramList.get(2).y);
    localPath.cubicTo(paramList.get(2).x,
            paramList.get(2).y,
            paramList.get(3).x,
            paramList .get(3).y,
            paramList.get(0).x,
            paramList .get(0).y);
    if ((this.adjustmentMode) && (this.currentSelection == 1)) {
        localPaint.setColor(Color.WHITE);
        localPaint.setStrokeWidth(10.0F);
        localPaint.setAntiAlias(true);
        localPaint.setStyle(Paint.Style.FILL);
        // setAlpha comes after setColor because setColor replaces the alpha; the fill is
        // translucent white over the photo.
        localPaint.setAlpha(80);
        paramCanvas.drawPath(localPath, localPaint);
        localPath.computeBounds(new RectF(), true);
    }

    // Set by reset, restoreEdit and showLeftEditing; until then only the outline fill can show.
    if (!this.leftEyeEnabled) {
        return;
    }

    if (!(this.zoomMode)) {
        localPaint.setColor(Color.RED);
        localPaint.setStyle(Paint.Style.STROKE);
        localPaint.setStrokeWidth(8.0F);
        localPaint.setPathEffect(new DashPathEffect(new float[]{10.0F, 20.0F}, 0));
        float f = this.radius * this.leftRadiusScale;
        // Outside zoomMode, only a dashed red circle of radius times leftRadiusScale is drawn, centered
        // on point size-2.
        paramCanvas.drawCircle((paramList.get(-2 + paramList.size())).x,
                (paramList.get(-2 + paramList.size())).y, f, localPaint);
        return;
    }

    // Overlay size in sourceBitmap pixels: the circle diameter divided by adjustmentScaleFactor.
    // Example: radius 50, leftRadiusScale 1 and factor 2 give 100 / 2 = 50, and the crop below is 1.2
    // times that, 60 px.
    PointF overlaySize = toImageCoords(new PointF(this.radius *  2 * this.leftRadiusScale, 2 *  this.radius *  this.leftRadiusScale));
    // Sizes under one pixel, from a tiny radius scale or a large factor, become 5 so the bitmaps
    // below get a valid size.
    if (overlaySize.x < 1.0F)
        overlaySize.x = 5.0F;
    if (overlaySize.y < 1.0F)
        overlaySize.y = 5.0F;
    // Replaces leftEyeBitmap with a copy scaled to the crop size, which applyColorMask's pairing
    // of pixels by index depends on; later draws rescale from this copy.
    this.leftEyeBitmap = Bitmap.createScaledBitmap(this.leftEyeBitmap, (int) (1.2F * overlaySize.x), (int) (1.2F * overlaySize.y), false);
    paramCanvas.save();
    RectF localRectF2 = new RectF();
    localPath.computeBounds(localRectF2, true);
    toImageCoords(new PointF(this.radius, this.radius));
    // Crop origin: center minus half the eye image, clamped into the bitmap, then pulled back so
    // the crop ends inside it. Width 400, center x 390, crop 60: 390 - 30 = 360, and 360 + 60 >
    // 400, so 340. The crop must fit inside sourceBitmap for createBitmap to succeed.
    int cropLeft = (int) paramList.get(-2 + paramList.size()).x - this.leftEyeBitmap.getWidth() / 2;
    if (cropLeft < 0) {
        cropLeft = 0;
    } else if (cropLeft > this.sourceBitmap.getWidth())
        cropLeft = this.sourceBitmap.getWidth();

    int cropTop = (int) (paramList.get(-2 + paramList.size())).y - this.leftEyeBitmap.getHeight() / 2;
    if (cropTop < 0) {
        cropTop = 0;
    } else if (cropTop > this.sourceBitmap.getHeight())
        cropTop = this.sourceBitmap.getHeight();
    if (cropLeft + (int) (1.2D * overlaySize.x) > this.sourceBitmap.getWidth())
        cropLeft = this.sourceBitmap.getWidth() - (int) (1.2D * overlaySize.x);
    if (cropTop + (int) (1.2D * overlaySize.y) > this.sourceBitmap.getHeight())
        cropTop = this.sourceBitmap.getHeight() - (int) (1.2D * overlaySize.y);
    Bitmap crop = Bitmap.createBitmap(this.sourceBitmap, cropLeft, cropTop, (int) (1.2D * overlaySize.x), (int) (1.2D * overlaySize.y));
    // Photo pixels near the sampled color take the eye image's pixel at the same index.
    crop = applyColorMask(crop, this.leftEyeBitmap, this.leftAvgRed, this.leftAvgGreen, this.leftAvgBlue);
    // Radius 0.5 times the crop width, narrowed to 0.4 times the width by overlayCircle: a 60-px
    // crop gets a 24-px eye circle.
    Bitmap overlay = overlayCircle(crop, this.leftEyeBitmap, this.scaleRatio * crop.getWidth());
    // Centered on the size-2 point and drawn with mPaint, whose alpha comes from
    // setEyeBallTransparency.
    paramCanvas.drawBitmap(overlay, (paramList.get(-2 + paramList.size())).x - overlay.getWidth() / 2, (paramList.get(-2 + paramList.size())).y - overlay.getHeight() / 2, this.mPaint);
    paramCanvas.restore();

  }

    private void handlePan(MotionEvent event) {
        // Pans by incremental steps: each move adds the distance since the previous event, so x
        // going 100, 110, 125 adds 10 then 15 to panX.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                dragging = true;
                break;
                case MotionEvent.ACTION_MOVE:
                // dragging is cleared by onScale, so moves after a pinch are ignored until a new
                // ACTION_DOWN.
                if (dragging) {
                    deltaX = (event.getX() - mTouchStartX );
                    deltaY = (event.getY() - mTouchStartY );
                    panX += deltaX;
                    panY += deltaY;
                    mTouchStartX = event.getX();
                    mTouchStartY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                mTouchStartX = 0;
                mTouchStartY = 0;
                deltaX = 0;
                deltaY = 0;
                dragging = false;
                break;
        }
    }

  private boolean isInTolerance(int value, int reference) {
    // Band is a fraction of the reference, clamped to 0-255: reference 100 gives [40,160]; 200
    // gives a band of 120 and [80,255]; 0 gives [0,0], matching only a zero channel.
    int band = (int)(this.colorTolerance * reference);
    int low = reference - band;
    int high = reference + band;
    if (low < 0)
      low = 0;
    if (high > 255)
      high = 255;
    return ((value >= low) && (value <= high));
  }

  private void drawRightEye(Canvas paramCanvas, List<PointF> paramList) {
    // Needs the eight outline points: the right outline is 4-7 and its center is the last point.
    if (paramList == null || paramList.size() <= 7)
        return;
        Path localPath = new Path();
        Paint localPaint = new Paint();
        localPath.moveTo(paramList.get(4).x, paramList.get(4).y);
        localPath.cubicTo(paramList.get(4).x,
            paramList.get(4).y, paramList.get(5).x,
            paramList.get(5).y, paramList.get(6).x,
            paramList.get(6).y);
        localPath.cubicTo(paramList.get(6).x,
            paramList.get(6).y, paramList.get(7).x,
            paramList.get(7).y, paramList.get(4).x,
            paramList.get(4).y);
        if (adjustmentMode && currentSelection == 2) {
            localPaint.setColor(Color.WHITE);
            localPaint.setStrokeWidth(10.0F);
            localPaint.setAntiAlias(true);
            localPaint.setStyle(Paint.Style.FILL);
            localPaint.setAlpha(80);
            paramCanvas.drawPath(localPath, localPaint);
            RectF localRectF = new RectF();
            localPath.computeBounds(localRectF, true);
        }

        if (rightEyeEnabled) {
            if (!zoomMode) {
                localPaint.setColor(Color.RED);
                localPaint.setStyle(Paint.Style.STROKE);
                localPaint.setStrokeWidth(8.0F);
                localPaint.setPathEffect(new DashPathEffect(new float[]{10.0F, 20.0F}, 0));
                // Dashed circle on the last point with radius times rightRadiusScale.
                paramCanvas.drawCircle(paramList.get(-1 + paramList.size()).x, paramList.get(-1 + paramList.size()).y, radius * rightRadiusScale,
                        localPaint);
            } else {
                PointF overlaySize = toImageCoords(new PointF(radius * 2 * rightRadiusScale, 2 * radius * rightRadiusScale));
                if (overlaySize.x < 1.0F)
                    overlaySize.x = 5.0F;
                if (overlaySize.y < 1.0F)
                    overlaySize.y = 5.0F;
                // Same 1.2 margin as the left eye; both the eye image and the crop get these
                // sizes, so applyColorMask pairs their pixels by index.
                int maskRealWidth = (int) (1.2 * overlaySize.x);
                int maskRealHeight = (int) (1.2 * overlaySize.y);
                rightEyeBitmap = Bitmap.createScaledBitmap(rightEyeBitmap, maskRealWidth, maskRealHeight, false);
                paramCanvas.save();
                RectF localRect = new RectF();
                localPath.computeBounds(localRect, true);

                // Same clamping as in drawLeftEye: clamp into [0, size], then pull back so the
                // crop ends inside sourceBitmap.
                int cropLeft = (int) (paramList.get(-1 + paramList.size())).x - rightEyeBitmap.getWidth() / 2;
                if (cropLeft < 0)
                    cropLeft = 0;
                else if (cropLeft > sourceBitmap.getWidth()) cropLeft = sourceBitmap.getWidth();
                int cropTop = (int) (paramList.get(-1 + paramList.size())).y - rightEyeBitmap.getHeight() / 2;
                if (cropTop < 0) {
                    cropTop = 0;
                } else if (cropTop > sourceBitmap.getHeight())
                    cropTop = sourceBitmap.getHeight();
                if (cropLeft + (int) (1.2D * overlaySize.x) > sourceBitmap.getWidth())
                    cropLeft = sourceBitmap.getWidth() - (int) (1.2D * overlaySize.x);
                if (cropTop + (int) (1.2D * overlaySize.y) > sourceBitmap.getHeight())
                    cropTop = sourceBitmap.getHeight() - (int) (1.2D * overlaySize.y);
                Bitmap crop = Bitmap.createBitmap(sourceBitmap, cropLeft, cropTop, (int) (1.2D * overlaySize.x), (int) (1.2D * overlaySize.y));
                crop = applyColorMask(crop, rightEyeBitmap, rightAvgRed, rightAvgGreen, rightAvgBlue);
                Bitmap overlay = overlayCircle(crop, rightEyeBitmap, scaleRatio * crop.getWidth());
                // Offset by half the scaled eye image, which has the crop's size, so the overlay
                // lands centered on the last point.
                paramCanvas.drawBitmap(overlay, (paramList.get(-1 + paramList.size())).x - rightEyeBitmap.getWidth() / 2, (paramList.get(-1 + paramList.size())).y - rightEyeBitmap.getHeight() / 2, mPaint);
                paramCanvas.restore();
            }
        }
        }

  /**
   * Returns new points and leaves controlPoints unchanged; none while controlPoints is cleared.
   */
  private List<PointF> getControlPointsForSaving() {
    List<PointF> localList
      = new ArrayList<PointF>();

    // The loop ends by return once every point is copied, or at once if controlPoints is null.
    for (int i = 0; ; i++)
    {
      if (controlPoints == null || i >= controlPoints.size())
        return localList;

      PointF localPoint = new PointF(
        controlPoints.get(i).x,
        controlPoints.get(i).y);
      Matrix localMatrix = new Matrix();
        // Inverse of applyFace's mapping: scale by 1/factor about the view center, then subtract
        // the offset. With factor 2, center x 540 and offset 240, view x 740 gives 640, then 400.
        localMatrix.postScale(1.0F /adjustmentScaleFactor,
                1.0F / adjustmentScaleFactor,
                getWidth() / 2,
                getHeight() / 2);
      float[] arrayOfFloat = new float[2];
      arrayOfFloat[0] = localPoint.x;
      arrayOfFloat[1] = localPoint.y;
      localMatrix.mapPoints(arrayOfFloat);
      localPoint.x = arrayOfFloat[0];
      localPoint.y = arrayOfFloat[1];
      localPoint.offset(-offsetX,-offsetY);
      localList.add(localPoint);
    }
  }

  private void createFallbackFace() {
        // Synthetic face built from the bitmap size alone: eyes a quarter width and height from
        // the center, cheeks and mouth around it. An 800 x 600 bitmap puts the eyes at (200,150)
        // and (600,150) and the bottom mouth at (400,450).
        float faceCenterX = sourceBitmap.getWidth() / 2;
        float faceCenterY = sourceBitmap.getHeight() / 2;
        float quarterWidth = faceCenterX / 2.0F;
        float quarterHeight = faceCenterY / 2.0F;
        Landmark leftEye  = new Landmark(new PointF(faceCenterX-quarterWidth, faceCenterY-quarterHeight) , Landmark.LEFT_EYE);
        Landmark rightEye = new Landmark(new PointF(faceCenterX+quarterWidth, faceCenterY-quarterHeight), Landmark.RIGHT_EYE);
        Landmark noseBase = new Landmark(new PointF(faceCenterX, faceCenterY), Landmark.NOSE_BASE);
        Landmark leftCheek = new Landmark(new PointF(faceCenterX-quarterWidth/2,faceCenterY), Landmark.LEFT_CHEEK);
        Landmark rightCheek = new Landmark(new PointF(faceCenterX + quarterWidth/2,faceCenterY), Landmark.RIGHT_CHEEK);
        Landmark leftMouth = new Landmark(new PointF(faceCenterX-quarterWidth/2,faceCenterY + quarterHeight/2), Landmark.LEFT_MOUTH);
        Landmark rightMouth = new Landmark(new PointF(faceCenterX+ quarterWidth/2,faceCenterY + quarterHeight/2), Landmark.RIGHT_MOUTH);
        Landmark bottomMouth = new Landmark(new PointF(faceCenterX,faceCenterY + quarterHeight), Landmark.BOTTOM_MOUTH);

        // Landmarks go in the order applyFace indexes: eyes at 0 and 1, nose base at 2, bottom
        // mouth at 7. The 0-1-7 triangle is half the bitmap wide, so the bitmap width fits the
        // view: 800 px in a 1080-px view gives factor 1.35.
        face = new Face(19, null, faceCenterX, faceCenterY, 0f, 0f, 0f,
                new Landmark[]{leftEye,rightEye, noseBase,leftCheek,rightCheek, leftMouth, rightMouth, bottomMouth}, new Contour[0], 1.0f, 1.0f, 1.0f, Face.UNCOMPUTED_PROBABILITY);
        applyFace(face);
        invalidate();
    }

    public void reset() {
        // Parks the adjusted outline for restoreEdit and clears controlPoints, so the next
        // applyFace rebuilds default outlines from the face.
        this.savedControlPoints = this.controlPoints;
        this.controlPoints = null;
        this.adjustmentMode = false;
        this.zoomMode = false;
        this.currentSelection = 1;
        this.leftEyeEnabled = true;
        this.rightEyeEnabled = false;
        if (this.leftEyeBitmap != null) {
            this.leftEyeBitmap.recycle();
            this.leftEyeBitmap = null;
        }

        if (this.rightEyeBitmap != null) {
            this.rightEyeBitmap.recycle();
            this.rightEyeBitmap = null;
        }
        // Redecodes from mEyeBallResId, replacing the eye images that drawing had rescaled.
        this.leftEyeBitmap = BitmapFactory.decodeResource(getResources(), mEyeBallResId);
        this.rightEyeBitmap = BitmapFactory.decodeResource(getResources(), mEyeBallResId);
    }

    public void setEyeRadii(int leftRadius, int rightRadius) {
        // Slider values are offset by one: 9 gives 1.0 and 0 gives 0.1. No redraw is requested
        // here.
        this.leftRadiusScale = ((leftRadius + 1) / 10.0F);
        this.rightRadiusScale = ((rightRadius + 1) / 10.0F);
    }

  public void setup(Bitmap bitmap, SparseArray<Face> faces,
    NoFaceListener callback) {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
          setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }
    this.detectionCallback = callback;
    this.sourceBitmap = bitmap;
    this.faces = faces;
      // Takes the first face if it has more than seven landmarks; anything else, including null or
      // empty faces, falls back to createFallbackFace.
      if (this.faces != null && this.faces.size() > 0) {
          face = this.faces.valueAt(0);
          if (face.getLandmarks().size() > 7) {
              // If the view has no width yet, applyFace builds no points; onDraw's own applyFace
              // builds them later.
              applyFace(face);
              invalidate();
              return;
          }
      }
      createFallbackFace();
  }

    @Override
    public void onScale(ScaleGestureHandler detector) {
        dragging = false;
        // Factors below 1 are ignored, so this path never sets zoomScale under 1; dragging is
        // cleared so the pinch doesn't also pan.
        if (detector.getScaleFactor() >= 1.0f) {
            zoomScale = detector.getScaleFactor();
            invalidate();
        }
    }

    // Samples the average color of the ring around the left eye center.
    public void computeLeftEyeColor(final List<PointF> paramList) {

        int cropLeft, cropTop;
        // Sample side in sourceBitmap pixels is 2 * radius * leftRadiusScale / adjustmentScaleFactor,
        // without the 1.2 margin used for drawing.
        PointF cropPoint = toImageCoords(new PointF(2 * radius * leftRadiusScale,  2 * radius * leftRadiusScale));
        if (cropPoint.x < 1.0f) {
            cropPoint.x = 5.0f;
        }
        if (cropPoint.y < 1.0f) {
            cropPoint.y = 5.0f;
        }
        // Unlike drawLeftEye, the crop is centered by half the sample size, then clamped the same
        // way. The points must be in sourceBitmap coordinates, as applyEdits provides.
        cropLeft = (int) (paramList.get(-2 + paramList.size()).x - cropPoint.x / 2.0f);
        if (cropLeft < 0) {
            cropLeft = 0;
        } else if (cropLeft > this.sourceBitmap.getWidth())
            cropLeft = sourceBitmap.getWidth();
        cropTop = (int) (paramList.get(-2 + paramList.size()).y - cropPoint.y / 2.0f);
        if (cropTop < 0) {
            cropTop = 0;
        } else if (cropTop > this.sourceBitmap.getHeight())
            cropTop = this.sourceBitmap.getHeight();
        if (cropLeft + (int) cropPoint.x > this.sourceBitmap.getWidth())
            cropLeft = this.sourceBitmap.getWidth() - (int) cropPoint.x;
        if (cropTop + (int) cropPoint.y > this.sourceBitmap.getHeight())
            cropTop = this.sourceBitmap.getHeight() - (int) cropPoint.y;
        Bitmap crop = Bitmap.createBitmap(this.sourceBitmap, cropLeft, cropTop,
                (int) cropPoint.x, (int) cropPoint.y);
        Paint localPaint = new Paint();
        localPaint.setAlpha(255);
        localPaint.setAntiAlias(true);
        localPaint.setDither(true);
        localPaint.setColor(Color.RED);
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        int width = crop.getWidth();
        int height = crop.getHeight();
        float centerX = width / 2;
        float centerY = height / 2;
        // Integer halves: a 50-px sample gives centerX 25, an inner radius of 7.5 and an outer
        // radius of 20.
        float innerRadius = this.innerRatio * centerX;
        Bitmap ring = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(ring);

        // The crop is composited with SRC_IN over the ring that SRC_OUT leaves between the inner
        // and outer circles, so the pupil and the pixels outside stay fully transparent (value 0).
        localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        localCanvas.drawCircle(centerX, centerY, innerRadius, localPaint);
        localCanvas.drawCircle(centerX, centerY, this.outerRatio
                * centerX, localPaint);
        localPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        localCanvas.drawCircle(centerX, centerY, centerX, localPaint);
        localPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        localCanvas.drawBitmap(crop, 0.0F, 0.0F, localPaint);
        int[] maskPixels = new int[ring.getWidth() * ring.getHeight()];
        ring.getPixels(maskPixels,
                0,
                ring.getWidth(),
                0,
                0,
                ring.getWidth(),
                ring.getHeight());
        int count = 0;
        int redTotal = 0;
        int greenTotal = 0;
        int blueTotal = 0;
        int index = 0;
        // Only fully transparent pixels (value 0) are skipped, so an opaque black pixel still
        // counts toward the average.
        while (index < maskPixels.length) {
            int pixel = maskPixels[index];
            if (pixel != 0) {
                redTotal += Color.red(pixel);
                greenTotal += Color.green(pixel);
                blueTotal += Color.blue(pixel);
                count++;
            }
            index++;
        }
        int divisor = count;
        // An empty ring gives averages of 0 instead of a division by zero.
        if (count == 0)
            divisor = 1;
        leftAvgRed = (redTotal / divisor);
        leftAvgGreen = (greenTotal / divisor);
        leftAvgBlue = (blueTotal / divisor);
    }

  public void setCompareMode(boolean compareMode) {
    // updateZoomOutBitmap reads compareMode to decide whether eyes are drawn, so the render is
    // rebuilt at once; sourceBitmap must already be set.
    this.compareMode = compareMode;
    updateZoomOutBitmap();
    invalidate();
  }

    @Override
    public void onFinished() {
        // Undoes getBitmap's reset of zoom and pan; call it after the snapshot has been taken.
        zoomScale = savedZoomScale;
        panX = savedPanX;
        panY = savedPanY;
        invalidate();
    }

  // Samples the average color of the ring around the right eye center.
  public void computeRightEyeColor(final List<PointF> paramList) {
    // Same sampling as computeLeftEyeColor, sized with rightRadiusScale and centered on the last point.
    PointF cropPoint = toImageCoords(new PointF(2 * radius * rightRadiusScale, 2 * radius * rightRadiusScale));
    if (cropPoint.x < 1.0f) {
      cropPoint.x = 5.0f;
    }
    if (cropPoint.y < 1.0f) {
      cropPoint.y = 5.0f;
    }
    // Centered on the last point, the right eye center.
    int cropLeft = (int) (paramList.get(-1 + paramList.size()).x - cropPoint.x / 2.0f);
    if (cropLeft < 0)
      cropLeft = 0;
    else if (cropLeft > this.sourceBitmap.getWidth())
        cropLeft = sourceBitmap.getWidth();
    int cropTop = (int) (paramList.get(-1 + paramList.size()).y - cropPoint.y / 2.0f);
    if (cropTop < 0)
      cropTop = 0;
    else if (cropTop > this.sourceBitmap.getHeight())
        cropTop = this.sourceBitmap.getHeight();
    if (cropLeft + (int) cropPoint.x > this.sourceBitmap.getWidth())
        cropLeft = this.sourceBitmap.getWidth() - (int) cropPoint.x;
    if (cropTop + (int) cropPoint.y > this.sourceBitmap.getHeight())
        cropTop = this.sourceBitmap.getHeight() - (int) cropPoint.y;
    Bitmap crop = Bitmap.createBitmap(this.sourceBitmap, cropLeft, cropTop, (int) cropPoint.x, (int) cropPoint.y);
      Paint paint = new Paint();
    paint.setAlpha(255);
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setColor(Color.RED);
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    int width = crop.getWidth();
    int height = crop.getHeight();
    float centerX = width / 2;
    float centerY = height / 2;
    float innerRadius = innerRatio * centerX;
    Bitmap ring = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(ring);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    canvas.drawCircle(centerX, centerY, innerRadius, paint);
    canvas.drawCircle(centerX, centerY, outerRatio * centerX, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawCircle(centerX, centerY, centerX, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(crop, 0.0F, 0.0F, paint);
    int[] maskPixels = new int[ring.getWidth() * ring.getHeight()];
    ring.getPixels(maskPixels, 0, ring.getWidth(), 0, 0,
    ring.getWidth(), ring.getHeight());
    int count = 0;
    int redTotal = 0;
    int greenTotal = 0;
    int blueTotal = 0;
    for (int index = 0; index < maskPixels.length; index++) {
        if (maskPixels[index] != 0) {
          int pixel = maskPixels[index];
          redTotal += Color.red(pixel);
          greenTotal += Color.green(pixel);
          blueTotal += Color.blue(pixel);
            count++;
        }
    }
    // With no ring pixels the averages become 0.
    if (count == 0)
      count = 1;
    rightAvgRed = (redTotal / count);
    rightAvgGreen = greenTotal / count;
    rightAvgBlue = blueTotal / count;
  }

  public void restoreEdit() {
    // Puts back the list reset parked and goes straight to zoomMode with both eyes on; selection 0
    // hides handles. zoomOutBitmap is not rebuilt here, so onDraw shows the last render.
    this.controlPoints = savedControlPoints;
    this.adjustmentMode = false;
    this.zoomMode = true;
    this.currentSelection = 0;
    this.leftEyeEnabled = true;
    this.rightEyeEnabled = true;
    invalidate();
  }

  public void showLeftEditing() {
    // Turns on the left circle and leaves adjustmentMode, so touches now drag the selected eye
    // center.
    this.leftEyeEnabled = true;
    this.adjustmentMode = false;
    invalidate();
  }

  public void showRightEditing() {
    // Turns on the right circle; the center drag in onTouchEvent is gated on leftEyeEnabled, not
    // on this flag.
    this.rightEyeEnabled = true;
    this.adjustmentMode = false;
    invalidate();
  }

  public void releaseBitmaps() {
      // Recycles every bitmap the view holds, including the one passed to setup, so callers must
      // not use that bitmap afterwards; onDraw then returns early because sourceBitmap is null.
      if (this.zoomOutBitmap != null) {
          this.zoomOutBitmap.recycle();
          this.zoomOutBitmap = null;
      }

      if (this.sourceBitmap != null) {
          this.sourceBitmap.recycle();
          this.sourceBitmap = null;
      }

      if (this.rightEyeBitmap != null) {
          this.rightEyeBitmap.recycle();
          this.rightEyeBitmap = null;
      }

      if (this.leftEyeBitmap != null) {
          this.leftEyeBitmap.recycle();
          this.leftEyeBitmap = null;
      }

      if (this.leftHandle != null) {
          this.leftHandle.recycle();
          this.leftHandle = null;
      }

      if (this.rightHandle != null) {
          this.rightHandle.recycle();
          this.rightHandle = null;
      }

      if (this.upHandle != null) {
          this.upHandle.recycle();
          this.upHandle = null;
      }

      if (this.downHandle != null) {
          this.downHandle.recycle();
          this.downHandle = null;
      }
  }

  public void applyEdits() {
      // Runs on the ApplyEditsTask worker thread: converts controlPoints to image pixels and
      // stores both ring averages for the next eye drawing.
      List<PointF> points = getControlPointsForSaving();
      computeLeftEyeColor(points);
      computeRightEyeColor(points);
  }

  public Bitmap getBitmap() {
      // Draws with zoom and pan reset so the snapshot is the unzoomed view; the user's values wait
      // in the saved fields until onFinished. In zoomMode the result is zoomOutBitmap at its
      // centered position.
      savedZoomScale = zoomScale;
      zoomScale = 1.0f;
      savedPanX = panX;
      savedPanY = panY;
      panX = 0.0f;
      panY = 0.0f;
    Bitmap localBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
            Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(localBitmap);
    draw(localCanvas);
    return localBitmap;
  }

  public boolean getCompareMode() {
    return this.compareMode;
  }

    public void updateZoomOutBitmap() {
    // Eyes are drawn at full image resolution using image-coordinate points, then the result is
    // fitted to the view.
    List<PointF> controlPoints = this.getControlPointsForSaving();

    if (this.zoomOutBitmap != null) {
        zoomOutBitmap.recycle();
        zoomOutBitmap = null;
    }

    this.zoomOutBitmap =
        Bitmap.createBitmap(sourceBitmap.getWidth(),
        sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(this.zoomOutBitmap);
    localCanvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
    // The check reads the field, while the drawing uses the converted local copy.
    if ((this.compareMode) && (this.controlPoints != null)) {
      drawLeftEye(localCanvas, controlPoints);
      drawRightEye(localCanvas, controlPoints);
    }

    // BitmapScaler.createFittedBitmap with FIT sizes the render for the view; the two lines below
    // center whatever size it returns.
    this.zoomOutBitmap =
        BitmapScaler.createFittedBitmap(this.zoomOutBitmap,
                getWidth(), getHeight(),
                BitmapScaler.ScaleMode.FIT);
    // A 1080 x 1920 view and a 1080 x 810 fitted bitmap give left 0 and top (1920 - 810) / 2 =
    // 555.
    this.zoomOutLeft = ((getWidth() - this.zoomOutBitmap.getWidth()) / 2);
    this.zoomOutTop = ((getHeight() - this.zoomOutBitmap.getHeight()) / 2);
  }

  public float getAdjustmentScaleFactor() {
      return this.adjustmentScaleFactor;
  }

  public int getCurrentSelection() {
      return this.currentSelection;
  }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);

        // Nothing draws until setup stored a bitmap and a non-null faces array; an empty array
        // still draws, using the fallback face.
        if ((this.sourceBitmap == null) || (faces == null)) {
          return;
      }
        if ((!this.adjustmentMode) || (this.face == null)) {
            // zoomMode shows only the prerendered bitmap, translated by the pan and then scaled
            // about the view center; without zoomOutBitmap it falls through to the plain drawing.
            if (this.zoomMode && this.zoomOutBitmap != null) {
      paramCanvas.save();
                paramCanvas.translate(panX, panY);
      paramCanvas.scale(zoomScale, zoomScale, getWidth() / 2,getHeight() / 2);
      paramCanvas.drawBitmap(zoomOutBitmap, zoomOutLeft, zoomOutTop, null);
      paramCanvas.restore();
      return;
            }
            // Recomputes scale and offset each frame and builds controlPoints if they were
            // cleared.
            applyFace(this.face);
            paramCanvas.save();
            // Scaling about the center after drawing at offsetX puts landmark 2 at the view
            // center, matching the control points' mapping.
            paramCanvas.scale(adjustmentScaleFactor, adjustmentScaleFactor, getWidth() / 2, getHeight() / 2);
            paramCanvas.drawBitmap(this.sourceBitmap, offsetX, offsetY, null);
            paramCanvas.restore();
      if (this.controlPoints != null) {
        drawLeftEye(paramCanvas, controlPoints);
              drawRightEye(paramCanvas, controlPoints);
      }
    } else {
            applyFace(this.face);
            paramCanvas.save();
            paramCanvas.scale(adjustmentScaleFactor, adjustmentScaleFactor, getWidth() / 2, getHeight() / 2);
            paramCanvas.drawBitmap(this.sourceBitmap, offsetX, offsetY, null);
            paramCanvas.restore();
            if (controlPoints != null) {
                // Handles go under the outlines and the touch line on top.
                drawHandles(paramCanvas, controlPoints);
                drawLeftEye(paramCanvas, controlPoints);
                drawRightEye(paramCanvas, controlPoints);
                drawTouchLine(paramCanvas);
            }
        }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw,
    int oldh) {
    // Outlines are held in view coordinates, so a size change drops them and the next applyFace
    // rebuilds them, losing user adjustments.
    this.controlPoints = null;
    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent) {
      // Three touch modes: adjustmentMode moves the nearest outline handle; otherwise, with
      // leftEyeEnabled and no zoom, the selected eye center is dragged; in zoomMode touches feed
      // pinch zoom and pan.
      if (this.adjustmentMode) {
          this.downX = (int) paramMotionEvent.getX();
          this.downY = (int) paramMotionEvent.getY();
          switch (paramMotionEvent.getAction()) {
              default:
                  break;
              case MotionEvent.ACTION_DOWN:
                  this.activePoint = null;
                  this.activePoint = findNearestPoint(paramMotionEvent);
                  this.lastTouchX = (int) paramMotionEvent.getX();
                  this.lastTouchY = (int) paramMotionEvent.getY();
                  this.touching = true;
                  break;
              case MotionEvent.ACTION_MOVE:
                  if (this.activePoint != null) {
                      // Moves the handle by the finger's step since the previous event, measured
                      // from truncated int positions.
                      this.activePoint.offset(paramMotionEvent.getX() - this.lastTouchX, paramMotionEvent.getY() - this.lastTouchY);
                  }
                  this.lastTouchX = (int) paramMotionEvent.getX();
                  this.lastTouchY = (int) paramMotionEvent.getY();
                  break;
              case MotionEvent.ACTION_UP:
                  this.activePoint = null;
                  this.touching = false;
          }
      } else {
          if (!adjustmentMode && this.leftEyeEnabled && !this.zoomMode) {
              switch (paramMotionEvent.getAction()) {
                  default:
                      break;
                  case MotionEvent.ACTION_DOWN:
                      this.lastTouchX = (int) paramMotionEvent.getX();
                      this.lastTouchY = (int) paramMotionEvent.getY();
                      // Needs controlPoints built; selection 1 grabs the left center (size-2) and
                      // 2 the right (size-1). Other selections keep dragPoint as it was.
                      if (this.currentSelection == 1) {
                          this.dragPoint = this.controlPoints.get(this.controlPoints.size() - 2);
                      } else if (currentSelection == 2)
                          dragPoint = controlPoints.get(-1 + controlPoints.size());
                      break;
                  case MotionEvent.ACTION_MOVE:
                      if (this.dragPoint != null) {
                          this.dragPoint.offset(paramMotionEvent.getX() - this.lastTouchX, paramMotionEvent.getY() - this.lastTouchY);
                      }
                      this.lastTouchX = (int) paramMotionEvent.getX();
                      this.lastTouchY = (int) paramMotionEvent.getY();
                      break;
                  case MotionEvent.ACTION_UP:
                      this.dragPoint = null;
                      break;
              }
          } else {
              if (zoomMode) {
                  // Every event goes to the scale detector first; only single-pointer DOWN and
                  // MOVE reach handlePan.
                  scaleDetector.onTouchEvent(paramMotionEvent);
                  this.pointerCount = paramMotionEvent.getPointerCount();
                  switch(paramMotionEvent.getAction()) {
                      case MotionEvent.ACTION_MOVE:
                          this.pointerCount = paramMotionEvent.getPointerCount();
                          if (pointerCount > 1) {
                              return true;
                          }
                          break;
                      case MotionEvent.ACTION_DOWN:
                          if (pointerCount > 1) {
                              return true;
                          }
                          break;
                      case MotionEvent.ACTION_UP:
                          mTouchStartX = mTouchStartY = 0;
                          // Returns before handlePan, clearing only the start position.
                          return true;
                      default:
                          return true;
                  }
                  handlePan(paramMotionEvent);
              }
              // This branch returns without the shared invalidate; handlePan invalidates on its
              // own moves.
              return true;
          }
      }
    // Redraws after every adjustment or center-drag event, so moved points show at once.
    invalidate();
    return true;
  }

  public void setAdjustmentMode(final boolean adjustmentMode) {
    this.adjustmentMode = adjustmentMode;
    invalidate();
  }

    public void setEditModeDone(boolean done) {
        // AsyncTask.execute must be called on the main thread, where onPreExecute shows the
        // dialog; each call samples and renders anew.
        new ApplyEditsTask().execute();
    }

  public void setEyeBall(int resId) {
    // Stored so reset can redecode the same image.
    mEyeBallResId = resId;
    if (leftEyeBitmap != null) {
        leftEyeBitmap.recycle();
        leftEyeBitmap = null;
    }

    if (rightEyeBitmap != null) {
        rightEyeBitmap.recycle();
        rightEyeBitmap = null;
    }


    this.leftEyeBitmap = BitmapFactory.decodeResource(getResources(), resId);
    this.rightEyeBitmap = BitmapFactory.decodeResource(getResources(), resId);
    // Rebuilds zoomOutBitmap at once, so setup must have run before this.
    updateZoomOutBitmap();
    invalidate();
  }

  public void setEyeBallTransparency(int alpha) {
      // mPaint draws the final eye overlays, so the zoomed render is rebuilt to show the new
      // alpha, e.g. 128 for half opacity.
      this.mPaint.setAlpha(alpha);
      this.updateZoomOutBitmap();
      this.invalidate();
  }

  public void setLeftEyeBallRadius(int size) {
    // Size 10 gives 1.0, with no offset unlike setEyeRadii; 5 halves the circle and the crop.
    this.leftRadiusScale = (size / 10.0F);
    invalidate();
  }

  public void setRightEyeBallRadius(int size) {
    this.rightRadiusScale = (size / 10.0F);
    invalidate();
  }

  public void setAdjustmentScaleFactor(float factor) {
    // Overwritten by the next applyFace, which runs on each draw outside zoomMode.
    this.adjustmentScaleFactor = factor;
  }

  public void setCurrentSelection(int selection) {
      // No redraw is requested; the next invalidate shows the new selection.
      this.currentSelection = selection;
  }

    /**
     * Shows a non-cancelable progress dialog, samples the eye colors in the background, then
     * renders zoomOutBitmap, dismisses the dialog and redraws.
     */
    class ApplyEditsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        protected Void applyInBackground(Void... args) {
            // Runs off the main thread and reads sourceBitmap and controlPoints, which the UI must
            // not change meanwhile.
            applyEdits();
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onFinished(Void result) {
            // dismiss the dialog once done
            super.onPostExecute(result);
            // This onFinished belongs to the task, not to the view's SimpleCallback method. It
            // runs from onPostExecute on the main thread, so onDraw never meets a zoomOutBitmap or
            // eye bitmap that is being replaced.
            zoomMode = true;
            // zoomMode is set before the render so onDraw shows the new bitmap on the invalidate
            // below.
            updateZoomOutBitmap();
            progressDialog.dismiss();
            invalidate();
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background work; the back key can't dismiss it,
            // only onFinished does.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.label_processing_your_eyes));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void[] args) {
            // Delegates to applyInBackground; AsyncTask runs onPostExecute only after this
            // returns.
            return applyInBackground(args);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFinished(result);
        }
    }

}
