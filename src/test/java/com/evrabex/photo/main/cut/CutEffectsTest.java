/*
 * Tests the cut screen, reached from home and from the motion tool's eraser, and the dispersion,
 * motion and glitch tools, on a 200x200 white picture with a blue square. It reuses
 * FrameEditorActivityTest's openFromHome, clickTool and FolderListing shadow. stroke and lasso
 * send touch sequences to a view and idle the looper. applied checks that a tool closed and
 * changed the picture; cancelled checks that it closed and left the very same bitmap. The cut
 * tests answer the pick and crop requests themselves and check transparency and colour in the PNGs
 * the cut screen writes.
 */
package com.evrabex.photo.main.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.MainActivity;
import com.evrabex.photo.main.activity.FrameEditorActivity;
import com.evrabex.photo.main.activity.FrameEditorActivityTest;
import com.evrabex.photo.main.activity.SaveAndShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.blur.eraser.GlitchFragment;
import app.blur.eraser.MotionFragment;
import app.dispersion.ui.DispersionFragment;
import light.crown.face.camera.R;

/** Cut from home and from the motion eraser, and the dispersion, motion and glitch tools, on a made picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = FrameEditorActivityTest.FolderListing.class)
public class CutEffectsTest {

    /** 200x200 white with a blue square from 60 to 140. */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // drawRect excludes its right and bottom edges, so the blue covers pixels 60..139 in both
        // directions.
        new Canvas(bitmap).drawRect(60, 60, 140, 140, paint);
        return bitmap;
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap load(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** A finger stroke through the given view points (x0, y0, x1, y1, ...). */
    private static void stroke(View view, float... xy) {
        // All events share down time t, and each move's time is t + i, so times increase. The up
        // repeats the last point. With a single pair, no move is sent.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        int n = xy.length;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + n, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
        ShadowLooper.idleMainLooper();
    }

    /** A rectangle lasso from fraction a to b of the view's size. */
    private static void lasso(View view, float a, float b) {
        // Corners in order top-left, top-right, bottom-right, bottom-left and back to top-left,
        // which closes the square.
        float w = view.getWidth(), h = view.getHeight();
        stroke(view, w * a, h * a, w * b, h * a, w * b, h * b, w * a, h * b, w * a, h * a);
    }

    /** The tool applied: it closed and the editor's picture changed. */
    private static void applied(FrameEditorActivity editor, Bitmap before) {
        ShadowLooper.idleMainLooper();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.fml_frame_editor_tool));
        assertFalse(editor.bitmap.sameAs(before));
    }

    /** The tool opened again and cancelled: it closed and the picture stayed. */
    private static void cancelled(FrameEditorActivity editor, int tool, int cancelButton) {
        Bitmap before = editor.bitmap;
        // The explicit Fragment type fixes clickTool's T, because the result is only used for
        // getView.
        FrameEditorActivityTest.<Fragment>clickTool(editor, tool).getView().findViewById(cancelButton).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.fml_frame_editor_tool));
        // assertSame: the editor must keep the exact bitmap object, not just an equal copy.
        assertSame(before, editor.bitmap);
    }

    @Test
    public void cutFromTheThreeHomeButtonsReachesTheShareScreen() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        save(picture(), file);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btn_cut, R.id.btn_cut_edit, R.id.btn_cut_photo};
        // The from value home must pass to CutActivity for each button, in the same order as
        // buttons.
        int[] froms = {-5, -3, -4};
        for (int i = 0; i < 3; i++) {
            home.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult pick = Shadows.shadowOf(home).getNextStartedActivityForResult();
            // Answering the pick makes home start a crop request next.
            Shadows.shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // uCrop writes the crop to temp.png and answers OK.
            ShadowActivity.IntentForResult crop = Shadows.shadowOf(home).getNextStartedActivityForResult();
            save(picture(), home.getFileStreamPath("temp.png"));
            Shadows.shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            Intent next = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(CutActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(froms[i], next.getIntExtra("from", 0));

            CutActivity cut = Robolectric.buildActivity(CutActivity.class, next).setup().get();
            // Outline the square's middle (picture 70..130), then Done.
            float[] p = {70, 70, 130, 70, 130, 130, 70, 130, 70, 70};
            cut.cutView.matrix.mapPoints(p);
            stroke(cut.cutView, p);
            cut.findViewById(R.id.btn_cut_done).performClick();
            assertTrue(cut.isFinishing());
            Intent share = Shadows.shadowOf(cut).getNextStartedActivity();
            assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
            // Both the shared file and temp.png are checked. (20, 20) in the white must be
            // transparent. (65, 100) lies inside the square but outside the 70..130 outline, so it
            // must be transparent too. (100, 100) lies inside the outline and must stay blue.
            for (Bitmap out : new Bitmap[]{load(new File(share.getStringExtra("KEY_CHOOSE"))), load(cut.getFileStreamPath("temp.png"))}) {
                assertEquals(0, Color.alpha(out.getPixel(20, 20)));
                assertEquals(0, Color.alpha(out.getPixel(65, 100)));
                assertEquals(Color.BLUE, out.getPixel(100, 100));
            }
        }
    }

    @Test
    public void motionTrailWithTheEraserRoundTripThroughCut() throws Exception {
        FrameEditorActivity editor = FrameEditorActivityTest.openFromHome(picture());
        Bitmap before = editor.bitmap;
        MotionFragment motion = FrameEditorActivityTest.clickTool(editor, R.string.tool_motion);
        lasso(motion.cropView, 0.3f, 0.7f);
        assertTrue(motion.cropView.hasCropRegion());
        // Once a crop region exists, the eraser button must be visible.
        assertEquals(View.VISIBLE, motion.rootView.findViewById(R.id.btnEraser).getVisibility());

        motion.rootView.findViewById(R.id.btnEraser).performClick();
        ShadowActivity.IntentForResult eraser = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        // The motion eraser asks for a result with from = 999, and the cut screen is built from
        // that same intent.
        assertEquals(999, eraser.intent.getIntExtra("from", 0));
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, eraser.intent).setup().get();
        // The lasso came along: the cut-out is opaque inside it; erase a stroke across its middle.
        Bitmap box = cut.cutView.source;
        // A line at half the cut-out's height from edge to edge, mapped into view coordinates.
        float[] p = {0, box.getHeight() / 2f, box.getWidth(), box.getHeight() / 2f};
        cut.cutView.matrix.mapPoints(p);
        stroke(cut.cutView, p);
        cut.findViewById(R.id.btn_cut_done).performClick();
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cut).getResultCode());
        assertNotNull(Shadows.shadowOf(cut).getResultIntent());
        Bitmap out = load(cut.getFileStreamPath("temp.png"));
        // The erased centre must be transparent, while a point a fifth of the way down stays blue.
        assertEquals(0, Color.alpha(out.getPixel(out.getWidth() / 2, out.getHeight() / 2)));
        assertEquals(Color.BLUE, out.getPixel(out.getWidth() / 2, out.getHeight() / 5));

        // The cut screen's answer goes back to the editor under the original request.
        Shadows.shadowOf(editor).receiveResult(eraser.intent, Activity.RESULT_OK, Shadows.shadowOf(cut).getResultIntent());
        // The editor hands the answer to the motion tool, which now trails the erased cut-out.
        assertTrue(out.sameAs(motion.cropView.croppedBitmap));
        motion.rootView.findViewById(R.id.button_apply_action).performClick();
        applied(editor, before);
        cancelled(editor, R.string.tool_motion, R.id.button_cancel_action);
    }

    @Test
    public void dispersionBreaksTheOutlinedSubjectIntoTiles() throws Exception {
        FrameEditorActivity editor = FrameEditorActivityTest.openFromHome(picture());
        Bitmap before = editor.bitmap;
        DispersionFragment dispersion = FrameEditorActivityTest.clickTool(editor, R.string.tool_dispersion);
        lasso(dispersion.cropView, 0.3f, 0.7f);
        assertNotNull(dispersion.dispersionView);
        // The crop is the outline's bounds only, not reaching the top-left corner.
        assertTrue(dispersion.croppedBitmap.getWidth() < dispersion.sourceBitmap.getWidth() / 2);

        dispersion.rootView.findViewById(R.id.button_apply_action).performClick();
        applied(editor, before);
        // (5, 5) lies outside the outline and must keep its original colour.
        assertEquals(before.getPixel(5, 5), editor.bitmap.getPixel(5, 5));

        // An outline smaller than one tile, over the square's edge, is dispersed as a single tile.
        before = editor.bitmap;
        dispersion = FrameEditorActivityTest.clickTool(editor, R.string.tool_dispersion);
        // The outline spans only 1% of the view's width and height.
        lasso(dispersion.cropView, 0.29f, 0.3f);
        assertNotNull(dispersion.dispersionView);
        dispersion.rootView.findViewById(R.id.button_apply_action).performClick();
        applied(editor, before);
        cancelled(editor, R.string.tool_dispersion, R.id.button_cancel_action);
    }

    @Test
    public void glitchNegativeInvertsThePhoto() throws Exception {
        FrameEditorActivity editor = FrameEditorActivityTest.openFromHome(picture());
        Bitmap before = editor.bitmap;
        GlitchFragment glitch = FrameEditorActivityTest.clickTool(editor, R.string.tool_glitch);
        RecyclerView list = glitch.effectList;
        List<String> names = new ArrayList<>();
        // Collects the visible item labels so Negative is found by its text; if it is missing,
        // indexOf gives -1 and getChildAt returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_glitch_name)).getText().toString());
        }
        list.getChildAt(names.indexOf("Negative")).performClick();
        glitch.saveButton.performClick();
        applied(editor, before);
        // Inverted: white at (10, 10) becomes black, and blue (0, 0, 255) at (100, 100) becomes
        // yellow (255, 255, 0).
        assertEquals(Color.BLACK, editor.bitmap.getPixel(10, 10));
        assertEquals(Color.YELLOW, editor.bitmap.getPixel(100, 100));
        // The glitch tool is cancelled with its back button.
        cancelled(editor, R.string.tool_glitch, R.id.btnBack_glitch);
    }
}
