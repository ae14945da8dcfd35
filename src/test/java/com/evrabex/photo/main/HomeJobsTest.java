/*
 * Runs each home-screen job the way a user would. Before every test the splash is built, its 2 s
 * delay is run, and MainActivity is built from the intent the splash started; afterwards reset
 * clears the static catalogue and the pending save request. The helpers click views and idle the
 * looper, and grant media permissions. They also answer the permission request (code 6) and the
 * image chooser (code 409), wait for the picker's resolved file path, and check the frame editor
 * intent (code 404). The tests cover the permission rationale, camera, photo, frame, share,
 * sticker shop, store link and the back-press sequence.
 */
package com.evrabex.photo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.activity.FrameEditorActivity;
import com.evrabex.photo.main.activity.SplashActivity;
import com.evrabex.photo.main.customphoto.ListPhotoActivity;
import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.ads.download.AdSettings;
import app.config.loader.DialogHelper;
import app.model.AdItem;
import app.permission.PermissionHelper;
import app.util2.ColorPalettes;
import app.util2.FileUtils;
import light.crown.face.camera.R;

/** Each home-screen job, from the start (splash, then home) as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class HomeJobsTest {
    private MainActivity home;

    @Before
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Running 2 s of looper time lets the splash start the home screen, as StartTest also
        // checks.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivityForResult().intent).setup().get();
    }

    @After
    public void reset() {
        // ColorPalettes.settings and PermissionHelper.pendingSaveRequest are static, so without
        // this reset they would carry over into the next test.
        ColorPalettes.settings = null;
        PermissionHelper.pendingSaveRequest = null;
    }

    @Test
    public void storagePermissionIsAskedWithRationaleOnDenial() {
        // Storage is not granted yet, so the photo button asks for permission first. After a
        // denial no chooser is started.
        click(R.id.btn_photo);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(home).peekNextStartedActivityForResult()); // no chooser

        // Once the system reports that a rationale should be shown, the button shows an
        // explanation dialog before it asks.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(PermissionHelper.getSavePermissions()[0], true);
        click(R.id.btn_photo);
        rationale(DialogInterface.BUTTON_NEGATIVE); // deny cancels: nothing asked, nothing opened
        assertNull(shadowOf(home).peekNextStartedActivityForResult());
        click(R.id.btn_photo);
        rationale(DialogInterface.BUTTON_POSITIVE); // allow asks again
        // Granted before answering, so the app's own permission check also passes. The chooser
        // then opens under request 409.
        grant();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(409, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cameraOpensFrameEditorWithThePhoto() throws Exception {
        click(R.id.btn_camera);
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(509, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme()); // through the FileProvider, which the camera app can write to
        // Writing the PNG through the content resolver fills the file behind the Uri, as the
        // camera app would.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            out.write(png()); // what the camera app does with the output Uri
        }
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The photo is expected in the temp file tmppic141218.jpg from FileUtils.createTempFile,
        // and the editor receives frame type -2.
        Intent editor = editor(FileUtils.createTempFile("tmppic141218.jpg", home, "", "").getAbsolutePath());
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        // Cleared so that the null check below sees only what the editor's result starts.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(editor, Activity.RESULT_OK, null); // a result with no data: home stays, nothing opens
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void photoOpensFrameEditorWithThePickedImage() {
        // The photo button leads to the editor with the same frame type as the camera and with
        // selectedSticker set to "sticker".
        Intent editor = editor(pick(R.id.btn_photo));
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        assertEquals("sticker", editor.getStringExtra("selectedSticker"));
    }

    @Test
    public void frameShowsPremiumThenOpensSlimBody() {
        // The frame button shows the premium dialog and also starts SlimBodyActivity with the same
        // resolved path and orientation 0.
        String path = pick(R.id.btn_frame);
        assertNotNull(DialogHelper.findPremiumDialog(home));
        Intent slim = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SlimBodyActivity.class.getName(), slim.getComponent().getClassName());
        assertEquals(path, slim.getStringExtra("path"));
        assertEquals(0, slim.getIntExtra("orientationImage", -1));
    }

    @Test
    public void shareOpensSinglePhotoList() {
        // Share needs media permissions granted beforehand. It starts the photo list with
        // KEY_CHOOSE 3 and a limit of one photo.
        grant();
        click(R.id.btn_share);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ListPhotoActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getIntExtra("KEY_CHOOSE", 0));
        assertEquals(1, list.getIntExtra("KEY_MAX_COUNT", 0));
    }

    @Test
    @Config(qualifiers = "large")
    public void stickerShopWaitsForDataThenKeepsThePickedPack() {
        // Runs on a large screen, where the shop button is asserted to be shown.
        assertTrue(home.findViewById(R.id.btn_sticker_shop).isShown());
        ColorPalettes.settings = null; // the catalogue is not loaded yet
        click(R.id.btn_sticker_shop);
        assertEquals(home.getString(R.string.wait_for_data), ShadowToast.getTextOfLatestToast());

        // With the catalogue loaded, tapping the second free pack (position 1) asks for an image.
        // The editor then receives pack1 and position 1.
        loadShop();
        click(R.id.btn_sticker_shop);
        grant();
        ((RecyclerView) home.findViewById(R.id.rcv_shop_free_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        answerChooser();
        Intent editor = editor(resolved());
        assertEquals("pack1", editor.getStringExtra("selectedSticker"));
        assertEquals(1, editor.getIntExtra("selectedStickerPos", -1));
    }

    @Test
    public void cartOpensStoreOrItsWebPage() {
        click(R.id.btn_cart);
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        String web = "https://play.google.com/store/apps/details?id=" + home.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, starting an intent that no activity resolves throws. The
        // market Uri has no handler, so the home screen falls back to the web page registered for
        // the browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app
        click(R.id.btn_cart);
        assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesPanelShopPremiumThenExitsOnSecondPress() {
        grant();
        loadShop();
        // Frame opens the premium dialog, then the sticker shop and the collage panel are stacked
        // on top of it. Each back press closes the topmost one, in reverse order.
        click(R.id.btn_frame);
        click(R.id.btn_sticker_shop);
        click(R.id.btn_collage);
        back();
        assertNull(DialogHelper.findPanel(home));
        assertNotNull(DialogHelper.findStickerShop(home));
        back();
        assertNull(DialogHelper.findStickerShop(home));
        assertNotNull(DialogHelper.findPremiumDialog(home));
        back();
        assertNull(DialogHelper.findPremiumDialog(home));

        // The fourth press shows the exit hint. After 2.1 s the hint has expired, so the next
        // press only shows it again, and a press right after that finishes the activity.
        back();
        assertEquals(home.getString(R.string.please_click_back_to_exit), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        back();
        assertFalse(home.isFinishing());
        back();
        assertTrue(home.isFinishing());
    }

    private void click(int id) {
        // performClick returns false when the view has no click listener, so the assert also
        // checks that the button is wired up.
        assertTrue(home.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.getMediaPermissions());
    }

    /** The system's answer to the storage request (code 6), for each permission asked. */
    private void answerPermission(int result) {
        // The permission request shows up as an activity started for a result. The reply carries
        // the same names with one result each, all set to result.
        IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(6, ask.requestCode);
        String[] names = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void rationale(int button) {
        // Taps one button of the latest dialog, which must be the rationale and must still be
        // showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The system picker's answer under request 409: a content Uri of an image. */
    private void answerChooser() {
        IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(409, chooser.requestCode);
        // The chooser wraps an ACTION_GET_CONTENT intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://com.example.photos/picked/7");
        byte[] image = png();
        // The supplier builds a new stream on each open, so the picked Uri can be read more than
        // once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(image));
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The picked image as ImagePathResolver hands it on (off the main thread): a readable local file. */
    private String resolved() {
        // Up to 1000 rounds of 10 ms, about 10 s in all. Parking gives the worker thread time, and
        // idling the looper runs any callbacks it posted to the main thread.
        for (int i = 0; i < 1000 && home.picker.resolvedPath == null; i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // The result must be a readable local file, not the content Uri that was picked.
        assertTrue(new File(home.picker.resolvedPath).canRead());
        return home.picker.resolvedPath;
    }

    /** Taps the button with storage allowed, answers the image chooser it opens, and gives the resolved path. */
    private String pick(int button) {
        grant();
        click(button);
        answerChooser();
        return resolved();
    }

    /** The frame editor, started for result 404 with the photo at path. */
    private Intent editor(String path) {
        IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FrameEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(404, editor.requestCode);
        assertEquals(path, editor.intent.getStringExtra("selectedImagePath"));
        // MAX_SIZE must equal FileUtils.calculateMaxSize(home, 1, 1500f), so the expected value
        // follows whatever that method computes for this screen.
        assertEquals(FileUtils.calculateMaxSize(home, 1, 1500f), editor.intent.getIntExtra("MAX_SIZE", 0));
        assertEquals(0, editor.intent.getIntExtra("orientationImage", -1));
        return editor.intent;
    }

    /** The shop's catalogue as the remote config leaves it: two downloaded free packs. */
    private void loadShop() {
        // Both items share one cover path in the cache directory, and this helper writes no file
        // there.
        String cover = home.getCacheDir() + "/cover.png";
        ColorPalettes.settings = new AdSettings(new ArrayList<>(Arrays.asList(
                new AdItem(cover, "pack0", null, null), new AdItem(cover, "pack1", null, null))), null, null, null);
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A solid-filled 40x30 bitmap compressed to PNG. PNG is lossless, so the quality value 100
        // has no effect.
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
