/*
 * Shows the processed image under an instruction overlay, then routes the user to one of three
 * editors. The options panel slides in and out through chooseOptions, and the back button closes
 * it first. CorrectSkinActivity and SkinEditorActivity receive both the original and output image
 * paths, while ManualEditActivity receives only the original. Each route finishes this screen, so
 * pressing back in the next editor does not return here.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.km.photomakeup.R;
import com.km.photomakeup.util.BitmapUtils;

import java.io.File;

public class ModeSelectionActivity extends Activity {
	private String originalImagePath, outputImagePath;
	private LinearLayout optionsLayout;
	private RelativeLayout instructionContainer;
	private ImageView closeInstructionButton;
	private ImageView previewImage;
	private Bitmap previewBitmap;

	/**
	 * Method to start correct skin activity
	 * 
	 * @param looksGood
	 */
	public void openCorrectSkin(boolean looksGood) {
		// The looksgood flag is passed on to the next screen; editToCorrectSkin always passes
		// false.
		Intent intent = new Intent(this, CorrectSkinActivity.class);
		intent.putExtra("original_image_path", originalImagePath);
		intent.putExtra("output_image_path", outputImagePath);
		intent.putExtra("looksgood", looksGood);
		startActivity(intent);
		finish();
	}

	/**
	 * Toggles only between VISIBLE and INVISIBLE, so a panel set to GONE is left unchanged. Hiding
	 * starts the animation before the change, while showing makes the view visible first so the
	 * slide-in is drawn.
	 */
	public void chooseOptions(View view) {
		if (optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_to_right));
			optionsLayout.setVisibility(View.INVISIBLE);
		} else if (optionsLayout.getVisibility() == View.INVISIBLE) {
			optionsLayout.setVisibility(View.VISIBLE);
			optionsLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_from_left));

		}
	}

	public void editToCorrectSkin(View view) {
		optionsLayout.setVisibility(View.INVISIBLE);
		openCorrectSkin(false);
	}

	/**
	 * Skips correction and opens the editor with both image paths.
	 */
	public void looksGood(View view) {
		Intent intent = new Intent(this, SkinEditorActivity.class);
		optionsLayout.setVisibility(View.INVISIBLE);
		intent.putExtra("original_image_path", originalImagePath);
		intent.putExtra("output_image_path", outputImagePath);
		startActivity(intent);
		finish();
	}

	public void manuallyEdit(View view) {
		optionsLayout.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(this, ManualEditActivity.class);
		intent.putExtra("original_image_path", originalImagePath);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open options panel.
		if (optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.setVisibility(View.INVISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mode_selection);
		previewImage = findViewById(R.id.imageView_bw_image);
		optionsLayout = findViewById(R.id.layoutChooseOptions);
		instructionContainer = findViewById(R.id.instruction_container);
		closeInstructionButton = findViewById(R.id.close_inst);
		Intent intent = getIntent();
		if (intent != null) {
			originalImagePath = intent.getStringExtra("original_image_path");
			outputImagePath = intent.getStringExtra("output_image_path");
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = displayMetrics.heightPixels;
			// Both paths come from the launching intent, and the output image is the one decoded
			// for the preview.
			Bitmap bm = BitmapUtils.loadSampledBitmap(this, screenWidth, screenHeight, false, Uri.fromFile(new File(outputImagePath)), null);
			previewImage.setImageBitmap(bm);
			DisplayMetrics d = getResources().getDisplayMetrics();
			// This decode replaces the earlier one in the image view and is kept in a field so
			// onDestroy can recycle it.
			previewBitmap = BitmapUtils.loadSampledBitmap(this, d.widthPixels, d.heightPixels, true, Uri.fromFile(new File(outputImagePath)), outputImagePath);
			previewImage.setImageBitmap(previewBitmap);
			// The overlay opens with a zoom-in on every create; its close button zooms it out and
			// sets GONE so it no longer takes layout space.
			instructionContainer.setVisibility(View.VISIBLE);
			instructionContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in));
			closeInstructionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					instructionContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out));
					instructionContainer.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the preview pixels when the screen closes.
		if (previewBitmap != null) {
			previewBitmap.recycle();
			System.gc();
		}
		super.onDestroy();
	}
}
