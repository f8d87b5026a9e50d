/*
 * Lets the user paint skin colour onto a photo by hand, then rotate and save the result. onCreate
 * decodes the image named by the original_image_path extra at about screen size while a progress
 * dialog shows. The canvas view's load callback, onComplete, then hands that bitmap to the view.
 * Toolbar taps in onToggleClick switch between brush-size, palette and zoom modes, hiding
 * whichever bottom panel is not in use, and palette taps or the colour picker set the paint
 * colour. onClickDone takes the view's edited bitmap, rotates it by the view's angle and starts a
 * background save task.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.km.colorpickerlibrary.ColorPickerDialog;
import com.km.photomakeup.R;
import com.km.photomakeup.hairColorChanger.utils.BitmapUtils;
import com.km.photomakeup.hairColorChanger.utils.SaveImageTask;
import com.km.photomakeup.hairColorChanger.views.CircularColorView;
import com.km.photomakeup.skincolorchanger.bitmaps.EditResult;
import com.km.photomakeup.skincolorchanger.utils.SimpleCallback;
import com.km.photomakeup.skincolorchanger.utils.VerticalSeekBar;

import java.io.File;

public class ManualEditActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, CompletionListener, RefreshListener,
		SimpleCallback {
	/**
	 * Bottom panel opened by the brush button; it is hidden whenever the palette or zoom is
	 * chosen.
	 */
	private FrameLayout brushLayout;
	private ImageView colorDefaultView, brushSizeView, skinColorView, zoomView;
	private EraseView eraseView;
	private VerticalSeekBar brushSeekBar;
	private ProgressDialog progressDialog;
	/**
	 * Screen-sized decode of the input image; kept until onComplete passes it to eraseView, and
	 * recycled in onDestroy.
	 */
	private Bitmap loadedBitmap;
	private LinearLayout textureLayout;
	private String imagePath;
	/**
	 * brushColor starts as skintone1 and changes only through the colour picker, so it is always
	 * the picker's starting colour.
	 */
	private int screenWidth, screenHeight, brushColor;

	/**
	 * Reads the full display size, which is then used as the target size when decoding the photo
	 * so it is sampled down to roughly the screen.
	 */
	private void measureScreen() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

	}

	/**
	 * Returns a bitmap rotated with bilinear filtering; createBitmap sizes the result to the
	 * rotated bounds, so 90 degrees turns a 400x300 source into 300x400.
	 */
	public Bitmap rotateBitmap(Bitmap src, float degree) {
		// create new matrix object
		Matrix matrix = new Matrix();
		// setup rotation degree
		matrix.postRotate(degree);
		// return bitmap to rotated matrix
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
	}

	/**
	 * Opens the picker seeded with brushColor; cancelling leaves both brushColor and the view's
	 * paint mode unchanged.
	 */
	public void openColorPicker()
	{
	ColorPickerDialog colorPicker = new ColorPickerDialog(this, brushColor, false, new ColorPickerDialog.OnColorPickerListener() {

	@Override
	public void onCancel(ColorPickerDialog dialog) {
	}

	@Override
	public void onColorPicked(ColorPickerDialog dialog, int color) {
	// Stored first so the next picker opens on this colour, then passed to the view as the paint
	// tool colour.
	brushColor = color;
	eraseView.setPaintMode(BWView.TOOL_PAINT,brushColor);
	}
	});
	colorPicker.show();
	}

	/**
	 * Closes the editor when this callback fires.
	 */
	@Override
	public void onFinished() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manual);
		// Default paint colour before any palette or picker choice.
		brushColor = ContextCompat.getColor(this,R.color.skintone1);
		measureScreen();
		brushLayout = findViewById(R.id.brushLayout);
		textureLayout = findViewById(R.id.textureLayout);
		colorDefaultView = findViewById(R.id.imageViewColorDefault);
		brushSeekBar = findViewById(R.id.seekbar_brush);
		brushSeekBar.setOnSeekBarChangeListener(this);
		brushSizeView = findViewById(R.id.imageViewBrushSize);
		skinColorView = findViewById(R.id.imageViewSkinColor);
		zoomView = findViewById(R.id.imageViewZoom);
		eraseView = findViewById(R.id.eraseView);
		// Registers this activity as the view's load listener and touch listener.
		eraseView.setLoadListener(this);
		eraseView.setViewTouchListener(this);
		if (loadedBitmap != null) {
			loadedBitmap.recycle();
			loadedBitmap = null;
		}
		Intent intent = getIntent();
		// The dialog stays up until onComplete dismisses it, even when decoding fails below.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_image));
		progressDialog.show();

		if (intent != null) {
			imagePath = intent.getStringExtra("original_image_path");
			try {
				// On OutOfMemoryError loadedBitmap is left null, so onComplete skips handing it to
				// the view and shows the failure toast.
				loadedBitmap = BitmapUtils.decodeSampledBitmap(this,
						screenWidth, screenHeight, true,
						Uri.fromFile(new File(imagePath)), imagePath);

			} catch (OutOfMemoryError o) {
				o.printStackTrace();

				if (loadedBitmap != null) {
					loadedBitmap.recycle();
					loadedBitmap = null;
					System.gc();
				}
				Toast.makeText(this, getString(R.string.loading_fail_message),
						Toast.LENGTH_SHORT).show();

			}
		}

		
		((CircularColorView) findViewById(R.id.imageViewColor1)).setColor(Color.parseColor("#fadeb9"));
		((CircularColorView) findViewById(R.id.imageViewColor2)).setColor(Color.parseColor("#fac4a2"));
		((CircularColorView) findViewById(R.id.imageViewColor3)).setColor(Color.parseColor("#fcedc7"));
		((CircularColorView) findViewById(R.id.imageViewColor4)).setColor(Color.parseColor("#fabb84"));
		((CircularColorView) findViewById(R.id.imageViewColor5)).setColor(Color.parseColor("#a67156"));
		((CircularColorView) findViewById(R.id.imageViewColor6)).setColor(Color.parseColor("#9e7c57"));
		((CircularColorView) findViewById(R.id.imageViewColor7)).setColor(Color.parseColor("#b89b84"));
		((CircularColorView) findViewById(R.id.imageViewColor8)).setColor(Color.parseColor("#f59569"));
	}

	@Override
	protected void onDestroy() {
		// Recycles the decoded source; eraseView then releases its own resources before the
		// superclass teardown.
		if (loadedBitmap != null) {
			loadedBitmap.recycle();
		}
		if (eraseView != null) {
			eraseView.release();
		}
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Seek bar progress is used directly as the brush size, for user drags and programmatic
		// changes alike.
		eraseView.setBrushSize(progress);
	}

	public void onRedoClick(View view) {
		eraseView.redo();
	}

	public void onSaveClick(View view) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Handles the three toolbar buttons: each marks its own icon as selected, resets the others
	 * and shows or hides its panel; brush and zoom also turn off the view's auto mode.
	 */
	public void onToggleClick(View view) {
		switch (view.getId()) {
		case R.id.imageViewBrushSize:
			// Zoom and auto mode are turned off before the panel toggles, so this happens whether
			// the panel opens or closes.
			eraseView.setZoom(false);
			eraseView.setAutoMode(false);
			if (!brushLayout.isShown()) {
				skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
				zoomView.setImageResource(R.drawable.skin_btn_zoom_normal);
				brushSizeView.setImageResource(R.drawable.btn_brush_selected);

				// Opening slides the panel up and hides the palette so only one bottom panel
				// shows.
				brushLayout.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.bottom_to_up_anim));
				brushLayout.setVisibility(View.VISIBLE);

				textureLayout.setVisibility(View.INVISIBLE);
			} else {

				brushSizeView.setImageResource(R.drawable.btn_brush_normal);
				brushLayout.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.top_to_bottom_anim));

				brushLayout.setVisibility(View.INVISIBLE);
			}
			break;
		// The palette button turns zoom off but leaves auto mode as it is.
		case R.id.imageViewSkinColor:
			eraseView.setZoom(false);
			if (!textureLayout.isShown()) {
				brushSizeView.setImageResource(R.drawable.btn_brush_normal);
				zoomView.setImageResource(R.drawable.skin_btn_zoom_normal);
				skinColorView.setImageResource(R.drawable.btn_colorpicker_selected);

				textureLayout.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.bottom_to_up_anim));
				textureLayout.setVisibility(View.VISIBLE);
				brushLayout.setVisibility(View.INVISIBLE);
			} else {

				brushLayout.setVisibility(View.INVISIBLE);
				skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
				textureLayout.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.top_to_bottom_anim));
				textureLayout.setVisibility(View.INVISIBLE);
			}
			break;
		// Zoom is not a toggle: every tap selects it, hides both panels and redraws the view in
		// zoom mode.
		case R.id.imageViewZoom:
			zoomView.setImageResource(R.drawable.skin_btn_zoom_selected);
			textureLayout.setVisibility(View.INVISIBLE);
			brushLayout.setVisibility(View.INVISIBLE);
			brushSizeView.setImageResource(R.drawable.btn_brush_normal);
			skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
			eraseView.setZoom(true);
			eraseView.setAutoMode(false);
			eraseView.invalidate();
			break;
		default:
			break;
		}
	}

	public void onUndoClick(View view) {
		eraseView.undo();
	}

	/**
	 * Load callback from eraseView: it first dismisses the progress dialog from onCreate, then
	 * passes in the decoded bitmap, or shows a failure toast if decoding failed.
	 */
	@Override
	public void onComplete() {

		progressDialog.dismiss();

		try {
			if (loadedBitmap != null) {

				eraseView.setPickedBitmap(loadedBitmap);
			} else {
				Toast.makeText(this, getString(R.string.loading_fail_message),Toast.LENGTH_SHORT).show();
			}
		} catch (OutOfMemoryError o) {
			if (loadedBitmap != null) {
				loadedBitmap.recycle();
				loadedBitmap = null;
				System.gc();
			}
			Toast.makeText(this, getString(R.string.loading_fail_message),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each preset swatch puts the view in paint mode with its matching skintone colour resource
	 * without changing brushColor; the default swatch opens the picker instead.
	 */
	public void setColorCorrectSkin(View view) {
		switch (view.getId()) {
		case R.id.imageViewColor1:
			skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
			colorDefaultView.setImageResource(R.drawable.ic_color);
			eraseView.setPaintMode(BWView.TOOL_PAINT,ContextCompat.getColor(ManualEditActivity.this,R.color.skintone1));
			break;
		case R.id.imageViewColor2:
			skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
			colorDefaultView.setImageResource(R.drawable.ic_color);
			eraseView.setPaintMode(BWView.TOOL_PAINT,ContextCompat.getColor(ManualEditActivity.this,R.color.skintone2));
			break;
		case R.id.imageViewColor3:
			skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
			colorDefaultView.setImageResource(R.drawable.ic_color);
			eraseView.setPaintMode(BWView.TOOL_PAINT,ContextCompat.getColor(ManualEditActivity.this,R.color.skintone3));
			break;
		case R.id.imageViewColor4:
			skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
			colorDefaultView.setImageResource(R.drawable.ic_color);
			eraseView.setPaintMode(BWView.TOOL_PAINT,ContextCompat.getColor(ManualEditActivity.this,R.color.skintone4));
			break;
		case R.id.imageViewColor5:
			skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
			colorDefaultView.setImageResource(R.drawable.ic_color);
			eraseView.setPaintMode(BWView.TOOL_PAINT,ContextCompat.getColor(ManualEditActivity.this,R.color.skintone5));
			break;
		case R.id.imageViewColor6:
			skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
			colorDefaultView.setImageResource(R.drawable.ic_color);
			eraseView.setPaintMode(BWView.TOOL_PAINT,ContextCompat.getColor(ManualEditActivity.this,R.color.skintone6));
			break;
		case R.id.imageViewColor7:
			skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
			colorDefaultView.setImageResource(R.drawable.ic_color);
			eraseView.setPaintMode(BWView.TOOL_PAINT,ContextCompat.getColor(ManualEditActivity.this,R.color.skintone7));
			break;
		case R.id.imageViewColor8:
			skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
			colorDefaultView.setImageResource(R.drawable.ic_color);
			eraseView.setPaintMode(BWView.TOOL_PAINT,ContextCompat.getColor(ManualEditActivity.this,R.color.skintone8));
			break;
		case R.id.imageViewColorDefault:
			colorDefaultView.setImageResource(R.drawable.ic_color);
			skinColorView.setImageResource(R.drawable.btn_colorpicker_normal);
			openColorPicker();
			break;
		}
		// Runs after every tap, including ids not matched above, so the palette always slides down
		// after a choice.
		textureLayout.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.top_to_bottom_anim));
		textureLayout.setVisibility(View.INVISIBLE);

	}

	/**
	 * Touch callback from the view: hides both bottom panels.
	 */
	@Override
	public void refresh() {
		brushLayout.setVisibility(View.INVISIBLE);
		textureLayout.setVisibility(View.INVISIBLE);
	}

	public void onClickDone(View view) {	
		// EditResult.result holds the rotated output in a static field; the save task gets the
		// same bitmap.
		EditResult.result=rotateBitmap(	eraseView.getSavedBitmap(),eraseView.getRotationAngle());
		new SaveImageTask(this, EditResult.result).execute();

	}

	/**
	 * Leaves without saving, so edits made in eraseView are not written out.
	 */
	public void onClickCancel(View view) {
		finish();
	}
}
