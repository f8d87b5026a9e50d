/*
 * Hosts a brush-based recolouring screen for hair, lips or eyebrows over an image loaded from the
 * "url" extra. onCreate reads the intent flags, loads the image sampled to the screen size and
 * wires the two seek bars to eraseView's brush size and colour alpha. eraseView reports back here:
 * a started stroke hides every panel, and a finished stroke resets the picked bitmap and toggles
 * the colour list for the intent's category. Tapping a list item recolours through
 * eraseView.applyColor, using the array that isLipMode and isEyebrowMode pick and that the bottom
 * buttons switch. onSave starts SaveImageTask, and onFinished returns whether a save was
 * requested.
 */
package com.km.photomakeup.hairColorChanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.common.AppEvent;
import com.km.photomakeup.R;
import com.km.photomakeup.hairColorChanger.a.ColorListAdapter;
import com.km.photomakeup.hairColorChanger.b.StrokeFinishListener;
import com.km.photomakeup.hairColorChanger.b.StrokeStartListener;
import com.km.photomakeup.hairColorChanger.utils.SaveImageTask;
import com.km.photomakeup.hairColorChanger.utils.VerticalSeekBar;
import com.km.photomakeup.hairColorChanger.views.EraseView;
import com.km.photomakeup.skincolorchanger.utils.SimpleCallback;
import com.km.photomakeup.util.BitmapUtils;

/**
 * One object handles clicks on all three colour lists and is registered with eraseView in
 * initViews, so panel changes from touches and buttons all pass through here.
 */
public class UserActivity extends Activity implements AdapterView.OnItemClickListener,StrokeFinishListener,StrokeStartListener,SimpleCallback {

	/**
	 * Passed to BitmapUtils.loadSampledBitmap in onCreate.
	 */
	private String imageUrl;
	private Bitmap originalBitmap;

	private ImageView hairColorButton,lipColorButton,eyebrowColorButton,brushSizeButton,zoomButton;//view reference of bottom options.

	private EraseView eraseView;
	private LinearLayout verticalSeekBarLayout;
	private LinearLayout horizontalSeekBarLayout;

	private LinearLayout hairColorLayout,zoomLayout;
	private LinearLayout lipColorLayout,eyebrowColorLayout;
	private LinearLayout hairColorListLayout,lipColorListLayout,eyebrowColorListLayout;
	ImageView transparencyButton;
	/**
	 * Read once from the intent; they choose which colour layout is shown and which list a
	 * finished stroke opens.
	 */
	private boolean isLipChanger,isEyebrowChanger;

	private LinearLayout brushSizeLayout;
    private int screenWidth,screenHeight;
	private VerticalSeekBar brushSizeSeekBar;
	SeekBar transparencySeekBar;
	/**
	 * False until onSave runs; handed back to the caller in onFinished.
	 */
	private boolean isSaved;
	private boolean isHairChanger;
	private ListView hairColorListView,lipColorListView,eyebrowColorListView;

	private String[] hairColorCodes,lipColorCodes,eyebrowColorCodes;
	private String[] hairColorNames,lipColorNames,eyebrowColorNames;

	private ColorListAdapter colorAdapter;

	/**
	 * Last colour chosen per category, starting at each array's first entry; reapplied whenever
	 * that category's list is shown.
	 */
	int hairColor;
	int lipColor;
	int eyebrowColor;
	/**
	 * Select the array onItemClick indexes, with hair when both are false; set from the intent in
	 * onCreate and changed by the three colour buttons.
	 */
	private boolean isLipMode;
	private boolean isEyebrowMode;

	private int selectedColor;

	/**
	 * Must run after setContentView, because every lookup resolves against that layout. Each
	 * colour-code array must be non-empty and its first entry must be accepted by
	 * Color.parseColor, or this throws.
	 */
	public void initViews(){
		eraseView 		= findViewById(R.id.hairEyeview);

		hairColorListView = findViewById(R.id.listView_hair_colors);
		lipColorListView = findViewById(R.id.listView_lip_colors);
		eyebrowColorListView = findViewById(R.id.listView_eyebrow_colors);
		eyebrowColorListView.setOnItemClickListener(this);
		hairColorListView.setOnItemClickListener(this);
		lipColorListView.setOnItemClickListener(this);

		hairColorButton   = findViewById(R.id.btn_ChangeColor);
		lipColorButton	  = findViewById(R.id.btn_lipcolor);
		eyebrowColorButton 	  = findViewById(R.id.btn_Eyebrowcolor);
		brushSizeButton	  = findViewById(R.id.btn_BrushSize);
		zoomButton		  = findViewById(R.id.btn_Zoom);
		transparencyButton		  = findViewById(R.id.btn_BrushColorTransparency);
		eraseView.setLoadListener(this);
		eraseView.setViewTouchListener(this);

		brushSizeSeekBar  = findViewById(R.id.seekBarBrushSize1);
		transparencySeekBar = findViewById(R.id.seekBarColorTransperacy);

		hairColorLayout   = findViewById(R.id.layout_haircolor);
		lipColorLayout   = findViewById(R.id.layout_lip_color);
		eyebrowColorLayout    = findViewById(R.id.layout_EyeBrow_color);
		brushSizeLayout	  = findViewById(R.id.layout_BrushSize);
		zoomLayout 		  = findViewById(R.id.layout_zoom);

		hairColorListLayout  = findViewById(R.id.layout_hair_color_list);
		lipColorListLayout	= findViewById(R.id.layout_lip_color_list);
		eyebrowColorListLayout	= findViewById(R.id.layout_eyebrow_color_list);
		verticalSeekBarLayout = findViewById(R.id.linearLayout_verticle_seekbar);
		horizontalSeekBarLayout = findViewById(R.id.linearLayout_horizontal_seekbar);


		hairColorCodes = getResources().getStringArray(R.array.hair_color_code);
		hairColorNames = getResources().getStringArray(R.array.hair_color_name);

		lipColorCodes = getResources().getStringArray(R.array.lip_color_code);
		lipColorNames = getResources().getStringArray(R.array.lip_color_name);

		eyebrowColorCodes = getResources().getStringArray(R.array.eyebrow_color_code);
		eyebrowColorNames = getResources().getStringArray(R.array.eyebrow_color_name);

		hairColor=Color.parseColor(hairColorCodes[0]);
		lipColor=Color.parseColor(lipColorCodes[0]);
		eyebrowColor=Color.parseColor(eyebrowColorCodes[0]);

		// Zoom starts off; only onZoomClick turns it on.
		eraseView.setZoom(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if(isLipMode){
			lipColor=Color.parseColor(lipColorCodes[pos]);
			selectedColor=lipColor;
			eraseView.applyColor(lipColor);
			lipColorListLayout.setVisibility(View.INVISIBLE);
		}else if(isEyebrowMode){
			eyebrowColor=Color.parseColor(eyebrowColorCodes[pos]);
			selectedColor=eyebrowColor;
			eraseView.applyColor(eyebrowColor);
			eyebrowColorListLayout.setVisibility(View.INVISIBLE);
		}else {
			hairColor=Color.parseColor(hairColorCodes[pos]);
			selectedColor=hairColor;
			eraseView.applyColor(hairColor);
			hairColorListLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onFinished()
	{
		// Reports the save flag under "isSavedClicked" with RESULT_OK before finishing.
		Intent intent = new Intent();
		intent.putExtra("isSavedClicked",isSaved);
		setResult(RESULT_OK,intent);
		// The app event fires only when AppEvent reports it ready; the same check appears in
		// onCreate and onCross.
		if(AppEvent.isReady(getApplication())){
			AppEvent.trigger();
		}
		finish();

	}

	/**
	 * Each call reapplies the remembered colour and builds a new adapter from the category's codes
	 * and names, so names and codes must line up by index.
	 */
	public void showHairColors()
	{
		eraseView.applyColor(hairColor);
		colorAdapter = new ColorListAdapter(UserActivity.this, hairColorCodes, hairColorNames);
		hairColorListView.setAdapter(colorAdapter);
	}

	public void showLipColors()
	{
		eraseView.applyColor(lipColor);
		colorAdapter = new ColorListAdapter(UserActivity.this, lipColorCodes, lipColorNames);
		lipColorListView.setAdapter(colorAdapter);
	}

	public void showEyebrowColors()	{
		eraseView.applyColor(eyebrowColor);
		colorAdapter = new ColorListAdapter(UserActivity.this, eyebrowColorCodes, eyebrowColorNames);
		eyebrowColorListView.setAdapter(colorAdapter);
	}

    @Override
    public void onStrokeFinished() {
    	// Resets the picked bitmap to the loaded original. The fixed colour stays only when none
    	// of the three flags is set; otherwise the show method below replaces it with the
    	// category's remembered colour.
    	eraseView.setPickedBitmap(originalBitmap);
    	eraseView.applyColor(Color.parseColor("#160c0a"));
    	// Branches on the intent flags, from which onCreate also sets the mode flags that
    	// onItemClick reads. A second stroke hides a list that is already open.
    	if(isHairChanger){
    		if(hairColorListLayout.getVisibility() == View.VISIBLE){
            	hairColorListLayout.setVisibility(View.INVISIBLE);
            }else{
            	hairColorListLayout.setVisibility(View.VISIBLE);
    		}
    		showHairColors();
    	}else if(isLipChanger){
    		if(lipColorListLayout.getVisibility() == View.VISIBLE){
    			lipColorListLayout.setVisibility(View.INVISIBLE);
            }else{
            	lipColorListLayout.setVisibility(View.VISIBLE);
    		}
    		showLipColors();
    	}else if(isEyebrowChanger){
    		if(eyebrowColorListLayout.getVisibility() == View.VISIBLE){
    			eyebrowColorListLayout.setVisibility(View.INVISIBLE);
            }else{
            	eyebrowColorListLayout.setVisibility(View.VISIBLE);
    		}
    		showEyebrowColors();
    	}
    }

    @Override
    public void onStrokeStarted() {
    	// Clears every panel so nothing covers the image during a stroke; the vertical bar becomes
    	// GONE, while the others stay INVISIBLE and keep their layout space.
    	lipColorListLayout.setVisibility(View.INVISIBLE);
    	hairColorListLayout.setVisibility(View.INVISIBLE);
    	eyebrowColorListLayout.setVisibility(View.INVISIBLE);
    	verticalSeekBarLayout.setVisibility(View.GONE);
    	horizontalSeekBarLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles the brush-size bar, turns zoom off, marks only the brush button as selected and
     * hides every other panel.
     */
    public void onBrushSizeClick(View view){
    	if(verticalSeekBarLayout.getVisibility() == View.VISIBLE){
        	verticalSeekBarLayout.setVisibility(View.GONE);
    	}else{
    		verticalSeekBarLayout.setVisibility(View.VISIBLE);
    	}
    	eraseView.setZoom(false);
		eraseView.invalidate();
    	hairColorButton.setImageResource(R.drawable.btn_hair_normal);
		lipColorButton.setImageResource(R.drawable.option_btn_lipstic_normal);
		eyebrowColorButton.setImageResource(R.drawable.option_btn_eyebrows_normal);
		brushSizeButton.setImageResource(R.drawable.btn_brushsize_selected);
		zoomButton.setImageResource(R.drawable.btn_zoom_normal);
		transparencyButton.setImageResource(R.drawable.btn_transprancy_normal);
		hairColorListLayout.setVisibility(View.INVISIBLE);
		lipColorListLayout.setVisibility(View.INVISIBLE);
		eyebrowColorListLayout.setVisibility(View.INVISIBLE);
    	horizontalSeekBarLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Same pattern as onBrushSizeClick, for the transparency bar and its button.
     */
    public void onBrushTransparencyClick(View view){
    	if(horizontalSeekBarLayout.getVisibility() == View.VISIBLE){
    		horizontalSeekBarLayout.setVisibility(View.INVISIBLE);
    	}else{
    		horizontalSeekBarLayout.setVisibility(View.VISIBLE);
    	}
    	eraseView.setZoom(false);
		eraseView.invalidate();
    	hairColorButton.setImageResource(R.drawable.btn_hair_normal);
		lipColorButton.setImageResource(R.drawable.option_btn_lipstic_normal);
		eyebrowColorButton.setImageResource(R.drawable.option_btn_eyebrows_normal);
		brushSizeButton.setImageResource(R.drawable.btn_brushsize_normal);
		zoomButton.setImageResource(R.drawable.btn_zoom_normal);
		transparencyButton.setImageResource(R.drawable.btn_transprancy_selected);
		hairColorListLayout.setVisibility(View.INVISIBLE);
		lipColorListLayout.setVisibility(View.INVISIBLE);
		eyebrowColorListLayout.setVisibility(View.INVISIBLE);
		verticalSeekBarLayout.setVisibility(View.GONE);

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hair_lip_colorchange);

		isSaved = false;

		// isHairChanger defaults to true, so an intent with only isLipChanger still opens hair;
		// the lip and eyebrow modes start only when the hair flag is explicitly false.
		imageUrl = getIntent().getStringExtra("url");
		isHairChanger = getIntent().getBooleanExtra("ishairchanger", true);
		isLipChanger = getIntent().getBooleanExtra("isLipChanger", false);
		isEyebrowChanger = getIntent().getBooleanExtra("isEyebrowChanger", false);
		isLipMode = !isHairChanger && isLipChanger;
		isEyebrowMode = !isHairChanger && isEyebrowChanger;

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

		// Runs before the layout switches below, which use the fields it sets.
		initViews();

		// If no flag is true, all three colour layouts keep their visibility from the layout file.
		if(isHairChanger){
			hairColorLayout.setVisibility(View.VISIBLE);
			lipColorLayout.setVisibility(View.GONE);
			eyebrowColorLayout.setVisibility(View.GONE);
		}
		else if(isLipChanger){
			lipColorLayout.setVisibility(View.VISIBLE);
			hairColorLayout.setVisibility(View.GONE);
			eyebrowColorLayout.setVisibility(View.GONE);
		}
		else if(isEyebrowChanger){
			eyebrowColorLayout.setVisibility(View.VISIBLE);
			lipColorLayout.setVisibility(View.GONE);
			hairColorLayout.setVisibility(View.GONE);
		}
		// Sampled to the screen size. On OutOfMemoryError a toast is shown and originalBitmap
		// keeps its earlier value, which is null on this first load.
		try{
			originalBitmap = BitmapUtils.loadSampledBitmap(UserActivity.this, screenWidth, screenHeight,true, null, imageUrl);
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			if(originalBitmap != null){
              originalBitmap.recycle();
              originalBitmap = null;
              System.gc();
			}
			Toast.makeText(this, R.string.unable_to_load_toast_msg, Toast.LENGTH_SHORT).show();
		}

		// Brush range is 0..100, and each change is sent as the brush size.
		brushSizeSeekBar.setProgress(80);
		brushSizeSeekBar.setMax(100);
		// The listener is attached after the initial progress is set, so that starting value is
		// not sent to eraseView through it.
		brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				eraseView.setBrushSize(progress);
			}
		});

		// Transparency range is 0..255, sent as the colour alpha.
		transparencySeekBar.setProgress(127);
		transparencySeekBar.setMax(255);
		transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				eraseView.setColorAlpha(progress);
			}
		});

		if(AppEvent.isReady(getApplication())){
			AppEvent.trigger();
		}
	}

	/**
	 * Finishes without setResult, so the caller gets the activity's default canceled result.
	 */
	public void onCross(View view){
		if(AppEvent.isReady(getApplication())){
			AppEvent.trigger();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// eraseView is released before the bitmap it was given in onStrokeFinished is recycled.
		eraseView.release();

		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Switches onItemClick to the eyebrow array, turns zoom off, hides the seek bars and other
	 * lists, marks this button and toggles the eyebrow list. The hair and lip handlers below
	 * follow the same steps for their own category.
	 */
	public void onEyeBrowColorClick(View view){
		isLipMode = false;
		isEyebrowMode = true;
		eraseView.setZoom(false);
		eraseView.invalidate();
		verticalSeekBarLayout.setVisibility(View.INVISIBLE);
		horizontalSeekBarLayout.setVisibility(View.INVISIBLE);
		hairColorButton.setImageResource(R.drawable.btn_hair_normal);
		lipColorButton.setImageResource(R.drawable.option_btn_lipstic_normal);
		eyebrowColorButton.setImageResource(R.drawable.option_btn_eyebrows_selected);
		brushSizeButton.setImageResource(R.drawable.btn_brushsize_normal);
		zoomButton.setImageResource(R.drawable.btn_zoom_normal);
		transparencyButton.setImageResource(R.drawable.btn_transprancy_normal);
		hairColorListLayout.setVisibility(View.INVISIBLE);
		lipColorListLayout.setVisibility(View.INVISIBLE);
		if(eyebrowColorListLayout.getVisibility() == View.VISIBLE){
			eyebrowColorListLayout.setVisibility(View.INVISIBLE);
		}else{
			eyebrowColorListLayout.setVisibility(View.VISIBLE);
		}
		showEyebrowColors();
	}

	/**
	 * Clearing both mode flags makes onItemClick fall back to the hair array.
	 */
	public void onHairColorClick(View view){
		isLipMode = false;
		isEyebrowMode = false;
		eraseView.setZoom(false);
		eraseView.invalidate();
		verticalSeekBarLayout.setVisibility(View.INVISIBLE);
		horizontalSeekBarLayout.setVisibility(View.INVISIBLE);
		hairColorButton.setImageResource(R.drawable.btn_hair_selected);
		lipColorButton.setImageResource(R.drawable.option_btn_lipstic_normal);
		eyebrowColorButton.setImageResource(R.drawable.option_btn_eyebrows_normal);
		brushSizeButton.setImageResource(R.drawable.btn_brushsize_normal);
		zoomButton.setImageResource(R.drawable.btn_zoom_normal);
		transparencyButton.setImageResource(R.drawable.btn_transprancy_normal);
		lipColorListLayout.setVisibility(View.INVISIBLE);
		eyebrowColorListLayout.setVisibility(View.INVISIBLE);
		if(hairColorListLayout.getVisibility() == View.VISIBLE){
        	hairColorListLayout.setVisibility(View.INVISIBLE);
        }else{
        	hairColorListLayout.setVisibility(View.VISIBLE);
		}
		showHairColors();
	}


	public void onLipColorClick(View view){
		isLipMode = true;
		isEyebrowMode = false;
		eraseView.setZoom(false);
		eraseView.invalidate();
		verticalSeekBarLayout.setVisibility(View.INVISIBLE);
		horizontalSeekBarLayout.setVisibility(View.INVISIBLE);
		hairColorButton.setImageResource(R.drawable.btn_hair_normal);
		lipColorButton.setImageResource(R.drawable.option_btn_lipstic_selected);
		eyebrowColorButton.setImageResource(R.drawable.option_btn_eyebrows_normal);
		brushSizeButton.setImageResource(R.drawable.btn_brushsize_normal);
		zoomButton.setImageResource(R.drawable.btn_zoom_normal);
		transparencyButton.setImageResource(R.drawable.btn_transprancy_normal);
		hairColorListLayout.setVisibility(View.INVISIBLE);
		eyebrowColorListLayout.setVisibility(View.INVISIBLE);
		if(lipColorListLayout.getVisibility() == View.VISIBLE){
			lipColorListLayout.setVisibility(View.INVISIBLE);
		}else{
			lipColorListLayout.setVisibility(View.VISIBLE);
		}
		showLipColors();
	}

	/**
	 * Undo and redo are left entirely to eraseView's own history.
	 */
	public void onRedoClick(View view){
		eraseView.redo();
	}

	public void onSave(View v) {
		// Saves eraseView's current result bitmap. isSaved is set as soon as the task starts,
		// whatever the task's outcome.
		new SaveImageTask(this, eraseView.getErasedBitmap()).execute();
		isSaved = true;
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	public void onUndoClick(View view){
		eraseView.undo();
	}

	/**
	 * The only place zoom is turned on; every panel is hidden and only the zoom button is shown as
	 * selected.
	 */
	public void onZoomClick(View view){
		eraseView.setZoom(true);
		eraseView.invalidate();
		hairColorButton.setImageResource(R.drawable.btn_hair_normal);
		lipColorButton.setImageResource(R.drawable.option_btn_lipstic_normal);
		eyebrowColorButton.setImageResource(R.drawable.option_btn_eyebrows_normal);
		brushSizeButton.setImageResource(R.drawable.btn_brushsize_normal);
		zoomButton.setImageResource(R.drawable.btn_zoom_selected);
		transparencyButton.setImageResource(R.drawable.btn_transprancy_normal);
		verticalSeekBarLayout.setVisibility(View.GONE);
		hairColorListLayout.setVisibility(View.INVISIBLE);
		lipColorListLayout.setVisibility(View.INVISIBLE);
		eyebrowColorListLayout.setVisibility(View.INVISIBLE);
		horizontalSeekBarLayout.setVisibility(View.INVISIBLE);
	}
}
