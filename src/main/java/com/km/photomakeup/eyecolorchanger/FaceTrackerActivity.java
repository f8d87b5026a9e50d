/*
 * Loads the image named by the "original_image_path" extra, runs a single prominent-face landmark
 * detection on it in onCreate, and gives the bitmap and faces to EyeChangerView, which does the
 * drawing. The screen switches between an edit flow and a normal flow. In the edit flow the user
 * sizes a circle for the left eye and then, after the next button, the right eye. In the normal
 * flow an eyeball drawable picked from the sticker panel is applied with adjustable transparency.
 * The radius seek bar writes working radii, which are copied into the saved pair only when the
 * right-eye step is confirmed. Saving passes the view's bitmap to SaveImageTask.
 */
package com.km.photomakeup.eyecolorchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.ads.AdManager;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.km.photomakeup.R;
import com.km.photomakeup.eyecolorchanger.listener.EyeBallListener;
import com.km.photomakeup.eyecolorchanger.listener.NoFaceListener;
import com.km.photomakeup.eyecolorchanger.resources.EyeBallResources;
import com.km.photomakeup.eyecolorchanger.util.BitmapLoader;
import com.km.photomakeup.eyecolorchanger.util.StickerPanel;
import com.km.photomakeup.eyecolorchanger.view.EyeChangerView;
import com.km.photomakeup.eyecolorchanger.view.VerticalSeekBar;
import com.km.photomakeup.hairColorChanger.utils.SaveImageTask;

public final class FaceTrackerActivity extends Activity implements EyeBallListener, NoFaceListener, com.km.photomakeup.skincolorchanger.utils.SimpleCallback {
    /**
     * Static, so the chosen eyeball outlives one activity instance within the process; it starts
     * at eye1 and is reapplied to the view whenever editing finishes.
     */
    private static int eyeBallResId = R.drawable.eye1;
    private String imagePath;
    private Frame frame;
    private SparseArray<Face> detectedFaces;
    private FaceDetector faceDetector;
    private EyeChangerView eyeChangerView;
    private SeekBar transparencySeekBar;
    private VerticalSeekBar radiusSeekBar;
    private View toolsLayout;
    private TextView compareText;
    private TextView instructionText;
    private TextView eyeLabelText;
    private RelativeLayout stickerInfoLayout;
    /**
     * Set by onEditClick and cleared when editing finishes or is backed out of; onBackPressed
     * reads it to decide between leaving the edit flow and leaving the activity.
     */
    private boolean editMode;
    /**
     * Last confirmed radii: these seed the seek bar and the view when editing starts, and change
     * only when onNextClick commits the right-eye step.
     */
    private int savedLeftRadius = 10;
    private int savedRightRadius = 10;
    /**
     * Working radii written live by the radius seek bar; backing out of editing leaves them
     * uncommitted.
     */
    private int leftRadius = 10;
    private int rightRadius = 10;
    private Bitmap sourceBitmap;

    @Override
    public void onFinished() {
        // SaveImageTask calls this after saving; the view puts back the zoom and pan that
        // getBitmap set aside.
        eyeChangerView.onFinished();
    }

    private void setupCompareClick() {
        // Pressing the label calls setCompareMode(false) and lifting calls setCompareMode(true);
        // returning false leaves the event to the label's own touch handling as well.
        compareText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        eyeChangerView.setCompareMode(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        eyeChangerView.setCompareMode(true);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onEyeBallSelected(int eyeBallId) {
        // Tapping the already active eyeball does nothing, which avoids reloading the same
        // drawable in the view.
        if (eyeBallResId != eyeBallId) {
            eyeBallResId = eyeBallId;
            eyeChangerView.setEyeBall(eyeBallResId);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only cancels editing: the view restores its previous edit and the
        // normal controls return, while the saved radii stay as they were.
        if (editMode) {
            editMode = false;
            eyeChangerView.restoreEdit();
            findViewById(R.id.layoutEyeBallItem).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_next).setVisibility(View.GONE);
            radiusSeekBar.setVisibility(View.GONE);
            transparencySeekBar.setVisibility(View.VISIBLE);
            toolsLayout.setVisibility(View.VISIBLE);
            stickerInfoLayout.setVisibility(View.GONE);
            eyeLabelText.setVisibility(View.GONE);
            return;
        }
        // Outside edit mode an ad is shown if one is ready before the activity closes.
        if (AdManager.isAdReady(getApplication()))
            AdManager.showAd();
        super.onBackPressed();
    }

    public void onClick(View v) {
        // Only the info panel's close button is handled; INVISIBLE rather than GONE keeps its
        // space in the layout.
        switch (v.getId()) {
            case R.id.imageButtonActivityStickerCloseNotification:
                stickerInfoLayout.setVisibility(View.INVISIBLE);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Comes after requestWindowFeature, because Android requires window features to be
        // requested before content is set.
        setContentView(R.layout.main);
        Intent intent = getIntent();
        // Without an intent imagePath stays null and is still passed to BitmapLoader.
        if (intent != null)
            imagePath = intent.getStringExtra("original_image_path");

        eyeLabelText = findViewById(R.id.textview_eye);
        instructionText = findViewById(R.id.textViewActivityStickerInfoSticker);
        stickerInfoLayout = findViewById(R.id.relativeLayoutActivityStickerInfo);
        compareText = findViewById(R.id.textview_compare);

        setupCompareClick();

        toolsLayout = findViewById(R.id.layout_tools);
        // Loaded before the detector runs, since the detection Frame is built from this bitmap.
        sourceBitmap = BitmapLoader.loadBitmap(imagePath, this);
        radiusSeekBar = findViewById(R.id.seekbar_radius);
        transparencySeekBar = findViewById(R.id.seekbar_transparancy);
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eyeChangerView.setEyeBallTransparency(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // selection 1 is the left eye, 2 the right eye
                if (eyeChangerView.getCurrentSelection() == 1) {
                    leftRadius = progress;
                    eyeChangerView.setLeftEyeBallRadius(progress);
                } else if (eyeChangerView.getCurrentSelection() == 2) {
                    rightRadius = progress;
                    eyeChangerView.setRightEyeBallRadius(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // ALL_LANDMARKS is needed for eye positions, and prominent-face-only limits the result to
        // the single main face.
        faceDetector = new FaceDetector.Builder(this)
                .setProminentFaceOnly(true)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();

        frame = new Frame.Builder()
                .setBitmap(sourceBitmap)
                .build();
        // Detection runs once here; onEditClick reuses this same array instead of detecting again.
        detectedFaces = faceDetector.detect(frame);

        eyeChangerView = findViewById(R.id.customView);
        // The activity itself is passed as the view's callback.
        eyeChangerView.setup(sourceBitmap, detectedFaces, this);

        // The screen opens on the left-eye sizing step at radius 10, matching the field defaults,
        // but editMode is still false, so back here leaves the activity.
        radiusSeekBar.setSeekbarProgress(10);
        radiusSeekBar.setVisibility(View.VISIBLE);
        eyeChangerView.showLeftEditing();
        instructionText.setText(getString(R.string.label_instruction_circle));


        // The detector is no longer needed after the one detection; onDestroy releases it again.
        faceDetector.release();

        // The activity is the EyeBallListener, so each sticker tap lands in onEyeBallSelected with
        // that drawable's id.
        StickerPanel.populateStickers(this,
                (LinearLayout) findViewById(R.id.linearLayout_stickers2), this, EyeBallResources.eyeBallIds);

        if (AdManager.isAdReady(getApplication()))
            AdManager.showAd();

    }

    @Override
    protected void onDestroy() {
        // The view's bitmaps are released before the shared source bitmap is recycled, since the
        // view was given that bitmap in setup.
        if (detectedFaces != null) {
            detectedFaces.clear();
        }

        if (faceDetector != null)
            faceDetector.release();

        if (eyeChangerView != null) {
            eyeChangerView.releaseBitmaps();
        }


        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        System.gc();
        super.onDestroy();
    }

    public void onEditClick(View view) {
        // The view is reset and set up again with the same bitmap and faces, then put on the left
        // eye using the last confirmed left radius.
        editMode = true;
        eyeChangerView.reset();
        eyeChangerView.setup(sourceBitmap, detectedFaces, this);
        findViewById(R.id.layoutEyeBallItem).setVisibility(View.GONE);
        findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
        radiusSeekBar.setVisibility(View.VISIBLE);
        radiusSeekBar.setSeekbarProgress(savedLeftRadius);
        eyeChangerView.setLeftEyeBallRadius(savedLeftRadius);
        transparencySeekBar.setVisibility(View.GONE);
        toolsLayout.setVisibility(View.GONE);
        stickerInfoLayout.setVisibility(View.VISIBLE);
        eyeLabelText.setVisibility(View.VISIBLE);
        instructionText.setText(getString(R.string.label_instruction_circle));
        eyeLabelText.setText(getString(R.string.label_left_eye));
    }

    public void onNextClick(View view) {
        // Two-step flow: from the left eye (selection 1) it moves to the right eye; from any other
        // selection it commits both radii and leaves editing.
        if (eyeChangerView.getCurrentSelection() == 1) {
            eyeLabelText.setText(getString(R.string.label_right_eye));
            eyeChangerView.setCurrentSelection(2);
            radiusSeekBar.setSeekbarProgress(savedRightRadius);
            eyeChangerView.setRightEyeBallRadius(savedRightRadius);
            radiusSeekBar.setVisibility(View.VISIBLE);
            eyeChangerView.showRightEditing();
            instructionText.setText(getString(R.string.label_instruction_circle));

            if (AdManager.isAdReady(getApplication()))
                AdManager.showAd();
        } else {
            // The only place working radii become saved radii, so a later back or edit starts from
            // these values.
            savedLeftRadius = leftRadius;
            savedRightRadius = rightRadius;
            eyeChangerView.setEyeRadii(savedLeftRadius, savedRightRadius);
            // no eye selected
            eyeChangerView.setCurrentSelection(0);
            // The eyeball is reapplied after the radii are set, so it is drawn at the new sizes.
            eyeChangerView.setEyeBall(eyeBallResId);
            eyeChangerView.setEditModeDone(true);
            editMode = false;
            toolsLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.layoutEyeBallItem).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_next).setVisibility(View.GONE);
            radiusSeekBar.setVisibility(View.GONE);
            stickerInfoLayout.setVisibility(View.GONE);
            eyeLabelText.setVisibility(View.GONE);
            transparencySeekBar.setVisibility(View.VISIBLE);

            if (AdManager.isAdReady(getApplication()))
                AdManager.showAd();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onNoFaceDetected() {
        // Without a face there is nothing to recolour, so the activity closes after the message.
        Toast.makeText(this, R.string.no_face_detected, Toast.LENGTH_SHORT).show();
        finish();
    }

    public void onSaveClick(View view) {
        // A null bitmap from the view means nothing is saved.
        Bitmap bitmap = eyeChangerView.getBitmap();
        if (bitmap != null) {
            SaveImageTask saveImageTask = new SaveImageTask(this, bitmap);
            saveImageTask.execute();
        }
    }
}
