/*
 * Lets the user correct a skin mask image and then tint it with skin colours, before handing the
 * result to the skin editor. onCreate reads file paths from the launching Intent, shows a progress
 * dialog and loads a screen-sized bitmap from the output path. The BWView calls back onComplete,
 * which dismisses the dialog and gives it that bitmap. Toolbar handlers then drive the view's
 * brush size, zoom, white/black brush, undo/redo and colour tools. onClickDone crops the view's
 * bitmap to the drawn image, writes it as JPEG over the same output path and opens
 * SkinEditorActivity.
 */
package com.km.photomakeup.skincolorchanger.effects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.km.colorpickerlibrary.ColorPickerDialog;
import com.km.photomakeup.R;
import com.km.photomakeup.skincolorchanger.utils.VerticalSeekBar;
import com.km.photomakeup.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Registers itself with the BWView through setLoadListener and setViewTouchListener, so onComplete
 * and refresh run when the view calls them. It also handles the brush seek bar.
 */
public class CorrectSkinActivity extends Activity implements SeekBar.OnSeekBarChangeListener, CompletionListener, RefreshListener {

    private VerticalSeekBar brushSeekBar;
    private LinearLayout optionLayout;
    private FrameLayout brushLayout;
    private ImageView brushSizeButton, zoomButton, brushTypeButton;
    private TextView commandText;
    /**
     * Last colour chosen in the colour picker. It seeds the picker the next time it opens, and
     * stays 0 until a colour is first picked.
     */
    private int paintColor;
    /**
     * The drawing surface that every handler here forwards to. It is looked up in onCreate, so
     * handlers must not run before that.
     */
    private BWView eraseView;
    /**
     * Created and shown in onCreate and dismissed only in onComplete.
     */
    private ProgressDialog loadingDialog;
    /**
     * Screen-sampled copy of the image at outputImagePath. It is recycled on an out-of-memory
     * error and in onDestroy.
     */
    private Bitmap sourceBitmap;
    /**
     * The output path is both the file loaded at start and the file overwritten on Done. The
     * original path is only passed on to the next screen.
     */
    private String outputImagePath, originalImagePath;
    /**
     * Set from the "looksgood" extra. When true, the screen opens straight into colour application
     * with the mask tools hidden.
     */
    private boolean lookGoodMode;
    /**
     * Filled by readScreenSize and used as the bounds for sampling the loaded bitmap.
     */
    private int screenWidth, screenHeight;

    /**
     * Eight preset skin-tone buttons plus one that opens the free colour picker. Exactly one shows
     * its selected drawable at a time.
     */
    private ImageView colorButton1, colorButton2, colorButton3, colorButton4, colorButton5, colorButton6, colorButton7, colorButton8, defaultColorButton;


    /**
     * Reads the default display's pixel size. It must run before the bitmap is loaded, or both
     * bounds would still be 0.
     */
    private void readScreenSize() {
        final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Opens a picker seeded with the last chosen colour. Only a confirmed pick changes anything,
     * and cancelling leaves both paintColor and the view untouched.
     */
    public void showColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog(
                this, paintColor, false,
                new ColorPickerDialog.OnColorPickerListener() {
                    @Override
                    public void onColorPicked(ColorPickerDialog pickerDialog, int color) {
                        // Stored first so a later picker opening starts from this colour, then
                        // painted with the same paint tool as the preset buttons.
                        paintColor = color;
                        eraseView.applyColor(BWView.TOOL_PAINT, paintColor);
                    }

                    @Override
                    public void onCancel(ColorPickerDialog pickerDialog) {
                    }
                });
        dialog.show();
    }

    /**
     * Called back by the view. It hides the brush-size panel without animation and without
     * resetting the brush button icon, unlike the toggle in onToggleClick.
     */
    @Override
    public void refresh() {
        brushLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onComplete() {
        loadingDialog.dismiss();
        try {
            if (sourceBitmap != null) {
                eraseView.setPickedBitmap(sourceBitmap);
            } else {
                Toast.makeText(CorrectSkinActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
            }
        } catch (OutOfMemoryError e) {
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
                System.gc();
            }
            Toast.makeText(CorrectSkinActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves without saving; the file at outputImagePath keeps its earlier content.
     */
    public void onClickCancel(View view) {
        finish();
    }

    /**
     * Saves the corrected image over the file it was loaded from, then opens the skin editor on
     * it.
     */
    public void onClickDone(View v) {
        File outputFile = new File(outputImagePath);
        Bitmap b = eraseView.getErasedBitmap();
        RectF drawableRect = eraseView.getImageRect();
        // The view's bitmap can be larger than the drawn image, so it is cut to the image
        // rectangle. Casting truncates: a rect of left 12.7, top 40.2, width 700.6, height 900.9
        // gives x 12, y 40, width 700, height 900. createBitmap requires x plus width and y plus
        // height to fit inside the source and both sizes to be above 0, or it throws.
        b = Bitmap.createBitmap(b, (int) drawableRect.left, (int) drawableRect.top, (int) drawableRect.width(), (int) drawableRect.height());
        try {
            // Quality 100 keeps JPEG loss as low as that format allows for the mask the next
            // screen reads.
            FileOutputStream fos = new FileOutputStream(outputFile);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // Without the corrected mask the skin tone screen has nothing to work from.
            Toast.makeText(this, R.string.saving_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, SkinEditorActivity.class);
        intent.putExtra("original_image_path", originalImagePath);
        intent.putExtra("output_image_path", outputFile.getAbsolutePath());
        // Tells SkinEditorActivity that the detection result was edited by hand. This activity
        // stays on the back stack, unlike in onManualModeClick.
        intent.putExtra("isEditDetection", true);
        startActivity(intent);
    }

    /**
     * Only leaves zoom mode so touches act on the image again; colour choice itself happens in
     * setColorCorrectSkin.
     */
    public void onColorPickClick(View view) {
        eraseView.setZoom(false);
    }

    /**
     * Order matters: the window feature must be requested before setContentView, and views and
     * screen size must be ready before the bitmap is loaded. The dialog is shown before loading so
     * it is up until onComplete dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_correct_skin);

        readScreenSize();
        optionLayout = findViewById(R.id.correct_skin_option);
        brushLayout = findViewById(R.id.brushLayout);
        brushSeekBar = findViewById(R.id.seekbar_brush);
        brushSeekBar.setOnSeekBarChangeListener(this);

        colorButton1 = findViewById(R.id.imageViewColor1);
        colorButton2 = findViewById(R.id.imageViewColor2);
        colorButton3 = findViewById(R.id.imageViewColor3);
        colorButton4 = findViewById(R.id.imageViewColor4);
        colorButton5 = findViewById(R.id.imageViewColor5);
        colorButton6 = findViewById(R.id.imageViewColor6);
        colorButton7 = findViewById(R.id.imageViewColor7);
        colorButton8 = findViewById(R.id.imageViewColor8);

        defaultColorButton = findViewById(R.id.imageViewColorDefault);

        brushSizeButton = findViewById(R.id.imageViewBrushSize);
        zoomButton = findViewById(R.id.imageViewZoom);
        brushTypeButton = findViewById(R.id.imageViewBrushType);
        // The tag records which brush is active; onToggleClick compares against it, so it must be
        // set before the first tap. The brush starts as non-skin.
        brushTypeButton.setTag(R.drawable.toggle_nonskin);
        commandText = findViewById(R.id.textView_command);
        eraseView = findViewById(R.id.eraseView);
        eraseView.setLoadListener(this);
        eraseView.setViewTouchListener(this);

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        Intent i = getIntent();

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_image));
        loadingDialog.show();

        // With no Intent nothing is loaded and both paths stay null.
        if (i != null) {
            outputImagePath = i.getStringExtra("output_image_path");
            originalImagePath = i.getStringExtra("original_image_path");
            lookGoodMode = i.getBooleanExtra("looksgood", false);
            // Look-good mode hides the mask tools and switches the prompt to colour application.
            // onDoneClick reaches the same view state later, without changing the prompt.
            if (lookGoodMode) {
                optionLayout.setVisibility(View.INVISIBLE);
                brushLayout.setVisibility(View.INVISIBLE);
                commandText.setText(R.string.apply_colors);
                eraseView.setLookGoodMode(true);
            } else {
                eraseView.setLookGoodMode(false);
            }

            // The image is sampled to about screen size to limit memory. On an out-of-memory error
            // sourceBitmap stays null, and onComplete then only shows a failure toast.
            try {
                sourceBitmap = BitmapUtils.loadSampledBitmap(this, screenWidth, screenHeight, true, Uri.fromFile(new File(outputImagePath)), outputImagePath);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (sourceBitmap != null) {
                    sourceBitmap.recycle();
                    sourceBitmap = null;
                    System.gc();
                }
                Toast.makeText(CorrectSkinActivity.this, getString(R.string.loading_fail_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Frees the bitmap and the view's resources before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        if (eraseView != null) {
            eraseView.release();
        }
        super.onDestroy();
    }

    /**
     * Ends mask correction and moves to colour application. GONE, not INVISIBLE, also gives up the
     * panel's layout space.
     */
    public void onDoneClick(View view) {

        brushLayout.setVisibility(View.GONE);
        optionLayout.setVisibility(View.INVISIBLE);
        eraseView.setLookGoodMode(true);
    }

    /**
     * Passes only the original image, so manual editing starts over from it. finish removes this
     * screen, so Back will not return here.
     */
    public void onManualModeClick(View view) {
        Intent intent = new Intent(this, ManualEditActivity.class);
        intent.putExtra("original_image_path", originalImagePath);
        startActivity(intent);
        finish();
    }

    /**
     * Forwards every change, including ones not made by the user, straight to the view as a brush
     * size. It therefore relies on the seek bar's range being a valid size.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        eraseView.setBrushSize(progress);
    }

    /**
     * Undo and redo history lives entirely in the view.
     */
    public void onRedoClick(View view) {
        eraseView.redo();
    }

    public void onSaveClick(View view) {

    }

    /**
     * These two are required by the seek bar listener; size changes are fully handled in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Both toggles first leave zoom and auto mode so the next touch paints.
     */
    public void onToggleClick(View view) {
        int id = view.getId();
        int resId;
        switch (id) {
            case R.id.imageViewBrushSize:
                eraseView.setZoom(false);
                eraseView.setAutoMode(false);
                // isShown is false while the panel is INVISIBLE or GONE, so the first tap slides
                // it up. Opening the panel also clears the zoom button's selected look.
                if (!brushLayout.isShown()) {
                    brushLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
                    brushLayout.setVisibility(View.VISIBLE);
                    resId = R.drawable.btn_brush_selected;
                    brushSizeButton.setImageResource(resId);
                    resId = R.drawable.skin_btn_zoom_normal;
                    zoomButton.setImageResource(resId);
                } else {
                    resId = R.drawable.btn_brush_normal;
                    brushSizeButton.setImageResource(resId);
                    brushLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));
                    brushLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.imageViewBrushType:
                eraseView.setZoom(false);
                eraseView.setAutoMode(false);
                resId = R.drawable.toggle_skin;
                // getTag returns a boxed Integer, so equals compares resource ids by value.
                // Starting from toggle_nonskin, the first tap paints white and sets toggle_skin,
                // and the next tap paints black and sets toggle_nonskin back.
                if (brushTypeButton.getTag().equals(resId)) {
                    eraseView.setPaintColor(Color.BLACK);
                    resId = R.drawable.toggle_nonskin;
                    brushTypeButton.setTag(resId);
                } else {
                    eraseView.setPaintColor(Color.WHITE);
                    brushTypeButton.setTag(resId);
                }
                brushTypeButton.setImageResource(resId);
                break;
        }
    }

    public void onUndoClick(View view) {
        eraseView.undo();
    }

    /**
     * Turns zoom on and hides the brush panel at once, without animation, and marks brush as not
     * selected. invalidate makes the view redraw in its new mode.
     */
    public void onZoomClick(View view) {
        brushLayout.setVisibility(View.GONE);

        int resId = R.drawable.btn_brush_normal;
        brushSizeButton.setImageResource(resId);

        resId = R.drawable.skin_btn_zoom_selected;
        zoomButton.setImageResource(resId);

        eraseView.setZoom(true);
        eraseView.setAutoMode(false);
        eraseView.invalidate();
    }

    /**
     * Each case marks one button selected and the rest normal, then applies its preset tone with
     * the paint tool.
     */
    public void setColorCorrectSkin(View view) {


        int id = view.getId();
        switch (id) {
            case R.id.imageViewColor1:
                colorButton1.setImageResource(R.drawable.ic_skintone_1_selected);
                colorButton2.setImageResource(R.drawable.ic_skintone_2_normal);
                colorButton3.setImageResource(R.drawable.ic_skintone_3_normal);
                colorButton4.setImageResource(R.drawable.ic_skintone_4_normal);
                colorButton5.setImageResource(R.drawable.ic_skintone_5_normal);
                colorButton6.setImageResource(R.drawable.ic_skintone_6_normal);
                colorButton7.setImageResource(R.drawable.ic_skintone_7_normal);
                colorButton8.setImageResource(R.drawable.ic_skintone_8_normal);
                defaultColorButton.setImageResource(R.drawable.btn_defaultcolors_normal);
                eraseView.applyColor(BWView.TOOL_PAINT, Color.parseColor("#fadeb9"));
                break;
            case R.id.imageViewColor2:
                colorButton2.setImageResource(R.drawable.ic_skintone_2_selected);
                colorButton1.setImageResource(R.drawable.ic_skintone_1_normal);
                colorButton3.setImageResource(R.drawable.ic_skintone_3_normal);
                colorButton4.setImageResource(R.drawable.ic_skintone_4_normal);
                colorButton5.setImageResource(R.drawable.ic_skintone_5_normal);
                colorButton6.setImageResource(R.drawable.ic_skintone_6_normal);
                colorButton7.setImageResource(R.drawable.ic_skintone_7_normal);
                colorButton8.setImageResource(R.drawable.ic_skintone_8_normal);
                defaultColorButton.setImageResource(R.drawable.btn_defaultcolors_normal);
                eraseView.applyColor(BWView.TOOL_PAINT, Color.parseColor("#fac4a2"));
                break;
            case R.id.imageViewColor3:
                colorButton3.setImageResource(R.drawable.ic_skintone_3_selected);
                colorButton1.setImageResource(R.drawable.ic_skintone_1_normal);
                colorButton2.setImageResource(R.drawable.ic_skintone_2_normal);
                colorButton4.setImageResource(R.drawable.ic_skintone_4_normal);
                colorButton5.setImageResource(R.drawable.ic_skintone_5_normal);
                colorButton6.setImageResource(R.drawable.ic_skintone_6_normal);
                colorButton7.setImageResource(R.drawable.ic_skintone_7_normal);
                colorButton8.setImageResource(R.drawable.ic_skintone_8_normal);
                defaultColorButton.setImageResource(R.drawable.btn_defaultcolors_normal);
                eraseView.applyColor(BWView.TOOL_PAINT, Color.parseColor("#fcedc7"));
                break;
            case R.id.imageViewColor4:
                colorButton4.setImageResource(R.drawable.ic_skintone_4_selected);
                colorButton1.setImageResource(R.drawable.ic_skintone_1_normal);
                colorButton2.setImageResource(R.drawable.ic_skintone_2_normal);
                colorButton3.setImageResource(R.drawable.ic_skintone_3_normal);
                colorButton5.setImageResource(R.drawable.ic_skintone_5_normal);
                colorButton6.setImageResource(R.drawable.ic_skintone_6_normal);
                colorButton7.setImageResource(R.drawable.ic_skintone_7_normal);
                colorButton8.setImageResource(R.drawable.ic_skintone_8_normal);
                defaultColorButton.setImageResource(R.drawable.btn_defaultcolors_normal);
                eraseView.applyColor(BWView.TOOL_PAINT, Color.parseColor("#fabb84"));
                break;
            case R.id.imageViewColor5:
                colorButton5.setImageResource(R.drawable.ic_skintone_5_selected);
                colorButton1.setImageResource(R.drawable.ic_skintone_1_normal);
                colorButton2.setImageResource(R.drawable.ic_skintone_2_normal);
                colorButton3.setImageResource(R.drawable.ic_skintone_3_normal);
                colorButton4.setImageResource(R.drawable.ic_skintone_4_normal);
                colorButton6.setImageResource(R.drawable.ic_skintone_6_normal);
                colorButton7.setImageResource(R.drawable.ic_skintone_7_normal);
                colorButton8.setImageResource(R.drawable.ic_skintone_8_normal);
                defaultColorButton.setImageResource(R.drawable.btn_defaultcolors_normal);
                eraseView.applyColor(BWView.TOOL_PAINT, Color.parseColor("#a67156"));
                break;
            case R.id.imageViewColor6:
                colorButton6.setImageResource(R.drawable.ic_skintone_6_selected);
                colorButton1.setImageResource(R.drawable.ic_skintone_1_normal);
                colorButton2.setImageResource(R.drawable.ic_skintone_2_normal);
                colorButton3.setImageResource(R.drawable.ic_skintone_3_normal);
                colorButton4.setImageResource(R.drawable.ic_skintone_4_normal);
                colorButton5.setImageResource(R.drawable.ic_skintone_5_normal);
                colorButton7.setImageResource(R.drawable.ic_skintone_7_normal);
                colorButton8.setImageResource(R.drawable.ic_skintone_8_normal);
                defaultColorButton.setImageResource(R.drawable.btn_defaultcolors_normal);
                eraseView.applyColor(BWView.TOOL_PAINT, Color.parseColor("#9e7c57"));
                break;
            case R.id.imageViewColor7:
                colorButton7.setImageResource(R.drawable.ic_skintone_7_selected);
                colorButton1.setImageResource(R.drawable.ic_skintone_1_normal);
                colorButton2.setImageResource(R.drawable.ic_skintone_2_normal);
                colorButton3.setImageResource(R.drawable.ic_skintone_3_normal);
                colorButton4.setImageResource(R.drawable.ic_skintone_4_normal);
                colorButton5.setImageResource(R.drawable.ic_skintone_5_normal);
                colorButton6.setImageResource(R.drawable.ic_skintone_6_normal);
                colorButton8.setImageResource(R.drawable.ic_skintone_8_normal);
                defaultColorButton.setImageResource(R.drawable.btn_defaultcolors_normal);
                eraseView.applyColor(BWView.TOOL_PAINT, Color.parseColor("#b89b84"));
                break;
            case R.id.imageViewColor8:
                colorButton8.setImageResource(R.drawable.ic_skintone_8_selected);
                colorButton1.setImageResource(R.drawable.ic_skintone_1_normal);
                colorButton2.setImageResource(R.drawable.ic_skintone_2_normal);
                colorButton3.setImageResource(R.drawable.ic_skintone_3_normal);
                colorButton4.setImageResource(R.drawable.ic_skintone_4_normal);
                colorButton5.setImageResource(R.drawable.ic_skintone_5_normal);
                colorButton6.setImageResource(R.drawable.ic_skintone_6_normal);
                colorButton7.setImageResource(R.drawable.ic_skintone_7_normal);
                defaultColorButton.setImageResource(R.drawable.btn_defaultcolors_normal);
                eraseView.applyColor(BWView.TOOL_PAINT, Color.parseColor("#f59569"));
                break;
            // The default button applies no colour here. A colour is only applied once the picker
            // reports one, through showColorPicker's callback.
            case R.id.imageViewColorDefault:
                defaultColorButton.setImageResource(R.drawable.btn_defaultcolors_selected);
                colorButton1.setImageResource(R.drawable.ic_skintone_1_normal);
                colorButton2.setImageResource(R.drawable.ic_skintone_2_normal);
                colorButton3.setImageResource(R.drawable.ic_skintone_3_normal);
                colorButton4.setImageResource(R.drawable.ic_skintone_4_normal);
                colorButton5.setImageResource(R.drawable.ic_skintone_5_normal);
                colorButton6.setImageResource(R.drawable.ic_skintone_6_normal);
                colorButton7.setImageResource(R.drawable.ic_skintone_7_normal);
                colorButton8.setImageResource(R.drawable.ic_skintone_8_normal);
                showColorPicker();
                break;
        }

    }

}
