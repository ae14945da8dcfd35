/*
 * Tests the Collection screen and the Save & share screen. openGallery clears
 * AppDirectory.appDataPath, writes plain-colour PNGs and subfolders into it, and enters through
 * home's Collection button; openShare then taps the first grid item. Each picture's width is set
 * by its position in the name list, so a decoded width shows which file a screen used. Results are
 * read through Robolectric shadows: started intents, toasts, dialogs, and the Wallpaper shadow,
 * which captures the bitmap given to WallpaperManager. The Media provider answers any query with
 * one _data row, so a content Uri resolves to a file on disk.
 */
package com.evrabex.photo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.MainActivity;
import com.evrabex.photo.widgets.imageview.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.config.AppDirectory;
import app.util2.FileUtils;
import light.crown.face.camera.R;

/** Collection (home → GalleryActivity) and the Save & share screen, on pictures written into appDataPath. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = GalleryShareTest.Wallpaper.class)
public class GalleryShareTest {
    /**
     * Shared by every test; openGallery deletes its entries before writing, so each test starts
     * with exactly its own pictures.
     */
    private final File dir = new File(AppDirectory.appDataPath);

    @Test
    public void collectionListsSavedPicturesAndOpensOne() throws Exception {
        // Widths by position: a.png 40, c.png 50, folder takes index 2 without a file, b.png 70.
        GalleryActivity gallery = openGallery("a.png", "c.png", "folder/", "b.png");
        RecyclerView list = gallery.findViewById(R.id.rcv_data);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Pictures are listed in descending name order, c, b, a. The subfolder is left out, so
        // exactly three cells are shown.
        assertEquals(Arrays.asList(path("c.png"), path("b.png"), path("a.png")), gallery.photoPaths);
        assertEquals(3, list.getChildCount());
        assertEquals("Gallery", ((TextView) gallery.findViewById(R.id.tv_title)).getText().toString());

        // Cell 1 is b.png, and its file path must travel as KEY_CHOOSE.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path("b.png"), next.getStringExtra("KEY_CHOOSE"));
    }

    @Test
    public void emptyCollectionShowsNothingAndBackCloses() throws Exception {
        // With no names, the folder is empty after clearing.
        GalleryActivity gallery = openGallery();
        assertTrue(gallery.photoPaths.isEmpty());
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.rcv_data)).getChildCount());
        assertEquals("Gallery", ((TextView) gallery.findViewById(R.id.tv_title)).getText().toString());
        gallery.findViewById(R.id.btn_back).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void previewShowsPictureAndTapOpensZoomablePreview() throws Exception {
        SaveAndShareActivity share = openShare("a.png", "b.png");
        // The preview image is polled for, not read at once. Width 50 identifies b.png, which
        // sorts first in descending order.
        waitFor(() -> share.imgChoose.getDrawable() != null);
        assertEquals(50, ((BitmapDrawable) share.imgChoose.getDrawable()).getBitmap().getWidth());

        share.imgChoose.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TouchImageView zoom = dialog.findViewById(R.id.imvPreviewer);
        assertEquals(50, ((BitmapDrawable) zoom.getDrawable()).getBitmap().getWidth());
        // Pinch: fingers at x 300 and 500 (200 apart) spread to 500 apart, then to 700 apart. The
        // asserted factor, 1.4, equals the last spread over the one before it, 700 / 500, within
        // 1%.
        float before = scale(zoom);
        zoom.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 300, 500));
        // ACTION_POINTER_DOWN with index 1 shifted into the pointer-index bits, so the second
        // finger is the one going down.
        zoom.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 500, 500, 500));
        zoom.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 200, 500, 700, 500));
        zoom.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 100, 500, 800, 500));
        assertEquals(before * 1.4f, scale(zoom), before * 0.01f);
        dialog.findViewById(R.id.imvClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appButtonsSendToInstalledAppOrToast() throws Exception {
        SaveAndShareActivity share = openShare("a.png", "b.png");
        int[] buttons = {R.id.btn_share_instagram, R.id.btn_share_messenger, R.id.btn_share_whatsapp,
                R.id.btn_share_snapchat, R.id.btn_share_facebook, R.id.btn_share_twitter};
        String[] names = {"Instagram", "Messenger", "Whatsapp", "Snapchat", "Facebook", "Twitter"};
        String[] packages = {"com.instagram.android", "com.facebook.orca", "com.whatsapp",
                "com.snapchat.android", "com.facebook.katana", "com.twitter.android"};
        // Expected EXTRA_TEXT for each button, in the same order as buttons. null means the send
        // carries no text.
        String[] texts = {share.twitterText, null, share.shareText, share.shareText, null, share.twitterText};
        // Every send must carry the share Uri of b.png, the picture shown on this screen.
        Uri uri = FileUtils.getShareUri(share, new File(path("b.png")), false);
        for (int i = 0; i < buttons.length; i++) {
            // Before the package exists, the click must only show the "<name> is not installed"
            // toast and start nothing. After installPackage, the same click must start ACTION_SEND
            // aimed at that package.
            share.findViewById(buttons[i]).performClick();
            assertEquals(names[i] + " is not installed", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(share).getNextStartedActivity());

            PackageInfo app = new PackageInfo();
            app.packageName = packages[i];
            shadowOf(share.getPackageManager()).installPackage(app);
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(texts[i], sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void shareOpensChooser() throws Exception {
        SaveAndShareActivity share = openShare("a.png", "b.png");
        share.findViewById(R.id.btn_share_more).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send in EXTRA_INTENT, which must carry b.png's share Uri.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(FileUtils.getShareUri(share, new File(path("b.png")), false), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setWallpaperAsksThenSetsPicture() throws Exception {
        SaveAndShareActivity share = openShare("a.png", "b.png");
        setWallpaper(share, 50);
    }

    @Test
    public void editMoreAndHomeMenuGoToHome() throws Exception {
        SaveAndShareActivity share = openShare("a.png", "b.png");
        // Edit more must start home with editMore set to true and finish the share screen.
        share.findViewById(R.id.btn_edit_more).performClick();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("editMore", false));
        assertTrue(share.isFinishing());

        // A second screen is built because the first has finished. The Home entry is an action
        // view, so its view is clicked rather than the menu item itself.
        SaveAndShareActivity again = openShare("a.png", "b.png");
        again.toolbar.getMenu().findItem(R.id.save_home).getActionView().performClick();
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Home must be reached with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(again.isFinishing());
    }

    /** SlimBodyActivity hands over the MediaStore Uri of its save; the provider names the file behind it. */
    @Test
    public void slimBodySaveUriPreviewsSharesAndSetsWallpaper() throws Exception {
        dir.mkdirs();
        // Written directly, 70 pixels wide, without going through the gallery, so a width of 70
        // later proves this file was used.
        File saved = write("photoedit_1.png", 70);
        Robolectric.setupContentProvider(Media.class, "media");
        Media.data = saved.getPath();
        // The provider ignores the Uri's path and id; any query returns the single row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveAndShareActivity.class)
                .putExtra("KEY_CHOOSE", "content://media/external/images/media/12");
        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();
        waitFor(() -> share.imgChoose.getDrawable() != null);
        assertEquals(70, ((BitmapDrawable) share.imgChoose.getDrawable()).getBitmap().getWidth());
        share.findViewById(R.id.btn_share_more).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared Uri must be built from the file behind the content Uri, the same one
        // FileUtils makes for that file.
        assertEquals(FileUtils.getShareUri(share, saved, false), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        setWallpaper(share, 70);
    }

    /** Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and fails to load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static so the shadow and the tests see the same value; setWallpaper clears it before
         * each use.
         */
        static Bitmap bitmap;
        @Implementation protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            Wallpaper.bitmap = bitmap;
            // WallpaperManager.setBitmap returns 0 on failure and the new wallpaper's id
            // otherwise; 1 reports success.
            return 1;
        }
    }

    /**
     * Minimal provider: every query returns one row whose _data column holds data, and insert,
     * update, delete and getType do nothing.
     */
    public static class Media extends ContentProvider {
        /**
         * Static because setupContentProvider creates the provider instance itself; the test sets
         * this before the activity queries it.
         */
        static String data;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{data});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Clears the capture, presses Set wallpaper, expects the confirmation message, and confirms.
     * It then waits for the success toast; the captured bitmap's width identifies which file
     * became the wallpaper.
     */
    private static void setWallpaper(SaveAndShareActivity share, int width) throws Exception {
        Wallpaper.bitmap = null;
        share.findViewById(R.id.btn_set_wallpaper).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to set wallpaper?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "The photo has been set as wallpaper".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(width, Wallpaper.bitmap.getWidth());
    }

    /** Home with storage granted → Collection; the folder holds exactly the given pictures (widths 40, 50, 60...; "x/" is a subfolder). */
    private GalleryActivity openGallery(String... names) throws Exception {
        dir.mkdirs();
        // Removes both pictures and the empty subfolders earlier tests created.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        for (int i = 0; i < names.length; i++) {
            // A trailing slash makes a subfolder, which still takes up its index; any other name
            // becomes a file 40 + 10 × index pixels wide.
            if (names[i].endsWith("/")) new File(dir, names[i]).mkdirs(); else write(names[i], 40 + 10 * i);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_collection).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return gallery;
    }

    /** Collection → tap the first picture (the last name in sort order) → Save & share. */
    private SaveAndShareActivity openShare(String... names) throws Exception {
        GalleryActivity gallery = openGallery(names);
        ((RecyclerView) gallery.findViewById(R.id.rcv_data)).getChildAt(0).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return share;
    }

    private File write(String name, int width) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
        // The red channel equals the width, so each file also differs in colour.
        bitmap.eraseColor(Color.rgb(width, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private String path(String name) {
        return new File(dir, name).getPath();
    }

    /**
     * Index 0 of the 3x3 matrix values is the x scale.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[0];
    }

    /**
     * xy holds one x, y pair per pointer; pointer ids run 0 to n - 1, and x and y precision are 1.
     */
    private static MotionEvent pointers(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 1000 rounds. Each sleeps 10 ms of real time and advances the main looper 10 ms, so
        // background work and delayed main-thread work both progress. The final assert fails if
        // the condition is still false after about ten seconds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }
}
