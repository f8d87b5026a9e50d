/*
 * Menu screen that lets the user pick a makeup feature, obtain storage permission, choose one
 * photo from the gallery and hand that photo to the matching editing screen. A button click or
 * drawer item becomes a request code, which goes to ensureStoragePermission and then to
 * openGallery, either directly or via onRequestPermissionsResult. openGallery records the feature
 * in currentMode before launching the gallery, so onActivityResult knows where to route the picked
 * path. onActivityResult stores the path in imagePath and, for skin mode, a screen-sized bitmap in
 * EditResult.bitmap, then calls startFeature. Skin mode alone runs a background detection step
 * before opening its editor.
 */
package com.km.photomakeup;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dexati.opencv.OpenCV;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photomakeup.eyecolorchanger.FaceTrackerActivity;
import com.km.photomakeup.hairColorChanger.UserActivity;
import com.km.photomakeup.skincolorchanger.bitmaps.EditResult;
import com.km.photomakeup.skincolorchanger.effects.BitmapResizer;
import com.km.photomakeup.skincolorchanger.effects.ImageSaver;
import com.km.photomakeup.skincolorchanger.effects.ModeSelectionActivity;
import com.km.photomakeup.util.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoSelectorScreen extends AppCompatActivity {

    /**
     * Rewritten on each openGallery call; its only use is as the title extra for the gallery
     * screen.
     */
    private String galleryTitle;

    /**
     * Chooses the target activity from the mode that openGallery set, and reads the imagePath
     * field that onActivityResult filled just before calling. The three UserActivity cases differ
     * only in which flag is true, so that screen always gets exactly one true flag; modeLipstick
     * (300), for example, sends ishairchanger=false, isLipChanger=true, isEyebrowChanger=false.
     * Skin mode starts nothing here and hands off to runSkinDetection. An unknown mode returns
     * without starting anything.
     */
    private void startFeature(int feature, String imagePath) {
        Intent intent;
        switch (feature) {
            case modeEyeball:
                intent = new Intent(this, FaceTrackerActivity.class);
                intent.putExtra("original_image_path", this.imagePath);
                break;
            case modeHair:
                isHairChanger = true;
                isLipChanger = false;
                isEyebrowChanger = false;
                intent = new Intent(this, UserActivity.class);
                intent.putExtra("url", this.imagePath);
                intent.putExtra("ishairchanger", isHairChanger);
                intent.putExtra("isLipChanger", isLipChanger);
                intent.putExtra("isEyebrowChanger", isEyebrowChanger);
                break;
            case modeLipstick:
                isHairChanger = false;
                isLipChanger = true;
                isEyebrowChanger = false;
                intent = new Intent(this, UserActivity.class);
                intent.putExtra("url", this.imagePath);
                intent.putExtra("ishairchanger", isHairChanger);
                intent.putExtra("isLipChanger", isLipChanger);
                intent.putExtra("isEyebrowChanger", isEyebrowChanger);
                break;
            case modeEyebrow:
                isHairChanger = false;
                isLipChanger = false;
                isEyebrowChanger = true;
                intent = new Intent(this, UserActivity.class);
                intent.putExtra("url", this.imagePath);
                intent.putExtra("ishairchanger", isHairChanger);
                intent.putExtra("isLipChanger", isLipChanger);
                intent.putExtra("isEyebrowChanger", isEyebrowChanger);
                break;
            case modePimple:
                intent = new Intent(this, EditingScreen.class);
                intent.putExtra("url", this.imagePath);
                break;
            case modeSkin:
                runSkinDetection();
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * Opens the system app-details page for this package, where the user can grant storage by
     * hand. NEW_TASK lets the settings page start in its own task. Reached from the snackbar shown
     * after a denial.
     */
    public static void openAppSettings(final Activity context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Has three outcomes. If permission is already granted, the gallery opens at once. If a
     * rationale is due, an indefinite snackbar appears and the request is made only after the user
     * taps its action. Otherwise the request is made directly. In both request paths the same
     * requestCode is passed to the system, so onRequestPermissionsResult receives it back and can
     * open the right gallery.
     */
    private void ensureStoragePermission(final int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                Snackbar.make(findViewById(R.id.rootLayout), R.string.permissions_not_granted_rw,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Request the storage permission again once the user confirmed the rationale
                                ActivityCompat.requestPermissions(PhotoSelectorScreen.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        requestCode);
                            }
                        })
                        .show();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request the storage permission directly when no rationale is needed.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            openGallery(requestCode);
        }
    }

    /**
     * Maps a feature request code to a mode and a title; codeLipstick (141), for example, gives
     * modeLipstick (300) and the lipstick title. Every launch uses the single galleryRequestCode
     * (101), so the chosen feature survives the round trip only in currentMode. An unknown code
     * returns before any state changes.
     */
    private void openGallery(int requestCode) {
        Intent intent;
        switch (requestCode) {
            case codeEyeChanger:
                currentMode = modeEyeball;
                galleryTitle = getString(R.string.select_image_for_eyeball);
                intent = new Intent(this, GalleryTabActivity.class);
                break;
            case codeHairChanger:
                currentMode = modeHair;
                galleryTitle = getString(R.string.select_image_for_hair);
                intent = new Intent(this, GalleryTabActivity.class);
                break;
            case codeLipstick:
                currentMode = modeLipstick;
                galleryTitle = getString(R.string.select_image_for_lipstick);
                intent = new Intent(this, GalleryTabActivity.class);
                break;
            case codeEyebrow:
                currentMode = modeEyebrow;
                galleryTitle = getString(R.string.select_image_for_eywbrow);
                intent = new Intent(this, GalleryTabActivity.class);
                break;
            case codePimple:
                currentMode = modePimple;
                galleryTitle = getString(R.string.select_image_for_pimple);
                intent = new Intent(this, GalleryTabActivity.class);
                break;
            case codeSkin:
                currentMode = modeSkin;
                galleryTitle = getString(R.string.select_image_for_skin);
                intent = new Intent(this, GalleryTabActivity.class);
                break;
            default:
                return;
        }
        // Limits the gallery to picking one existing image, with no camera or sticker tabs.
        intent.putExtra(GalleryExtras.TITLE, galleryTitle);
        intent.putExtra(GalleryExtras.SHOW_CAMERA, false);
        intent.putExtra(GalleryExtras.SHOW_STICKERS, false);
        intent.putExtra(GalleryExtras.MULTI_SELECT, false);
        startActivityForResult(intent, galleryRequestCode);
    }

    /**
     * Shared between runSkinDetection and its background task. originalImagePath starts as the
     * gallery path and is then replaced inside the task by a temp copy of the bitmap.
     */
    private String originalImagePath;
    private String outputImagePath;
    /**
     * Needs EditResult.bitmap, which onActivityResult loads for skin mode before calling
     * startFeature. An empty DCIM file is created first to receive the mask. If that file cannot
     * be created, the method returns with no feedback to the user.
     */
    private void runSkinDetection() {

        File file = null;
        try {
            file = createImageFile();
        } catch (IOException e) {
            // Without a file for the mask there is nothing to detect into.
            e.printStackTrace();
            return;
        }
        outputImagePath = file.getAbsolutePath();
        originalImagePath = imagePath;
        // If the picked path or the output path is empty, no task runs and nothing is shown.
        if (!TextUtils.isEmpty(originalImagePath) && !TextUtils.isEmpty(outputImagePath))
            new AsyncTask<Void, Void, Boolean>() {
                private ProgressDialog progressDialog;


                @Override
                protected Boolean doInBackground(Void... params) {

                    // The detector is given a file saved from the screen-sized bitmap, not the
                    // gallery file. An empty result from the save skips detection, and the task
                    // then reports false, which shows the no-skin toast.
                    originalImagePath = ImageSaver.saveToTemp(EditResult.bitmap, EditResult.bitmap.getWidth(), EditResult.bitmap.getHeight(), "skinDetectInput");
                    boolean hasSkin = false;
                    if (!TextUtils.isEmpty(originalImagePath)) {
                        hasSkin = OpenCV.getSkin(originalImagePath, outputImagePath);
                    }
                    return hasSkin;
                }

                @Override
                protected void onPostExecute(Boolean hasSkin) {
                    // Dismissed before branching so the dialog closes on both outcomes.
                    progressDialog.dismiss();
                    if (hasSkin) {
                        Intent intent = new Intent(PhotoSelectorScreen.this, ModeSelectionActivity.class);

                        // The editor receives both the temp input copy and the mask file that
                        // OpenCV.getSkin wrote.
                        intent.putExtra("original_image_path", originalImagePath);

                        intent.putExtra("output_image_path", outputImagePath);
                        startActivity(intent);
                    } else {
                        Toast.makeText(PhotoSelectorScreen.this, "No skin detected", Toast.LENGTH_LONG).show();
                    }
                    super.onPostExecute(hasSkin);
                }

                @Override
                protected void onPreExecute() {

                    // Not cancelable, so the user cannot back out while detection runs.
                    progressDialog = new ProgressDialog(PhotoSelectorScreen.this);
                    progressDialog.setMessage(getString(R.string.please_wait_detecting_skin));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    super.onPreExecute();
                }
            }.execute();
    }

    /**
     * The prefix is "Photo_" plus a second-resolution timestamp and an underscore. createTempFile
     * adds a unique part and ".jpg", so two calls within the same second still get different
     * files. The file is created empty in the public DCIM directory, and any creation failure is
     * thrown to the caller.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "Photo_" + timeStamp + "_";
        // External sdcard location
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }


    /**
     * Reads the current permission state instead of the grant arrays from the dialog callback.
     */
    private boolean hasStoragePermission() {
        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private String imagePath;
    /**
     * Rewritten in each UserActivity case of startFeature just before being sent as extras.
     */
    private boolean isHairChanger, isLipChanger, isEyebrowChanger;

    /**
     * Sends plain text through a chooser. The text joins two string resources, the package name
     * and a fixed referrer parameter that is already URL-encoded.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        sendIntent.setType("text/plain");
        String shareText = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + appPackageName + "&referrer=" + "utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";
        sendIntent.putExtra(Intent.EXTRA_TEXT, " " + shareText);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.lbl_share_app)));
    }

    /**
     * Each value is used both as the permission request code and as the selector in openGallery,
     * so all six must stay distinct.
     */
    private final int codeEyeChanger = 121;
    private final int codeHairChanger = 131;
    private final int codeLipstick = 141;
    private final int codeEyebrow = 151;
    private final int codePimple = 161;
    private final int codeSkin = 171;
    /**
     * Sole request code for gallery launches, distinct from the six feature codes.
     */
    private final int galleryRequestCode = 101;

    /**
     * Compared only for equality in startFeature and onActivityResult.
     */
    private final int modeEyeball = 100;
    private final int modeHair = 200;
    private final int modeLipstick = 300;
    private final int modeEyebrow = 400;
    private final int modePimple = 500;
    private final int modeSkin = 600;
    /**
     * If a gallery result arrives before any openGallery call, it is routed to the eye changer by
     * this default.
     */
    private int currentMode = modeEyeball;
    /**
     * Captured in onCreate and used as the target size when the skin-mode bitmap is decoded.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Acts only on an OK result from the gallery launch. A null intent or a null "path" extra
     * starts nothing. For non-skin modes only the path is passed on; the photo is decoded here
     * only in skin mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {

            if (data != null) {
                imagePath = data.getStringExtra("path");

                if (currentMode == modeSkin) {
                    if (!TextUtils.isEmpty(imagePath)) {
                        // The image is first loaded sampled against the screen width and height,
                        // then resized in FIT mode to those bounds. The result goes into the
                        // static EditResult.bitmap, where runSkinDetection reads it.
                        EditResult.bitmap = BitmapUtils.loadSampledBitmap(this, displayMetrics.widthPixels, displayMetrics.heightPixels, true, null, imagePath);
                        EditResult.bitmap = BitmapResizer.resize(EditResult.bitmap, displayMetrics.widthPixels, displayMetrics.heightPixels, BitmapResizer.ScaleMode.FIT);

                    }
                }

                if (imagePath != null) {
                    startFeature(currentMode, imagePath);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap bitmap;
    private DrawerLayout drawerLayout;

    /**
     * When the drawer is closed and an ad is available, the ad is shown and super is not called,
     * so this press does not close the screen.
     */
    @Override
    public void onBackPressed() {
        // When the navigation drawer is open, only the drawers close.
        if (drawerLayout.isDrawerOpen(findViewById(R.id.nav_view))) {
            drawerLayout.closeDrawers();
        } else {

            if (com.dexati.ads.AdManager.isAdAvailable(getApplication())) {
                com.dexati.ads.AdManager.showAd(this);
            } else {
                super.onBackPressed();

            }
        }
    }

    /**
     * Maps the tapped view's id to a feature request code. Any other id returns early, so the
     * initial 0 never reaches ensureStoragePermission.
     */
    public void onClick(View view) {
        int requestCode = 0;
        if (view.getId() == R.id.buttonEyeChanger) {
            requestCode = codeEyeChanger;
        } else if (view.getId() == R.id.buttonHairChanger) {
            requestCode = codeHairChanger;
        } else if (view.getId() == R.id.buttonLipstick) {
            requestCode = codeLipstick;
        } else if (view.getId() == R.id.buttonEyeBrow) {
            requestCode = codeEyebrow;
        } else if (view.getId() == R.id.buttonPimpleRemover) {
            requestCode = codePimple;
        } else if (view.getId() == R.id.imgChangeSkinColor) {
            requestCode = codeSkin;
        } else {
            return;
        }
        // Check if the storage permission has been granted
        ensureStoragePermission(requestCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below; the toolbar, banner
        // view, drawer and navigation view all come from this layout.
        setContentView(R.layout.activity_main_with_nav);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        com.dexati.ads.AdManager.init(getApplication());

        displayMetrics = getResources().getDisplayMetrics();
        com.dexati.ads.BannerAd.load(this, findViewById(R.id.adViewBottom));


        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState after adding the listener, so the toolbar toggle matches the drawer's current
        // open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Marks the item and closes the drawer before acting on it, so the gallery
                        // or share screen opens over a closed drawer.
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawers();
                        int id = menuItem.getItemId();
                        if (id == R.id.iteyechanger) {
                            ensureStoragePermission(codeEyeChanger);
                        } else if (id == R.id.ithairchanger) {
                            ensureStoragePermission(codeHairChanger);
                        } else if (id == R.id.itlipstick) {
                            ensureStoragePermission(codeLipstick);
                        }
                        // Starts a second if chain. Menu ids are distinct, so any selected id
                        // still matches at most one branch across both chains.
                        if (id == R.id.iteyebrow) {
                            ensureStoragePermission(codeEyebrow);
                        } else if (id == R.id.itpimpleremover) {
                            ensureStoragePermission(codePimple);
                        } else if (id == R.id.itskincolor) {
                            ensureStoragePermission(codeSkin);
                        } else if (id == R.id.nav_share) {
                            shareApp();
                        } else if (id == R.id.nav_privacy_policy) {
                            Intent intent = new Intent(PhotoSelectorScreen.this, DexatiPrivacyPolicy.class);

                            startActivity(intent);
                        }

                        // Returning true keeps the item shown as selected.
                        return true;
                    }
                });

    }

    /**
     * Recycles the bitmap field only if it was set, then clears it.
     */
    protected void onDestroy() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        if (hasStoragePermission()) {
            openGallery(requestCode);
        } else {
            // Permission request was denied.
            Snackbar.make(findViewById(R.id.rootLayout), R.string.permissions_not_granted_rw,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAppSettings(PhotoSelectorScreen.this);
                        }
                    })
                    .show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
