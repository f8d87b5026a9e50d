/*
 * Drives the main photo selector screen through Robolectric. It covers the action bar, ad view,
 * drawer menu and back handling, and the gallery launch each feature button or drawer item makes.
 * It checks the feature screen started from the picked path and the settings offer after a refused
 * storage permission. It also covers the share chooser, the privacy policy screen, and the skin
 * mask written for the skin colour button. Storage is granted only where a test must reach the
 * gallery; without it, a button asks for the permission instead.
 */
package com.km.photomakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photomakeup.eyecolorchanger.FaceTrackerActivity;
import com.km.photomakeup.skincolorchanger.effects.ModeSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1 to 4 and 10: the main screen, its buttons and drawer, and the skin detection it runs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static PhotoSelectorScreen start() {
        // visible() attaches the window so views are measured and can be drawn.
        return Robolectric.buildActivity(PhotoSelectorScreen.class).setup().visible().get();
    }

    private static void tapDrawerItem(Activity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the menu item's action as a tap on it in the drawer would.
        nav.getMenu().performIdentifierAction(itemId, 0);
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startShowsTheScreenAndBackClosesTheDrawerThenLeaves() {
        PhotoSelectorScreen main = start();
        assertNotNull(main.getSupportActionBar());
        assertNotNull(main.findViewById(R.id.adViewBottom));
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(8, nav.getMenu().size());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // The first back only shuts the drawer; the screen must stay.
        main.onBackPressed();
        // The drawer slides shut as the window draws its frames.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = main.getWindow().getDecorView();
        // Drawing the window drives the frames the drawer's close depends on.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        Photos.idle();
        assertFalse(drawer.isDrawerOpen(nav));
        assertFalse(main.isFinishing());

        // With the drawer shut, back leaves the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickedPhotoStartsTheFeature() {
        grantStorage();
        PhotoSelectorScreen main = start();
        ShadowActivity shadow = shadowOf(main);

        tapDrawerItem(main, R.id.ithairchanger);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        // The drawer item and the button both open the gallery for a result, with request code 101
        // and a title naming the feature.
        assertEquals(101, gallery.requestCode);
        assertEquals(main.getString(R.string.select_image_for_hair), gallery.intent.getStringExtra(GalleryExtras.TITLE));

        main.findViewById(R.id.buttonEyeChanger).performClick();
        gallery = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryTabActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(101, gallery.requestCode);
        assertEquals(main.getString(R.string.select_image_for_eyeball), gallery.intent.getStringExtra(GalleryExtras.TITLE));
        // The gallery built from that intent shows the title in its action bar.
        GalleryTabActivity picker = Robolectric.buildActivity(GalleryTabActivity.class, gallery.intent).setup().get();
        assertEquals(main.getString(R.string.select_image_for_eyeball), picker.getActionBar().getTitle());

        // The gallery's result carries the picked file under path; the screen passes it on to the
        // eye screen as original_image_path.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/face.png"));
        Intent feature = shadow.getNextStartedActivity();
        assertEquals(FaceTrackerActivity.class.getName(), feature.getComponent().getClassName());
        assertEquals("/sdcard/face.png", feature.getStringExtra("original_image_path"));
    }

    @Test
    public void refusedPermissionOffersTheAppSettings() {
        PhotoSelectorScreen main = start();
        // No permission was granted here, so the button asks for it.
        main.findViewById(R.id.buttonLipstick).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();

        // Refusing shows a snackbar whose action opens this app's details page in the system
        // settings.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Photos.idle();
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", main.getPackageName(), null), settings.getData());
    }

    @Test
    public void shareOffersTheStoreLink() {
        PhotoSelectorScreen main = start();
        tapDrawerItem(main, R.id.nav_share);
        // Share wraps a send intent in a chooser, and the text carries the app's store listing
        // address.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.km.photomakeup"));
    }

    @Test
    public void privacyPolicyShowsTheTextAndUpLeaves() {
        PhotoSelectorScreen main = start();
        tapDrawerItem(main, R.id.nav_privacy_policy);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The drawer item opens the policy screen, which shows the policy text and finishes on the
        // up arrow.
        assertEquals(DexatiPrivacyPolicy.class.getName(), intent.getComponent().getClassName());

        DexatiPrivacyPolicy policy = Robolectric.buildActivity(DexatiPrivacyPolicy.class, intent).setup().get();
        TextView text = policy.findViewById(R.id.txt_privacy);
        assertTrue(text.getText().toString().startsWith("Privacy policy"));
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void skinDetectionMasksTheSkinOrSaysThereIsNone() throws Exception {
        Photos.runTasksDirectly();
        Rect patch = new Rect(20, 20, 60, 60);
        // 80x80 blue with a skin-coloured 40x40 square from (20, 20) to (60, 60).
        String path = Photos.save(Photos.withPatch(80, 80, Color.BLUE, Color.rgb(224, 172, 140), patch), "skin");
        // When skin is found, the pick for the skin button yields the intent for the mode screen,
        // which carries the mask's path.
        Intent modes = Photos.pick(R.id.imgChangeSkinColor, path);
        assertEquals(ModeSelectionActivity.class.getName(), modes.getComponent().getClassName());

        Bitmap mask = BitmapFactory.decodeFile(modes.getStringExtra("output_image_path"));
        // The mask may be scaled, and scale maps mask pixels back to photo pixels: a 160-wide mask
        // gives 2, so mask x 100 is photo x 50.
        float scale = mask.getWidth() / 80f;
        // Every fourth pixel is checked. Well inside the square must be white and well outside
        // must be black; a band a few pixels wide at the edge is not checked.
        for (int y = 0; y < mask.getHeight(); y += 4) {
            for (int x = 0; x < mask.getWidth(); x += 4) {
                int px = (int) (x / scale);
                int py = (int) (y / scale);
                if (px > 21 && px < 58 && py > 21 && py < 58) {
                    assertEquals(Color.WHITE, mask.getPixel(x, y));
                } else if (px < 18 || px > 61 || py < 18 || py > 61) {
                    assertEquals(Color.BLACK, mask.getPixel(x, y));
                }
            }
        }

        String blue = Photos.save(Photos.withPatch(80, 80, Color.BLUE, Color.BLUE, patch), "sky");
        // A photo with no skin yields no intent and a toast instead.
        assertNull(Photos.pick(R.id.imgChangeSkinColor, blue));
        assertEquals("No skin detected", ShadowToast.getTextOfLatestToast());
    }
}
