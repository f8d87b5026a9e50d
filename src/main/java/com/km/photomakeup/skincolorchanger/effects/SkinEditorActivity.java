/*
 * Screen that recolors the skin in a photo, using the photo path and a mask path read from the
 * launching intent. When a swatch or the color picker yields a color, a background thread averages
 * the photo's color under white mask pixels and shifts every non-black mask pixel by the
 * difference to that color. It writes the result as a JPEG beside the mask, which the image view
 * then shows. Done saves either that file or the unedited photo through SaveImageTask, and
 * onFinished restarts the photo selector as a fresh task.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.km.colorpickerlibrary.ColorPickerDialog;
import com.km.photomakeup.PhotoSelectorScreen;
import com.km.photomakeup.R;
import com.km.photomakeup.hairColorChanger.utils.SaveImageTask;
import com.km.photomakeup.hairColorChanger.views.CircularColorView;
import com.km.photomakeup.skincolorchanger.bitmaps.EditResult;
import com.km.photomakeup.skincolorchanger.utils.SimpleCallback;
import com.km.photomakeup.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SkinEditorActivity extends Activity implements SimpleCallback {

	/**
	 * Mask path from the output_image_path extra. White pixels set the average, black pixels are
	 * left untouched, and its folder receives each edited JPEG.
	 */
	private String outputImagePath;
	private String originalImagePath;
	private ImageView imageView;
	private boolean editDetection = false;
	private LinearLayout colorPickLayout;
	/**
	 * Newest edited JPEG, or null until a recolor writes one; it decides what Done saves. It is
	 * set on the worker thread and read on the UI thread.
	 */
	private File editedFile;

	/**
	 * correctSkinTone calls setPixel, so the bitmap must be mutable. Newer platforms get this
	 * through inMutable, older ones by copying and recycling the immutable decode when copy
	 * returned a new object.
	 */
	@SuppressLint("NewApi")
	private Bitmap loadBitmap() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;
			return BitmapFactory.decodeFile(originalImagePath, options);

		}
		Bitmap decoded = BitmapFactory.decodeFile(originalImagePath);
		Bitmap copy = decoded.copy(decoded.getConfig(), true);
		if (decoded != copy) {
			decoded.recycle();
		}
		return copy;
	}

	/**
	 * The picker opens at white; cancel does nothing and a picked color goes straight to
	 * applySkinColor.
	 */
	public void openColorPicker() {
		ColorPickerDialog colorPicker;

		colorPicker = new ColorPickerDialog(this, Color.WHITE,
				false, new ColorPickerDialog.OnColorPickerListener() {

					@Override
					public void onCancel(ColorPickerDialog dialog) {
					}

					@Override
					public void onColorPicked(
							ColorPickerDialog dialog, int color) {
						applySkinColor(color);
					}
				});
		colorPicker.show();
	}

	/**
	 * Runs correctSkinTone on a new thread behind a progress dialog, then reloads editedFile into
	 * the view on the UI thread. When no edit exists yet, for example after an early return, the
	 * current image stays.
	 */
	public void applySkinColor(int color) {

		final ProgressDialog progressDialog = ProgressDialog.show(this, "",
				getString(R.string.updating_skin_in_photo), true);
		progressDialog.show();
		new Thread(new Runnable() {

			public void run() {
				try {
					correctSkinTone(color);
				} catch (IOException e) {
					Log.v("KM", "Error creating new result", e);

				}
				System.gc();
				progressDialog.dismiss();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (editedFile != null) {
							imageView.setImageURI(Uri.fromFile(editedFile));
						}

					}
				});

			}
		}).start();

	}

	/**
	 * NEW_TASK with CLEAR_TASK starts the photo selector as the only activity of a fresh task, and
	 * finish closes this screen.
	 */
	@Override
	public void onFinished() {
		Intent intent = new Intent(this, PhotoSelectorScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();

	}

	/**
	 * The loops walk the mask's size and read the photo at the same coordinates, so the photo must
	 * be at least as large as the mask in both directions.
	 */
	public void correctSkinTone(int color) throws IOException {

		long startTime = System.currentTimeMillis();
		Bitmap bmp = loadBitmap();
		Bitmap skinBitmap = BitmapFactory.decodeFile(outputImagePath);

		Log.v("KM", "Updating Color w=: " + bmp.getWidth() + ", H="
				+ bmp.getHeight() + " is color recycled:" + bmp.isRecycled());
		short targetRed = (short) ((color >> 16) & 0xFF);
		short targetGreen = (short) ((color >> 8) & 0xFF);
		short targetBlue = (short) ((color >> 0) & 0xFF);

		int black = 0;
		int white = 0;
		int other = 0;

		long totalR = 0;
		long totalG = 0;
		long totalB = 0;

		// First pass counts mask pixels as black, white or other, and sums photo channels only
		// under exactly white mask pixels.
		for (int y = 0; y < skinBitmap.getHeight(); y++) {

			for (int x = 0; x < skinBitmap.getWidth(); x++) {

				if (skinBitmap.getPixel(x, y) == Color.BLACK) {
					black++;

				} else if (skinBitmap.getPixel(x, y) == Color.WHITE) {

					int pixel = bmp.getPixel(x, y);

					white++;
					totalB += (pixel >> 0) & 0xFF;
					totalR += (pixel >> 16) & 0xFF;
					totalG += (pixel >> 8) & 0xFF;

				} else

				{
					other++;

				}
			}

		}

		// With no white pixel there is no skin average to shift from, so the photo stays as it is.
		if (white == 0) {
			return;
		}
		// The shift per channel is target minus average, e.g. average R 180 and target 250 give
		// subR 70.
		int averageRed = (int) (totalR / white);
		short subR = (short) (targetRed - averageRed);

		int averageGreen = (int) (totalG / white);
		short subG = (short) (targetGreen - averageGreen);
		int averageBlue = (int) (totalB / white);
		short subB = (short) (targetBlue - averageBlue);

		// Shifts every pixel whose mask is not exactly black, including the other pixels left out
		// of the average, and clamps each channel to 0..255. For example, R 240 plus subR 70 gives
		// 310, stored as 255. Color.rgb makes the result opaque.
		for (int h = 0; h < skinBitmap.getHeight(); h++) {

			for (int w = 0; w < skinBitmap.getWidth(); w++) {

				if (skinBitmap.getPixel(w, h) != Color.BLACK) {
					int pix = bmp.getPixel(w, h);

					short r = (short) (((pix >> 16) & 0xFF) + subR);
					short g = (short) (((pix >> 8) & 0xFF) + subG);
					short b = (short) (((pix >> 0) & 0xFF) + subB);

					if (r > 255) {
						r = 255;
					}
					if (g > 255) {
						g = 255;
					}
					if (b > 255) {
						b = 255;
					}
					if (r < 0) {
						r = 0;
					}
					if (g < 0) {
						g = 0;
					}
					if (b < 0) {
						b = 0;
					}
					bmp.setPixel(w, h, Color.rgb(r, g, b));

				}
			}

		}
		Log.v("KM", "Total Black Pixels :" + black);
		Log.v("KM", "Total White Pixels :" + white);
		Log.v("KM", "Total Questionable Pixels :" + other);
		Log.v("KM", " Time = " + (System.currentTimeMillis() - startTime)
				+ " ms. AVG  R=" + averageRed + " G=" + averageGreen + " B=" + averageBlue);

		File maskFile = new File(outputImagePath);

		// A millisecond timestamp in the name makes each edit a new file beside the mask rather
		// than replacing the last one.
		File outputFile = new File(maskFile.getParent(), "myedit"
				+ System.currentTimeMillis() + ".jpg");

		FileOutputStream fos;

		editedFile = outputFile;
		fos = new FileOutputStream(outputFile);
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.close();
		bmp.recycle();
		skinBitmap.recycle();

	}

	public void editToCorrectSkin(View v) {
		finish();

	}

	public void onClickCancel(View v) {
		finish();
	}

	/**
	 * With an edit, stores a screen-sized sample of the edited file in EditResult.bitmap and saves
	 * the file. Without one, it saves a fresh full-size decode of the original photo.
	 */
	public void onClickDone(View v) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;

		if (editedFile != null) {
			EditResult.bitmap = BitmapUtils.loadSampledBitmap(this, w, h, true, null,
					editedFile.getAbsolutePath());
			SaveImageTask saveImageTask = new SaveImageTask(this,
					editedFile);
			saveImageTask.execute();
		} else {

			SaveImageTask saveImageTask = new SaveImageTask(this, loadBitmap());
			saveImageTask.execute();

		}

	}

	public void onColorPickClick(View v) {
		colorPickLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.changecolors);

		imageView = findViewById(R.id.changedImage);
		colorPickLayout = findViewById(R.id.textureLayout);
		Intent intent = getIntent();
		if (intent != null) {
			outputImagePath = intent.getStringExtra("output_image_path");
			originalImagePath = intent.getStringExtra("original_image_path");
			editDetection = intent.getBooleanExtra("isEditDetection", false);
			if (editDetection) {
				findViewById(R.id.btnEditToCorrectSkin)
						.setVisibility(View.VISIBLE);
			}

			// The photo path extra is required, since new File(null) throws.
			File originalFile = new File(originalImagePath);
			Log.v("KM",
					"Parent Name:" + originalFile.getParentFile().getName());

			// An OutOfMemoryError while showing the photo is caught and reported with a toast
			// instead of ending the screen.
			try {
				imageView.setImageURI(Uri.fromFile(originalFile));

			} catch (OutOfMemoryError e) {
				System.gc();
				Toast.makeText(this, getString(R.string.loading_fail_message),
						Toast.LENGTH_SHORT).show();
			}
		}

		// add color to colorViews
		((CircularColorView) findViewById(R.id.imageViewColor1))
				.setColor(Color.parseColor("#fadeb9"));
		((CircularColorView) findViewById(R.id.imageViewColor2))
				.setColor(Color.parseColor("#fac4a2"));
		((CircularColorView) findViewById(R.id.imageViewColor3))
				.setColor(Color.parseColor("#fcedc7"));
		((CircularColorView) findViewById(R.id.imageViewColor4))
				.setColor(Color.parseColor("#fabb84"));
		((CircularColorView) findViewById(R.id.imageViewColor5))
				.setColor(Color.parseColor("#a67156"));
		((CircularColorView) findViewById(R.id.imageViewColor6))
				.setColor(Color.parseColor("#9e7c57"));
		((CircularColorView) findViewById(R.id.imageViewColor7))
				.setColor(Color.parseColor("#b89b84"));
		((CircularColorView) findViewById(R.id.imageViewColor8))
				.setColor(Color.parseColor("#f59569"));
	}

	/**
	 * Each of the eight swatches maps to the same hex color it was painted with in onCreate and is
	 * applied right away. The default swatch opens the picker instead, and any other id applies
	 * color 0 with all channels zero.
	 */
	public void setColorCorrectSkin(View v) {

		int color = 0;
		switch (v.getId()) {

		case R.id.imageViewColor1:
			color = Color.parseColor("#fadeb9");
			break;
		case R.id.imageViewColor2:
			color = Color.parseColor("#fac4a2");
			break;
		case R.id.imageViewColor3:
			color = Color.parseColor("#fcedc7");
			break;
		case R.id.imageViewColor4:
			color = Color.parseColor("#fabb84");
			break;
		case R.id.imageViewColor5:
			color = Color.parseColor("#a67156");
			break;
		case R.id.imageViewColor6:
			color = Color.parseColor("#9e7c57");
			break;
		case R.id.imageViewColor7:
			color = Color.parseColor("#b89b84");
			break;
		case R.id.imageViewColor8:
			color = Color.parseColor("#f59569");
			break;
		case R.id.imageViewColorDefault:
			openColorPicker();
			break;
		}
		if (v.getId() != R.id.imageViewColorDefault) {
			applySkinColor(color);
		}

	}

}
