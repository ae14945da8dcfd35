/*
 * Runs the photo editor end to end under Robolectric with native graphics. openFromHome paints a
 * 300x200 picture of fifteen 20-pixel vertical stripes in repeating red, blue, green and yellow,
 * and saves it as a PNG in the cache. It then presses home's Photo button, answers the gallery
 * pick, and builds the editor from the intent home started. Each test presses a tool bar button
 * through clickTool and works the tool fragment that opens. strokeAndSave, or direct pixel reads,
 * then check that saving closed the tool and changed editor.bitmap compared with the before
 * snapshot. openFromHome and clickTool are public and static so other test classes can reuse them.
 */
package com.evrabex.photo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import app.blur.eraser.BlurEraserFragment;
import app.blur.eraser.StickerFrameFragment;
import app.effect.blur.EffectBlurFragment;
import light.crown.face.camera.R;

/** The photo editor, reached from home through Photo with a striped picture made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = FrameEditorActivityTest.FolderListing.class)
public class FrameEditorActivityTest {
    /** Robolectric lists the files of asset subfolders ("love/heart.png") where Android lists the folders ("love"). */
    @Implements(AssetManager.class)
    public static class FolderListing extends ShadowArscAssetManager14 {
        /**
         * Replaces the native asset listing: each name from the stock ARSC listing is cut at its
         * first slash, so "love/heart.png" and "love/star.png" both become "love". Names without a
         * slash pass through whole, because split returns the entire string.
         */
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            // The LinkedHashSet drops the duplicate folder names this produces and keeps the order
            // in which each folder first appeared.
            Set<String> names = new LinkedHashSet<>();
            for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
                names.add(name.split("/")[0]);
            }
            return names.toArray(new String[0]);
        }
    }

    private FrameEditorActivity editor;
    /**
     * The editor's picture just after opening. strokeAndSave checks against it, and a test that
     * chains two tools moves it forward so only the second tool's change is measured.
     */
    private Bitmap before;

    @Before
    public void openFromHome() throws Exception {
        // 15 stripes of 20 pixels fill the 300-pixel width, and i % 4 picks the colour. For
        // example, stripe 6 (x 120..139) is green and stripe 7 (x 140..159) is yellow.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        for (int i = 0; i < 15; i++) {
            paint.setColor(colors[i % 4]);
            canvas.drawRect(i * 20, 0, i * 20 + 20, 200, paint);
        }
        editor = openFromHome(picture);
        before = editor.bitmap;
    }

    /** Home, Photo, the picture picked from the gallery, then the photo editor that home opens with it. */
    public static FrameEditorActivity openFromHome(Bitmap picture) throws Exception {
        // Always the same cache file name, so each call overwrites the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Permissions are granted before home is built, because the flow below expects the Photo
        // press to start the picker for result straight away.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_photo).performClick();
        // The pick request home started; answering it with the file's Uri plays the gallery's
        // part.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(home).getNextStartedActivityForResult();
        Shadows.shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent next = null;
        // The editor intent does not appear together with the result, so this polls up to 1000
        // times, 10 ms apart (about ten seconds). Each round sleeps the real thread and drains the
        // main looper. If nothing arrives, next stays null and the assert below throws.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(home).getNextStartedActivity();
        }
        assertEquals(FrameEditorActivity.class.getName(), next.getComponent().getClassName());
        // Built from home's own intent, so the editor gets exactly the extras home passed. The
        // extra idle lets work it posted during setup run.
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private void clickTool(int label) {
        clickTool(editor, label);
    }

    /** Presses the tool bar button with this label; returns the full-screen tool it opened. */
    public static <T> T clickTool(FrameEditorActivity editor, int label) {
        // Buttons are matched by their text against getString(label), so label must be a string
        // resource id. Every matching child is clicked. If no label matches, nothing is clicked
        // and whatever already sits in the tool container is returned, or null.
        ViewGroup tools = editor.findViewById(R.id.ll_frame_editor_tools);
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (((TextView) tools.getChildAt(i)).getText().toString().equals(editor.getString(label))) {
                tools.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        // Unchecked cast: T is inferred from the caller's variable, so a wrong fragment type fails
        // with ClassCastException at the caller's assignment.
        return (T) editor.getSupportFragmentManager().findFragmentById(R.id.fml_frame_editor_tool);
    }

    /**
     * Reads the tool container without clicking anything; it is null once a tool has closed.
     */
    private <T> T tool() {
        return (T) editor.getSupportFragmentManager().findFragmentById(R.id.fml_frame_editor_tool);
    }

    /** A brush stroke across the middle of the brush editor's canvas, then its save button. */
    private void strokeAndSave(BlurEraserFragment brush) {
        View view = brush.editorView;
        // Through the middle of the picture, which the editor shows at its size, moved down.
        float y = brush.computeCenterOffset() + brush.originalBitmap.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up, 10 ms apart, make one horizontal drag from 30% to 60% of the view's
        // width at height y.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.3f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, view.getWidth() * 0.6f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, view.getWidth() * 0.6f, y, 0));
        // One stroke must enable undo and leave redo disabled, which shows the stroke registered
        // before saving.
        assertTrue(brush.undoHelper.undoButton.isEnabled());
        assertFalse(brush.undoHelper.redoButton.isEnabled());
        // After save and an idle, the tool container must be empty and editor.bitmap must differ
        // from before.
        brush.saveButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(tool());
        assertFalse(editor.bitmap.sameAs(before));
    }

    @Test
    public void blurBlursAllButTheStroke() {
        clickTool(R.string.tool_blur);
        BlurEraserFragment brush = tool();
        // Switches to tab 1 and back to tab 0, idling after each, so the stroke is drawn on tab 0
        // after a round trip between tabs.
        brush.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        brush.tabLayout.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        strokeAndSave(brush);
    }

    @Test
    public void colorSplashGreysAllButTheStroke() {
        clickTool(R.string.tool_color_splash);
        strokeAndSave(tool());
        // (5, 5) lies in the red stripe 0, away from the stroke's height, so it must come out
        // grey, with equal red, green and blue.
        int corner = editor.bitmap.getPixel(5, 5);
        assertTrue(Color.red(corner) == Color.green(corner) && Color.green(corner) == Color.blue(corner));
        // The picture's centre lies on the stroke's line and must keep colour: at least two of its
        // channels differ.
        int middle = editor.bitmap.getPixel(150, 100);
        assertTrue(Color.red(middle) != Color.green(middle) || Color.green(middle) != Color.blue(middle));
    }

    @Test
    public void effectBlurWithItsEraser() {
        clickTool(R.string.tool_effect_blur);
        EffectBlurFragment blur = tool();
        // Picks the motion image, then opens its eraser. The eraser replaces the tool in the
        // container, and strokeAndSave receives it as a BlurEraserFragment.
        blur.mMotionImage.performClick();
        blur.eraserButton.performClick();
        ShadowLooper.idleMainLooper();
        strokeAndSave(tool());
    }

    @Test
    public void effectEraserBringsThePhotoBack() {
        clickTool(R.string.tool_effect_blur);
        EffectBlurFragment blur = tool();
        blur.mMotionImage.performClick();
        // The motion blur is saved first so the effect eraser starts from a blurred picture.
        // before is then moved forward so strokeAndSave measures only the eraser's change.
        blur.saveButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(editor.bitmap.sameAs(before));
        before = editor.bitmap;
        clickTool(R.string.tool_effect_eraser);
        strokeAndSave(tool());
        // Next to a stripe edge, under the stroke: the motion blur had mixed the colours there.
        int photo = editor.originalBitmap.getPixel(141, 100);
        // After erasing, the pixel must be closer to the original photo than it was after the
        // blur.
        assertTrue(distance(editor.bitmap.getPixel(141, 100), photo) < distance(before.getPixel(141, 100), photo));
    }

    /**
     * Sum of absolute red, green and blue differences, ignoring alpha: 0 for identical colours and
     * at most 765.
     */
    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void stickersGoOnThePicture() {
        clickTool(R.string.tool_stickers);
        // The sticker tool is read from the editor's stickerFragment field rather than from the
        // tool container.
        StickerFrameFragment stickers = editor.stickerFragment;
        stickers.getView().findViewById(R.id.imv_sticker_frame_shop).performClick();
        // The shop icon must start ShopActivity. Only the presence of the is_frame_shop extra is
        // checked, not its value.
        Intent shop = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.hasExtra("is_frame_shop"));

        // The first page's list; clicking its first item must add exactly one sticker.
        RecyclerView page = stickers.pager.getChildAt(0).findViewById(R.id.rcv_data);
        page.getChildAt(0).performClick();
        assertEquals(1, editor.stickerView.stickers.size());
        // The editor's own save button, pressed while the sticker tool is open, must close the
        // tool (stickerFragment becomes null) and change the picture.
        editor.findViewById(R.id.btn_frame_editor_save).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(editor.stickerFragment);
        assertFalse(editor.bitmap.sameAs(before));
    }

    @Test
    public void saveOpensShareScreenWithTheFile() {
        editor.findViewById(R.id.btn_frame_editor_save).performClick();
        Intent share = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        // File.length is 0 for a missing file, so a positive length shows the path in KEY_CHOOSE
        // was written.
        assertTrue(new File(share.getStringExtra("KEY_CHOOSE")).length() > 0);
    }
}
