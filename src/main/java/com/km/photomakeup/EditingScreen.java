/*
 * Hosts an ObjectEraseView for the image URI passed in the "url" extra, and drives the erase flow
 * around it. After the view reports its size, it receives the URI. When the user finishes a
 * selection, onRectReady builds four previews, one each for left, right, top and bottom. Tapping a
 * preview applies that direction, and save hands the view's drawing cache to SaveImageTask.
 * onFinished then returns the isSavedClicked result and closes the screen. The button views, the
 * screen width, and ObjectEraseView's static isZoomMode and resultApplied flags are shared with
 * static methods and the view. Because of this, onDestroy resets those flags for the next screen.
 */
package com.km.photomakeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.km.photomakeup.hairColorChanger.utils.SaveImageTask;
import com.km.photomakeup.pimpleerase.bounds.BoundsChecker;
import com.km.photomakeup.pimpleerase.listener.RectReadyListener;
import com.km.photomakeup.pimpleerase.listener.SizeReadyListener;
import com.km.photomakeup.pimpleerase.view.ObjectEraseView;
import com.km.photomakeup.skincolorchanger.utils.SimpleCallback;

public class EditingScreen extends Activity implements View.OnClickListener, RectReadyListener, SizeReadyListener, SimpleCallback {
    DisplayMetrics displayMetrics;
    private ImageView leftPreview;
    private ImageView rightPreview;
    private ImageView topPreview;
    private ImageView bottomPreview;
    private RelativeLayout optionsLayout;
    /**
     * The button and frame views are static, so the static visibility setters can reach them
     * without an instance. They refer to the views of the most recently created screen, and the
     * setters must not run before bindViews.
     */
    private static ImageView saveButton;
    private static ImageView saveCancelButton;
    private static ImageView eraseButton;
    private static ImageView resetButton;
    private static ImageView settingButton;
    private static TextView eraseText;
    private static TextView resetText;
    private static FrameLayout eraseFrame;
    private static FrameLayout settingFrame;
    /**
     * Set from the display metrics in onCreate. setResetButtonVisible uses it to scale margins.
     */
    private static int screenWidth;
    private static int screenHeight;
    private ObjectEraseView eraseView;
    private String imageUri;

    private boolean saveRequested = false;

    /**
     * True between onRectReady and the next click or back press. It decides whether back closes
     * the preview row or leaves the screen.
     */
    private boolean selectionComplete;
    /**
     * Sent back to the caller as the isSavedClicked extra. It becomes true only through saveImage.
     */
    private boolean savedClicked;

    public static void setSaveButtonsVisible(boolean setVisible) {
        if (setVisible) {
            saveButton.setVisibility(View.VISIBLE);
            saveCancelButton.setVisibility(View.VISIBLE);

        } else {
            saveButton.setVisibility(View.GONE);
            saveCancelButton.setVisibility(View.GONE);
        }
    }

    public static void setResetButtonVisible(boolean setVisible) {
        if (setVisible) {
            resetButton.setVisibility(View.VISIBLE);
            resetText.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) resetButton.getLayoutParams();
            // The margins scale 120 px from a 480 px-wide layout. For example, a 1080 px screen
            // gives 1080 / 480f = 2.25, and 2.25 * 120 = 270 px on each side.
            buttonParams.leftMargin = (int) ((screenWidth / 480f) * 120);
            buttonParams.rightMargin = (int) ((screenWidth / 480f) * 120);
            resetButton.setLayoutParams(buttonParams);
            FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) resetText.getLayoutParams();
            textParams.leftMargin = (int) ((screenWidth / 480f) * 120);
            textParams.rightMargin = (int) ((screenWidth / 480f) * 120);
            resetText.setLayoutParams(textParams);
            // The setting frame is shown only on this branch. Hiding the reset button leaves the
            // frame as it is.
            settingFrame.setVisibility(View.VISIBLE);

        } else {
            resetButton.setVisibility(View.GONE);
            resetText.setVisibility(View.GONE);
        }
    }

    public static void setEraseButtonVisible(boolean setVisible) {
        if (setVisible) {
            eraseButton.setVisibility(View.VISIBLE);
            eraseText.setVisibility(View.VISIBLE);

        } else {
            eraseButton.setVisibility(View.GONE);
            eraseText.setVisibility(View.GONE);
        }
    }


    private void bindViews() {
        leftPreview = findViewById(R.id.previewLeft);
        rightPreview = findViewById(R.id.previewRight);
        topPreview = findViewById(R.id.previewTop);
        bottomPreview = findViewById(R.id.previewBottom);
        optionsLayout = findViewById(R.id.linearLayout_options);
        saveButton = findViewById(R.id.imageView_save);
        saveCancelButton = findViewById(R.id.imageView_savecancel);
        eraseButton = findViewById(R.id.imageView_erase);
        resetButton = findViewById(R.id.imageView_reset);
        settingButton = findViewById(R.id.imageView_setting);
        eraseText = findViewById(R.id.TextView_erase);
        resetText = findViewById(R.id.TextView_reset);
        eraseFrame = findViewById(R.id.frameLayout_Erase);
        settingFrame = findViewById(R.id.frameLayout_Setting);

    }

    /**
     * In zoom mode the button shows the zoom icon and label. Otherwise it shows brush size.
     */
    private void updateSettingButton(boolean isZoomMode) {
        if (!isZoomMode) {
            settingButton.setImageResource(R.drawable.brush_size_selector);
            ((TextView) findViewById(R.id.TextView_setting)).setText(getString(R.string.txt_brush));
        } else {
            settingButton.setImageResource(R.drawable.zoom_selector);
            ((TextView) findViewById(R.id.TextView_setting)).setText(getString(R.string.txt_zoom));
        }
    }

    private void hideOptions() {
        findViewById(R.id.linearLayout_options).setVisibility(View.GONE);
        // Closing the options also throws away the view's pending edits.
        eraseView.clearEdits();
    }

    private void startErase() {
        eraseView.confirmSelection();
    }

    private void saveImage() {
        // The drawing cache must be enabled before getDrawingCache returns a bitmap of the view.
        // It stays enabled until onFinished turns it off.
        eraseView.setDrawingCacheEnabled(true);
        Bitmap bitmap = eraseView.getDrawingCache();
        SaveImageTask saveImageTask = new SaveImageTask(this, bitmap);
        saveImageTask.execute();
        savedClicked = true;
        // Marks the result as applied. After this, reset and back keep the save buttons hidden.
        ObjectEraseView.resultApplied = true;

        setSaveButtonsVisible(false);
        setEraseButtonVisible(false);
    }

    private void setClickListeners() {
        leftPreview.setOnClickListener(this);
        rightPreview.setOnClickListener(this);
        topPreview.setOnClickListener(this);
        bottomPreview.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveCancelButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    @Override
    public void onSizeReady() {
        // The URI is handed to the view only after it reports onSizeReady, not in onCreate.
        eraseView.setUri(imageUri);
    }

    @Override
    public void onFinished() {
        eraseView.setDrawingCacheEnabled(false);
        // The extra is true only when the save button ran saveImage.
        setResult(RESULT_OK, new Intent().putExtra("isSavedClicked", savedClicked));
        if(com.dexati.ads.AdHelper.isReady(getApplication())){
            com.dexati.ads.AdHelper.show();
        }
        finish();
    }

    @Override
    public void onRectReady() {
        Log.v("test", "onSelectionComplete");

        // eraseView is passed as the View argument, which setupEraseOptions does not read.
        setupEraseOptions(eraseView);
        selectionComplete = true;
    }

    @Override
    public void onBackPressed() {
        // With a selection open, back returns to the state before the selection instead of
        // leaving. It marks an apply as pending, clears edits, hides reset and erase, and shows
        // save only if no result has been applied.
        if (selectionComplete) {
            optionsLayout.setVisibility(View.GONE);
            eraseView.setApplyPending(true);
            selectionComplete = false;
            hideOptions();
            setResetButtonVisible(false);
            setEraseButtonVisible(false);

            if (!ObjectEraseView.resultApplied)
                setSaveButtonsVisible(true);
            else
                setSaveButtonsVisible(false);

            // Back toggles zoom mode in the same way the setting button does, then refreshes that
            // button's icon and label.
            if (ObjectEraseView.isZoomMode)
                ObjectEraseView.isZoomMode = false;
            else
                ObjectEraseView.isZoomMode = true;

            updateSettingButton(ObjectEraseView.isZoomMode);


        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first clears the selection flag and hides the preview row. As a result, a
        // later back press leaves the screen unless onRectReady fires again.
        selectionComplete = false;

        optionsLayout.setVisibility(View.GONE);

        // Direction codes: 1 left, 2 right, 3 top, 4 bottom
        switch (v.getId()) {
            case R.id.previewLeft:
                // These codes match the ones passed to renderResult in setupEraseOptions, so each
                // button applies the direction its preview showed.
                eraseView.applyOperation(1);
                break;
            case R.id.previewTop:
                eraseView.applyOperation(3);
                break;
            case R.id.previewRight:
                eraseView.applyOperation(2);
                break;
            case R.id.previewBottom:
                eraseView.applyOperation(4);
                break;
            case R.id.imageView_erase:
                // Erase clears the pending flag that back sets, then confirms the current
                // selection on the view.
                eraseView.setApplyPending(false);
                startErase();
                break;
            case R.id.imageView_save:
                saveRequested = true;
                saveImage();
                break;
            case R.id.imageView_savecancel:
                // The screen finishes without setResult, so the caller receives Android's default
                // RESULT_CANCELED.
                saveRequested = false;

                if(com.dexati.ads.AdHelper.isReady(getApplication())){
                    com.dexati.ads.AdHelper.show();
                }
                finish();
                break;
            case R.id.imageView_reset:
                hideOptions();
                setResetButtonVisible(false);
                setEraseButtonVisible(false);

                // The save buttons come back only while no result has been applied.
                if (!ObjectEraseView.resultApplied)
                    setSaveButtonsVisible(true);
                else
                    setSaveButtonsVisible(false);
                break;
            case R.id.imageView_setting:
                if (ObjectEraseView.isZoomMode)
                    ObjectEraseView.isZoomMode = false;
                else
                    ObjectEraseView.isZoomMode = true;

                updateSettingButton(ObjectEraseView.isZoomMode);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editing_layout);
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        eraseView = findViewById(R.id.objectView);
        savedClicked = false;

        Intent intent = getIntent();
        imageUri = intent.getStringExtra("url");
        bindViews();
        setClickListeners();
        // The initial icon follows the static isZoomMode, which the previous screen's onDestroy
        // set to false.
        updateSettingButton(ObjectEraseView.isZoomMode);
        setResetButtonVisible(false);
        setSaveButtonsVisible(false);
        setEraseButtonVisible(false);

        // The ad check runs after all views are bound and hidden, so the screen is fully set up
        // either way.
        if(com.dexati.ads.AdHelper.isReady(getApplication())){
            com.dexati.ads.AdHelper.show();
        }
    }

    @Override
    protected void onDestroy() {
        // isZoomMode and resultApplied are static and outlive this screen. Resetting them here means
        // the next screen starts with zoom off and resultApplied true.
        eraseView.release();
        ObjectEraseView.isZoomMode = false;
        ObjectEraseView.resultApplied = true;
        super.onDestroy();
    }

    public void setupEraseOptions(View v) {
        try {
            // Previews are built only when the drawn path has at least one entry. With an empty
            // path nothing changes, and the row keeps its current visibility.
            if (eraseView.getDrawnPath().size() > 0) {
                optionsLayout.setVisibility(View.VISIBLE);

                Rect r = eraseView.getEraseRect();

                // Each side gets a rendered preview and a click listener only if BoundsChecker
                // finds room on that side of the erase rect. Otherwise it shows the not_available
                // image and its listener is removed, so tapping it does nothing. The left and top
                // checks use only the rect, while the right and bottom checks also take the view.
                if (BoundsChecker.hasRoomLeft(r)) {
                    leftPreview.setImageBitmap(eraseView.renderResult(1));
                    leftPreview.setOnClickListener(this);
                } else {
                    leftPreview.setImageResource(R.drawable.not_available);
                    leftPreview.setOnClickListener(null);
                }

                if (BoundsChecker.hasRoomRight(r, eraseView)) {
                    rightPreview.setImageBitmap(eraseView.renderResult(2));
                    rightPreview.setOnClickListener(this);
                } else {
                    rightPreview.setImageResource(R.drawable.not_available);
                    rightPreview.setOnClickListener(null);
                }

                if (BoundsChecker.hasRoomTop(r)) {
                    topPreview.setImageBitmap(eraseView.renderResult(3));
                    topPreview.setOnClickListener(this);
                } else {
                    topPreview.setImageResource(R.drawable.not_available);
                    topPreview.setOnClickListener(null);
                }

                if (BoundsChecker.hasRoomBottom(r, eraseView)) {
                    bottomPreview.setImageBitmap(eraseView.renderResult(4));
                    bottomPreview.setOnClickListener(this);
                } else {
                    bottomPreview.setImageResource(R.drawable.not_available);
                    bottomPreview.setOnClickListener(null);
                }
            }

            saveRequested = false;
        } catch (Exception e) {
            eraseView.clearEdits();
            optionsLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), R.string.error_creating_erase, Toast.LENGTH_SHORT).show();
        }
    }
}
